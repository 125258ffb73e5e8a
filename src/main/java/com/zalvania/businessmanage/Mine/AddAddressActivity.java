/*
 * Lets the user create a shipping address or edit an existing one, then sends it to the server.
 * onCreate picks the mode from the addressId extra: with an id it fetches the saved address and
 * fills the form, and without one it starts blank with the default flag on. The region is chosen
 * in a bottom popup that steps through province, city and county lists. Each list is loaded from
 * the area endpoint by parent id, and each pick stores its id in provinceId, cityId or areaId. On
 * confirm the form is checked field by field and posted to the add or update endpoint, and a
 * successful add hands the new id back to the caller.
 */
package com.zalvania.businessmanage.Mine;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.google.gson.Gson;
import com.zalvania.businessmanage.Demand.Bean.AreaBean;
import com.zalvania.businessmanage.Mine.Bean.AddressBean;
import com.zalvania.businessmanage.Public.BaseActivity;
import com.zalvania.businessmanage.R;
import com.zalvania.businessmanage.Utils.CommonPopupWindow;
import com.zalvania.businessmanage.Utils.CommonUtil;
import com.zalvania.businessmanage.Utils.OkHttpUtils;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.MediaType;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 新建地址
 */
public class AddAddressActivity extends BaseActivity implements View.OnClickListener, CommonPopupWindow.ViewInterface {
    /**
     * Form inputs are read only at submit time, so whatever is on screen then is what gets sent.
     */
    private EditText et_user, et_address, et_phone;
    /**
     * tv_choose_area shows the province, city and county names joined together. It also acts as a
     * check: submitting is refused while its text is empty.
     */
    private TextView tv_choose_area, tv_nav;
    /**
     * The ids start as empty strings, and empty means not chosen yet. An empty addressId means
     * create mode; a non-empty one means edit mode.
     */
    private String provinceId, cityId, areaId, addressId;
    RelativeLayout layout_area, layout_default, layout_confirm;
    private ImageView iv_default;
    /**
     * Tracks the checkbox image shown in iv_default and is sent as "1" or "0".
     */
    private boolean isDefault;
    private boolean isOrder;
    /**
     * Filled from the detail response in edit mode and read by setDatas.
     */
    private AddressBean addressBean;

    //查询所有地址信息
    private List<AreaBean> provinceBeans;
    private List<AreaBean> cityBeans;
    private List<AreaBean> areaBeans;
    /**
     * Each level's adapter is rebuilt around a fresh list every time that level is loaded,
     * replacing the previous one.
     */
    private DemandProvinceListViewAdapt provinceListViewAdapt;
    private DemandCityListViewAdapt cityListViewAdapt;
    private DemandAreaListViewAdapt areaListViewAdapt;
    /**
     * These list views belong to the popup layout and are assigned in getChildView, so they stay
     * null until the popup has been built.
     */
    private ListView provinceListView, cityListView, areaListView;

    /**
     * Kept so the cancel button and the county pick can dismiss the popup, and so a second popup
     * is not opened while one is showing.
     */
    private CommonPopupWindow popupWindow;
    /**
     * Headings inside the popup. The county pick reads the text of tv_province and tv_city to
     * build the summary.
     */
    private TextView tv_province, tv_city, tv_area;
    /**
     * Markers under the headings; the visible one shows which level is being chosen.
     */
    private RelativeLayout line_province, line_city, line_area;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        clickWhiteColor();
        // Read from the launch intent, defaulting to false when the extra is absent.
        isOrder = getIntent().getBooleanExtra("isOrder", false);
        setContentView(R.layout.activity_add_address);

        // A new address starts out as the default; in edit mode setDatas overwrites this with the
        // saved flag.
        isDefault = true;
        // Empty ids fail the length check in both upload methods, so submitting is blocked until a
        // region is chosen or loaded.
        provinceId = "";
        cityId = "";
        areaId = "";

        // Views must be bound before the mode branch, because both branches write tv_nav and the
        // detail load later fills the form views.
        initView();

        addressId = getIntent().getStringExtra("addressId");
        // A null or empty extra both mean create mode.
        if (addressId != null && addressId.length() > 0) {
            tv_nav.setText("编辑地址");
            loadAddressDetailsDatas();
        } else {
            tv_nav.setText("新建地址");
            // Replacing null with "" lets onClick call addressId.length() without a null check.
            addressId = "";
        }

    }

    /**
     * Binds the form views and registers this activity as the click listener for the area row, the
     * default toggle and the confirm button; onClick tells them apart by id. The back button only
     * closes the screen, without saving.
     */
    private void initView() {
        et_user = (EditText) findViewById(R.id.et_user);
        et_address = (EditText) findViewById(R.id.et_address);
        et_phone = (EditText) findViewById(R.id.et_phone);

        tv_choose_area = (TextView) findViewById(R.id.tv_choose_area);

        tv_nav = (TextView) findViewById(R.id.tv_nav);

        layout_area = findViewById(R.id.layout_area);
        layout_area.setOnClickListener(this);

        layout_default = findViewById(R.id.layout_default);
        layout_default.setOnClickListener(this);
        iv_default = findViewById(R.id.iv_default);

        layout_confirm = findViewById(R.id.layout_confirm);
        layout_confirm.setOnClickListener(this);

        RelativeLayout layout_back = (RelativeLayout) findViewById(R.id.layout_back);
        layout_back.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });

    }


    /**
     * Fetches the saved address with a GET request that carries the id in the query and the token
     * header. OkHttp runs enqueue callbacks on a background thread, so every view update below is
     * posted to the main thread with runOnUiThread.
     */
    private void loadAddressDetailsDatas() {
        String url = "http://api.example:8285/rest/user/address/detail?id=" + addressId;
        OkHttpClient okHttpClient = new OkHttpClient();
        Request request = new Request.Builder()
                .addHeader("token", token)
                .url(url)
                .get()
                .build();
        Log.i("i", url);
        Call call = okHttpClient.newCall(request);
        call.enqueue(new Callback() {
            @Override
            public void onFailure(Call call, IOException e) {
                // 请求远程端异常时调用
            }

            @Override
            public void onResponse(Call call, Response response) throws IOException {
                // A response without a body is ignored and the form stays as it is.
                if (response.body() != null) {
                    String result = null;
                    try {
                        // If reading the body fails, or (below) parsing the JSON fails, the error
                        // is logged and the method returns without touching the form.
                        result = response.body().string();
                    } catch (IOException e) {
                        e.printStackTrace();
                        return;
                    }
                    JSONObject jsonObject = null;
                    try {
                        jsonObject = new JSONObject(result);
                    } catch (JSONException e) {
                        e.printStackTrace();
                        return;
                    }
                    //解析返回的json参数，从而进行页面内容赋值
                    int code = jsonObject.optInt("code");
                    String message = jsonObject.optString("message");
                    if (code == 1) {
                        JSONObject dataObject = jsonObject.optJSONObject("data");
                        Gson gson = new Gson();
                        // addressBean is assigned on the background thread and read by setDatas
                        // only after the runnable reaches the main thread.
                        addressBean = gson.fromJson(dataObject.toString(), AddressBean.class);
                        runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                setDatas();
                            }
                        });
                    } else {
                        //Toast只能在主线程中执行
                        runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                Toast.makeText(AddAddressActivity.this, message, Toast.LENGTH_SHORT).show();
                            }
                        });
                    }
                }
            }
        });

    }


    /**
     * Copies the loaded address into the form. The numeric codes become string ids, so a
     * provinceCode of 11 becomes "11". The summary joins the three names with no separator: "A",
     * "B" and "C" show as "ABC". The saved default flag sets both isDefault and the image, so
     * later toggles start from the loaded state.
     */
    private void setDatas() {
        et_user.setText(addressBean.name);
        et_phone.setText(addressBean.phone);
        provinceId = String.valueOf(addressBean.provinceCode);
        cityId = String.valueOf(addressBean.cityCode);
        areaId = String.valueOf(addressBean.areaCode);
        tv_choose_area.setText(addressBean.provinceName + addressBean.cityName + addressBean.areaName);
        et_address.setText(String.valueOf(addressBean.addressDetail));

        if (addressBean.isDefault) {
            isDefault = true;
            iv_default.setImageResource(R.mipmap.address_choose_1);
        } else {
            isDefault = false;
            iv_default.setImageResource(R.mipmap.address_choose_0);
        }

    }


    /**
     * 提交新建地址信息
     */
    private void upLoadAddAddressInfo() {
        // Encodes the flag for the server: true is sent as "1", false as "0".
        String is_default;
        if (isDefault) {
            is_default = "1";
        } else {
            is_default = "0";
        }
        // Checks run in order: consignee, phone, region text, the three ids, then the detail
        // address. The first empty one shows its own toast and nothing is sent. Only length is
        // checked, so whitespace counts as filled in.
        if (String.valueOf(et_user.getText()).length() > 0) {
            if (String.valueOf(et_phone.getText()).length() > 0) {
                if (String.valueOf(tv_choose_area.getText()).length() > 0) {
                    // The region summary and all three ids must each be non-empty; if either check
                    // fails, the same region-empty toast is shown.
                    if (provinceId.length() > 0 && cityId.length() > 0 && areaId.length() > 0) {
                        if (String.valueOf(et_address.getText()).length() > 0) {
                            OkHttpClient client = new OkHttpClient();
                            MediaType JSON = MediaType.parse("application/json");
                            // Builds the request body with the ids as strings and isDefault as "1"
                            // or "0". A JSONException from put is only logged.
                            JSONObject jsonobject = new JSONObject();
                            try {
                                jsonobject.put("name", String.valueOf(et_user.getText()));
                                jsonobject.put("phone", String.valueOf(et_phone.getText()));
                                jsonobject.put("provinceCode", provinceId);
                                jsonobject.put("cityCode", cityId);
                                jsonobject.put("areaCode", areaId);
                                jsonobject.put("addressDetail", String.valueOf(et_address.getText()));
                                jsonobject.put("isDefault", is_default);
                            } catch (JSONException e) {
                                e.printStackTrace();
                            }
                            Log.i("i", String.valueOf(jsonobject));
                            // OkHttpUtils sends the JSON body with the token to the add endpoint,
                            // and the result comes back through HttpCallBack.
                            OkHttpUtils.getInstance(AddAddressActivity.this).asyncPost("http://api.example:8285/rest/user/address/add", jsonobject, token, new OkHttpUtils.HttpCallBack() {
                                @Override
                                public void onSuccess(Request request, String result) {
                                    Log.i("+++++++++++++++++", result);
                                    try {
                                        JSONObject jsonObject = new JSONObject(result);
                                        int code = jsonObject.optInt("code");
                                        String message = jsonObject.optString("message");

                                        Log.i("i", String.valueOf(jsonObject));
                                        // Only code 1 counts as success; a missing code reads as 0
                                        // and fails.
                                        if (code == 1) {
                                            Toast.makeText(AddAddressActivity.this, message, Toast.LENGTH_SHORT).show();
                                            //成功后获取地址返回主界面
                                            int id = jsonObject.optInt("data");
                                            Intent intent = new Intent();
                                            intent.putExtra("id", String.valueOf(id));
                                            // The caller receives result code 5001 with the new id
                                            // under "id", and then this screen closes.
                                            setResult(5001, intent);
                                            finish();
                                        } else {
                                            // On a rejected save the screen stays open with the
                                            // form intact, so the user can correct it and retry.
                                            Toast.makeText(AddAddressActivity.this, message, Toast.LENGTH_SHORT).show();
                                        }
                                    } catch (JSONException e) {
                                        e.printStackTrace();
                                    }
                                }

                                @Override
                                public void onError(Request request, IOException e) {
                                    // On a network error the form is kept, and pressing confirm
                                    // again resends it.
                                    Toast.makeText(AddAddressActivity.this, "网络出现了问题", Toast.LENGTH_SHORT).show();
                                }
                            });
                        } else {
                            Toast.makeText(this, "详细地址不能为空", Toast.LENGTH_SHORT).show();
                        }
                    } else {
                        Toast.makeText(this, "地区不能为空", Toast.LENGTH_SHORT).show();
                    }
                } else {
                    Toast.makeText(this, "地区不能为空", Toast.LENGTH_SHORT).show();
                }
            } else {
                Toast.makeText(this, "联系方式不能为空", Toast.LENGTH_SHORT).show();
            }
        } else {
            Toast.makeText(this, "收货人不能为空", Toast.LENGTH_SHORT).show();
        }


    }


    //编辑保存地址信息
    private void upLoadEditAddressInfo() {
        // Same encoding, checks and body as the add flow, plus the record id, posted to the update
        // endpoint.
        String is_default;
        if (isDefault) {
            is_default = "1";
        } else {
            is_default = "0";
        }
        if (String.valueOf(et_user.getText()).length() > 0) {
            if (String.valueOf(et_phone.getText()).length() > 0) {
                if (String.valueOf(tv_choose_area.getText()).length() > 0) {
                    if (provinceId.length() > 0 && cityId.length() > 0 && areaId.length() > 0) {
                        if (String.valueOf(et_address.getText()).length() > 0) {
                            OkHttpClient client = new OkHttpClient();
                            MediaType JSON = MediaType.parse("application/json");
                            JSONObject jsonobject = new JSONObject();
                            try {
                                jsonobject.put("name", String.valueOf(et_user.getText()));
                                jsonobject.put("phone", String.valueOf(et_phone.getText()));
                                jsonobject.put("provinceCode", provinceId);
                                jsonobject.put("cityCode", cityId);
                                jsonobject.put("areaCode", areaId);
                                jsonobject.put("addressDetail", String.valueOf(et_address.getText()));
                                jsonobject.put("isDefault", is_default);
                                // The id tells the server which record to update. onClick only
                                // routes here when addressId is non-empty.
                                jsonobject.put("id", addressId);
                                Log.i("i","isDefault"+is_default);
                            } catch (JSONException e) {
                                e.printStackTrace();
                            }
                            OkHttpUtils.getInstance(AddAddressActivity.this).asyncPost("http://api.example:8285/rest/user/address/update", jsonobject, token, new OkHttpUtils.HttpCallBack() {
                                @Override
                                public void onSuccess(Request request, String result) {
                                    Log.i("+++++++++++++++++", result);
                                    try {
                                        JSONObject jsonObject = new JSONObject(result);
                                        int code = jsonObject.optInt("code");
                                        String message = jsonObject.optString("message");

                                        Log.i("i", String.valueOf(jsonObject));
                                        if (code == 1) {
                                            Toast.makeText(AddAddressActivity.this, message, Toast.LENGTH_SHORT).show();
                                            // An edit sets no result before finishing, unlike the
                                            // add flow, which returns 5001 and the id.
                                            finish();
                                        } else {
                                            Toast.makeText(AddAddressActivity.this, message, Toast.LENGTH_SHORT).show();
                                        }
                                    } catch (JSONException e) {
                                        e.printStackTrace();
                                    }
                                }

                                @Override
                                public void onError(Request request, IOException e) {
                                    Toast.makeText(AddAddressActivity.this, "网络出现了问题", Toast.LENGTH_SHORT).show();
                                }
                            });
                        } else {
                            Toast.makeText(this, "详细地址不能为空", Toast.LENGTH_SHORT).show();
                        }
                    } else {
                        Toast.makeText(this, "地区不能为空", Toast.LENGTH_SHORT).show();
                    }
                } else {
                    Toast.makeText(this, "地区不能为空", Toast.LENGTH_SHORT).show();
                }
            } else {
                Toast.makeText(this, "联系方式不能为空", Toast.LENGTH_SHORT).show();
            }
        } else {
            Toast.makeText(this, "收货人不能为空", Toast.LENGTH_SHORT).show();
        }


    }


    //省市区选择弹窗
    private void clickAddressPopView() {
        // Opening the area row again while the popup is showing does nothing.
        if (popupWindow != null && popupWindow.isShowing()) return;
        // This copy is inflated only to measure its height; the builder inflates its own view from
        // the same layout id. The popup spans the full width and takes the measured height.
        View upView = LayoutInflater.from(this).inflate(R.layout.popup_address_choose, null);
        //测量View的宽高
        CommonUtil.measureWidthAndHeight(upView);
        popupWindow = new CommonPopupWindow.Builder(this)
                .setView(R.layout.popup_address_choose)
                .setWidthAndHeight(ViewGroup.LayoutParams.MATCH_PARENT, upView.getMeasuredHeight())
                .setBackGroundLevel(0.7f)
                .setAnimationStyle(R.style.AnimUp)
                .setViewOnclickListener(this)
                .create();
        // Anchored to the bottom of the activity's content root.
        popupWindow.showAtLocation((View) findViewById(android.R.id.content), Gravity.BOTTOM, 0, 0);
        // Starts the chain: the top-level list is requested with parent id "1" and type 0, so the
        // results fill the province list.
        loadAddressListDatas("1", 0);
    }


    @Override
    public void getChildView(View view, int layoutResId) {
        switch (layoutResId) {
            case R.layout.popup_address_choose:
                tv_province = (TextView) view.findViewById(R.id.tv_province);
                tv_city = (TextView) view.findViewById(R.id.tv_city);
                tv_area = (TextView) view.findViewById(R.id.tv_area);
                provinceListView = (ListView) view.findViewById(R.id.province_list_view);
                cityListView = (ListView) view.findViewById(R.id.city_list_view);
                areaListView = (ListView) view.findViewById(R.id.area_list_view);

                line_province = (RelativeLayout) view.findViewById(R.id.line_province);
                line_city = (RelativeLayout) view.findViewById(R.id.line_city);
                line_area = (RelativeLayout) view.findViewById(R.id.line_area);


                // Cancel only dismisses the popup; ids and the summary keep whatever the picks so
                // far have set.
                TextView tv_cancle = (TextView) view.findViewById(R.id.tv_cancle);
                tv_cancle.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        if (popupWindow != null) {
                            popupWindow.dismiss();
                        }
                    }
                });


                break;
            default:
                break;
        }
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.layout_area:
                clickAddressPopView();
                break;

            case R.id.layout_default:
                // Flips the flag and swaps the checkbox image; the new value is sent with the next
                // submit.
                isDefault = !isDefault;
                if (isDefault) {
                    iv_default.setImageResource(R.mipmap.address_choose_1);
                } else {
                    iv_default.setImageResource(R.mipmap.address_choose_0);
                }
                break;
            case R.id.layout_confirm:
                // The mode set in onCreate decides the endpoint: a non-empty id updates, an empty
                // one adds.
                if (addressId.length() > 0) {
                    upLoadEditAddressInfo();
                } else {
                    upLoadAddAddressInfo();
                }

                break;
            case R.id.layout_del:
                new AlertDialog.Builder(this)
                        .setTitle(null)
                        .setMessage("确定要删除该地址吗")
                        .setPositiveButton("确定", new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {

                            }
                        })
                        .setNegativeButton("取消", new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {

                            }
                        })
                        .create()
                        .show();


                break;
            default:
                break;
        }
    }

    /**
     * 判断startActivityForResult有没有返回内容
     *
     * @param requestCode
     * @param resultCode
     * @param intent
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent intent) {
        // When request 1000 returns result 1001, the region names and ids in the extras replace
        // the current selection. The summary is their plain concatenation, recolored with the
        // title color.
        super.onActivityResult(requestCode, resultCode, intent);
        if (requestCode == 1000 && resultCode == 1001) {
            String province = intent.getStringExtra("province");
            provinceId = intent.getStringExtra("provinceId");
            String city = intent.getStringExtra("city");
            cityId = intent.getStringExtra("cityId");
            String area = intent.getStringExtra("area");
            areaId = intent.getStringExtra("areaId");

            tv_choose_area.setText(province + city + area);
            tv_choose_area.setTextColor(getResources().getColor(R.color.titleColor));
        }
    }


    // type: 0 省, 1 市, 2 县
    private void loadAddressListDatas(String parentId, int type) {
        // Loads the children of parentId with a GET request and the token header. type picks the
        // target list: 0 fills provinces, 1 fills cities, and any other value fills counties. For
        // example, picking a city with id 1101 calls this with ("1101", 2), which fills the county
        // list. A network error leaves the lists unchanged.
        String url = "http://api.example:8285/rest/sysArea/list2?areaParentId=" + parentId;
        OkHttpUtils.getInstance(AddAddressActivity.this).asyncGet(url, token, new OkHttpUtils.HttpCallBack() {
            @Override
            public void onSuccess(Request request, String result) {
                Log.i("+++++++++++++++++", result);
                try {
                    JSONObject jsonObject = new JSONObject(result);
                    int code = jsonObject.optInt("code");
                    String message = jsonObject.optString("message");
                    if (code == 1) {
                        JSONArray dataArray = jsonObject.optJSONArray("data");
                        Gson gson = new Gson();
                        if (type == 0) {
                            provinceBeans = new ArrayList<>();
                            for (int i = 0; i < dataArray.length(); i++) {
                                // Each element of "data" is converted to an AreaBean with Gson,
                                // keeping the server's order.
                                AreaBean areaBean = gson.fromJson(dataArray.optJSONObject(i).toString(), AreaBean.class);
                                provinceBeans.add(areaBean);
                            }
                            provinceListViewAdapt = new DemandProvinceListViewAdapt(provinceBeans);
                            provinceListView.setAdapter(provinceListViewAdapt);
                            provinceListViewAdapt.notifyDataSetChanged();
                        } else if (type == 1) {
                            cityBeans = new ArrayList<>();
                            for (int i = 0; i < dataArray.length(); i++) {
                                AreaBean areaBean = gson.fromJson(dataArray.optJSONObject(i).toString(), AreaBean.class);
                                cityBeans.add(areaBean);
                            }
                            cityListViewAdapt = new DemandCityListViewAdapt(cityBeans);
                            cityListView.setAdapter(cityListViewAdapt);
                            cityListViewAdapt.notifyDataSetChanged();
                        } else {
                            areaBeans = new ArrayList<>();
                            for (int i = 0; i < dataArray.length(); i++) {
                                AreaBean areaBean = gson.fromJson(dataArray.optJSONObject(i).toString(), AreaBean.class);
                                areaBeans.add(areaBean);
                            }
                            areaListViewAdapt = new DemandAreaListViewAdapt(areaBeans);
                            areaListView.setAdapter(areaListViewAdapt);
                            areaListViewAdapt.notifyDataSetChanged();
                        }

                    } else {
                        // A reply with a code other than 1 shows its message and leaves the
                        // current lists as they were.
                        Toast.makeText(AddAddressActivity.this, message, Toast.LENGTH_SHORT).show();
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }

            @Override
            public void onError(Request request, IOException e) {

            }
        });
    }

    //省
    class DemandProvinceListViewAdapt extends BaseAdapter {
        /**
         * The adapter reads this list directly, and the loader hands it a new list on each load.
         */
        List<AreaBean> list;

        public DemandProvinceListViewAdapt(List<AreaBean> list) {
            this.list = list;
        }

        @Override
        public int getCount() {
            return list.size();
        }

        @Override
        public Object getItem(int position) {
            return list.get(position);
        }

        @Override
        public long getItemId(int position) {
            // The row id is simply the position.
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            // Holder pattern: a new row is inflated once and its views are cached in the tag;
            // recycled rows reuse the cached holder.
            ViewHolder holder = null;
            if (convertView == null) {
                convertView = LayoutInflater.from(AddAddressActivity.this).inflate(R.layout.item_pop_address, null);
                holder = new ViewHolder();
                holder.layout_item = (RelativeLayout) convertView.findViewById(R.id.layout_item);
                holder.tv_title = (TextView) convertView.findViewById(R.id.tv_title);

                convertView.setTag(holder);
            } else {
                holder = (ViewHolder) convertView.getTag();
            }
            AreaBean areaBean = list.get(position);
            holder.tv_title.setText(areaBean.areaName);

            // The listener is attached again on every bind and captures this position's areaBean,
            // so a recycled row acts for the item it now shows, not the one it showed before.
            holder.layout_item.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Picking a province shows its name in the heading, hides its marker and moves
                    // the marker and prompt to the city heading.
                    tv_province.setText(areaBean.areaName);
                    tv_province.setTextColor(getResources().getColor(R.color.titleColor));
                    line_province.setVisibility(View.INVISIBLE);

                    tv_city.setText("选择市区");
                    tv_city.setTextColor(getResources().getColor(R.color.blueColor));
                    line_city.setVisibility(View.VISIBLE);

                    // Clearing the summary blocks confirm with the region-empty toast until a
                    // county is picked, which rebuilds the text.
                    tv_choose_area.setText("");
                    line_area.setVisibility(View.INVISIBLE);
                    // The request uses the argument, so assigning provinceId just after the call
                    // does not change what is fetched.
                    loadAddressListDatas(String.valueOf(areaBean.id), 1);
                    provinceId = String.valueOf(areaBean.id);
                }
            });

            return convertView;
        }

        /**
         * Caches the row container and its title view for reuse.
         */
        class ViewHolder {
            RelativeLayout layout_item;
            TextView tv_title;
        }
    }


    //市
    class DemandCityListViewAdapt extends BaseAdapter {
        /**
         * Same ownership as the province adapter: the list is replaced, not changed, on each load.
         */
        List<AreaBean> list;

        public DemandCityListViewAdapt(List<AreaBean> list) {
            this.list = list;
        }

        @Override
        public int getCount() {
            return list.size();
        }

        @Override
        public Object getItem(int position) {
            return list.get(position);
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            // Same holder reuse as the province rows.
            ViewHolder holder = null;
            if (convertView == null) {
                convertView = LayoutInflater.from(AddAddressActivity.this).inflate(R.layout.item_pop_address, null);
                holder = new ViewHolder();
                holder.layout_item = (RelativeLayout) convertView.findViewById(R.id.layout_item);
                holder.tv_title = (TextView) convertView.findViewById(R.id.tv_title);

                convertView.setTag(holder);
            } else {
                holder = (ViewHolder) convertView.getTag();
            }
            AreaBean areaBean = list.get(position);
            holder.tv_title.setText(areaBean.areaName);

            // Reattached per bind so each row acts for the city it currently shows.
            holder.layout_item.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Picking a city shows its name, hides its marker and prompts for a county
                    // with the county marker visible.
                    tv_city.setText(areaBean.areaName);
                    tv_city.setTextColor(getResources().getColor(R.color.titleColor));
                    line_city.setVisibility(View.INVISIBLE);

                    tv_area.setText("选择区县");
                    tv_area.setTextColor(getResources().getColor(R.color.blueColor));
                    line_area.setVisibility(View.VISIBLE);

                    // Fills the county list using this city's id as the parent; cityId is set
                    // right after for the submit check.
                    loadAddressListDatas(String.valueOf(areaBean.id), 2);
                    cityId = String.valueOf(areaBean.id);

                }
            });

            return convertView;
        }

        class ViewHolder {
            RelativeLayout layout_item;
            TextView tv_title;
        }
    }


    //县
    class DemandAreaListViewAdapt extends BaseAdapter {
        List<AreaBean> list;

        public DemandAreaListViewAdapt(List<AreaBean> list) {
            this.list = list;
        }

        @Override
        public int getCount() {
            return list.size();
        }

        @Override
        public Object getItem(int position) {
            return list.get(position);
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            // Same holder reuse as the other two adapters.
            ViewHolder holder = null;
            if (convertView == null) {
                convertView = LayoutInflater.from(AddAddressActivity.this).inflate(R.layout.item_pop_address, null);
                holder = new ViewHolder();
                holder.layout_item = (RelativeLayout) convertView.findViewById(R.id.layout_item);
                holder.tv_title = (TextView) convertView.findViewById(R.id.tv_title);

                convertView.setTag(holder);
            } else {
                holder = (ViewHolder) convertView.getTag();
            }
            AreaBean areaBean = list.get(position);
            holder.tv_title.setText(areaBean.areaName);

            // Reattached per bind so each row acts for the county it currently shows.
            holder.layout_item.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {

                    // The summary is rebuilt from the heading texts rather than from stored names.
                    // Province "P", city "C" and county "D" show as "PCD".
                    String city = String.valueOf(tv_city.getText());
                    String province = String.valueOf(tv_province.getText());

                    tv_choose_area.setText(province + city + areaBean.areaName);
                    // Setting areaId completes the three ids that the submit check requires.
                    areaId = String.valueOf(areaBean.id);
                    // The popup closes only here, after a county is chosen; province and city
                    // picks keep it open for the next level.
                    if (popupWindow != null) {
                        popupWindow.dismiss();
                    }
                }
            });

            return convertView;
        }

        class ViewHolder {
            RelativeLayout layout_item;
            TextView tv_title;
        }
    }

}
