/*
 * Shows a list of demand entries fetched from the needs endpoint and lets the user filter them by
 * time range and by a province, city and area chain, each chosen in a pop-up at the bottom of the
 * screen. onCreate builds the views and starts the first load. loadNeedsListDatas builds its query
 * from the shared fields timeIndex and adcode, and on success setUpDatas binds the parsed rows to
 * a fresh adapter. Only one pop-up is held in popupWindow at a time, and getChildView stores that
 * pop-up's inner views in fields that the loaders and adapters use later, so those views exist
 * only after a pop-up with the matching layout has been created. Tapping a star posts a collect
 * request and flips the row's ct flag on success, and tapping a row opens DemandDetailsActivity
 * for that demand.
 */
package com.zalvania.businessmanage.Demand;

import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.google.gson.Gson;
import com.zalvania.businessmanage.Demand.Bean.AreaBean;
import com.zalvania.businessmanage.Demand.Bean.DemandBean;
import com.zalvania.businessmanage.Public.BaseActivity;
import com.zalvania.businessmanage.R;
import com.zalvania.businessmanage.Utils.CommonPopupWindow;
import com.zalvania.businessmanage.Utils.CommonUtil;
import com.zalvania.businessmanage.Utils.OkHttpUtils;
import com.squareup.picasso.Picasso;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import okhttp3.Request;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class AllDemandActivity extends BaseActivity implements View.OnClickListener, CommonPopupWindow.ViewInterface {

    private ListView listView;
    /**
     * Labels of the two filter buttons: the left one shows the chosen time range and the right one
     * the chosen area name.
     */
    private TextView tv_category_left, tv_category_right;

    /**
     * Adapter for the main list. It is replaced on every successful load rather than refilled, and
     * the collect callback notifies whichever adapter is current when the response arrives.
     */
    private DemandListViewAdapt adapt;
    /**
     * Rows from the last successful needs load. Each load builds a new list, so a pending collect
     * callback that captured an older list keeps working on that older list.
     */
    private List<DemandBean> demandBeans;
    /**
     * The one pop-up last created, either the time chooser or the address chooser; every cancel,
     * confirm and area tap dismisses whatever this field holds at that moment.
     */
    private CommonPopupWindow popupWindow;
    /**
     * List inside the time pop-up. getChildView assigns it and clickTimePopView fills it.
     */
    private ListView timeListView;

    /**
     * Labels for the time pop-up; timeIndex stores a position in this list.
     */
    private List<String> timeList = new ArrayList<>();
    private DemandTimeListViewAdapt timeAdapt;
    /**
     * Selected position in timeList, or -1 while nothing has been picked. It survives closing the
     * pop-up, so reopening shows the same check mark, and loadNeedsListDatas sends it plus one as
     * the type.
     */
    private int timeIndex = -1;
    /**
     * Sent as townCode. It stays empty until a row in the area list is tapped, and from then on
     * holds that row's adcode as text.
     */
    private String adcode = "";

    /**
     * Header labels of the address pop-up and their underline layouts, one pair per level; the
     * province and city adapters use them to show which level is chosen next.
     */
    private TextView tv_province;
    private TextView tv_city;
    private TextView tv_area;
    private RelativeLayout line_province;
    private RelativeLayout line_city;
    private RelativeLayout line_area;
    /**
     * One list per address level; loadAddressListDatas picks which one to fill from its type
     * argument.
     */
    private ListView provinceListView;
    private ListView cityListView;
    private ListView areaListView;
    private List<AreaBean> provinceBeans;
    private List<AreaBean> cityBeans;
    private List<AreaBean> areaBeans;
    private DemandProvinceListViewAdapt provinceListViewAdapt;
    private DemandCityListViewAdapt cityListViewAdapt;
    private DemandAreaListViewAdapt areaListViewAdapt;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // initViews has to run before the first load, because the success path calls setUpDatas,
        // which needs listView.
        super.onCreate(savedInstanceState);
        initViews();
        loadNeedsListDatas();
    }

    /**
     * Appends the time labels, sets the layout and routes the back button and both filter buttons
     * to onClick. It is called once, from onCreate.
     */
    private void initViews() {
        // The six labels read default, today, this week, this month, this quarter and within half
        // a year. Their order fixes the type sent to the server, from 1 for the first label to 6
        // for the last.
        timeList.add("默认");
        timeList.add("今日");
        timeList.add("本周");
        timeList.add("本月");
        timeList.add("本季");
        timeList.add("半年内");
        setContentView(R.layout.activity_all_demand);
        listView = findViewById(R.id.list_view);
        RelativeLayout layout_back = findViewById(R.id.layout_back);
        layout_back.setOnClickListener(this);
        tv_category_left = findViewById(R.id.tv_category_left);
        tv_category_right = findViewById(R.id.tv_category_right);
        RelativeLayout layout_category_left = findViewById(R.id.layout_category_left);
        layout_category_left.setOnClickListener(this);
        RelativeLayout layout_category_right = findViewById(R.id.layout_category_right);
        layout_category_right.setOnClickListener(this);
    }

    /**
     * Reloads the list with the current filters. Example: before anything is picked timeIndex is
     * -1, so type is "0"; after the second label (position 1) is confirmed, type is "2". adcode is
     * appended unchanged, and it is empty until an area is chosen.
     */
    private void loadNeedsListDatas() {
        String state = String.valueOf(timeIndex + 1);
        String urlString = "http://api.example:8285/rest/needs/list?townCode=" + adcode + "&type=" + state;
        Log.i("i", urlString);
        // token is not declared in this class, so it is inherited from the superclass.
        OkHttpUtils.getInstance(this).asyncGet(urlString, token, new OkHttpUtils.HttpCallBack() {
            @Override
            public void onSuccess(Request request, String result) {
                Log.i("需求列表+++++++++++++++++", result);
                try {
                    JSONObject jsonObject = new JSONObject(result);
                    int code = jsonObject.optInt("code");
                    String message = jsonObject.optString("message");
                    // A code of 1 marks success. Any other code shows the server's message in a
                    // toast and leaves the current list and adapter as they are.
                    if (code == 1) {
                        JSONArray dataArray = jsonObject.optJSONArray("data");
                        Gson gson = new Gson();
                        // A new list is built instead of clearing the old one, so rows captured by
                        // a pending collect callback are not removed from under it.
                        demandBeans = new ArrayList<>();
                        for (int i = 0; i < dataArray.length(); i++) {
                            JSONObject dataJson = dataArray.optJSONObject(i);
                            // Each element is turned back into JSON text so that Gson can map it
                            // onto DemandBean's fields.
                            DemandBean demandBean = gson.fromJson(dataJson.toString(), DemandBean.class);
                            demandBeans.add(demandBean);
                        }
                        setUpDatas();
                    } else {
                        Toast.makeText(AllDemandActivity.this, message, Toast.LENGTH_SHORT).show();
                    }
                } catch (JSONException e) {
                    // A body that is not valid JSON is only logged, and the screen keeps showing
                    // what it had.
                    e.printStackTrace();
                }
            }

            @Override
            public void onError(Request request, IOException e) {
                // Every network failure shows the same generic message, and the list stays as it
                // was.
                Toast.makeText(AllDemandActivity.this, "网络出现了问题", Toast.LENGTH_SHORT).show();
            }
        });
    }

    /**
     * Loads the children of area parId into one pop-up level. Type 0 fills the province list, 1
     * the city list, and any other value the area list. Example: clickAddressPopView calls it with
     * ("1", 0), tapping a province with id 5 calls it with ("5", 1), and tapping a city calls it
     * with type 2.
     */
    private void loadAddressListDatas(String parId, int type) {
        String urlString = "http://api.example:8285/rest/sysArea/list2?areaParentId=" + parId;
        OkHttpUtils.getInstance(this).asyncGet(urlString, token, new OkHttpUtils.HttpCallBack() {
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
                        // Each branch builds a new bean list and a new adapter, so the level it
                        // fills is replaced whole, not merged with earlier rows.
                        if (type == 0) {
                            provinceBeans = new ArrayList<>();
                            for (int i = 0; i < dataArray.length(); i++) {
                                JSONObject dataJson = dataArray.optJSONObject(i);
                                AreaBean areaBean = gson.fromJson(dataJson.toString(), AreaBean.class);
                                provinceBeans.add(areaBean);
                            }
                            provinceListViewAdapt = new DemandProvinceListViewAdapt(provinceBeans);
                            // The three list views are assigned in getChildView, so this depends
                            // on the address pop-up having been created before the response
                            // arrives.
                            provinceListView.setAdapter(provinceListViewAdapt);
                            provinceListViewAdapt.notifyDataSetChanged();
                        } else if (type == 1) {
                            cityBeans = new ArrayList<>();
                            for (int i = 0; i < dataArray.length(); i++) {
                                JSONObject dataJson = dataArray.optJSONObject(i);
                                AreaBean areaBean = gson.fromJson(dataJson.toString(), AreaBean.class);
                                cityBeans.add(areaBean);
                            }
                            cityListViewAdapt = new DemandCityListViewAdapt(cityBeans);
                            cityListView.setAdapter(cityListViewAdapt);
                            cityListViewAdapt.notifyDataSetChanged();
                        } else {
                            areaBeans = new ArrayList<>();
                            for (int i = 0; i < dataArray.length(); i++) {
                                JSONObject dataJson = dataArray.optJSONObject(i);
                                AreaBean areaBean = gson.fromJson(dataJson.toString(), AreaBean.class);
                                areaBeans.add(areaBean);
                            }
                            areaListViewAdapt = new DemandAreaListViewAdapt(areaBeans);
                            areaListView.setAdapter(areaListViewAdapt);
                            areaListViewAdapt.notifyDataSetChanged();
                        }
                    } else {
                        Toast.makeText(AllDemandActivity.this, message, Toast.LENGTH_SHORT).show();
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }

            @Override
            public void onError(Request request, IOException e) {
                Toast.makeText(AllDemandActivity.this, "网络出现了问题", Toast.LENGTH_SHORT).show();
            }
        });
    }

    /**
     * Posts pid set to the demand id to the collect endpoint. On success it flips the ct flag of
     * the row at index: 0 becomes 1, and any other value becomes 0. The star drawable follows on
     * the next bind.
     */
    private void loadAddCollectionDatas(String id, int index) {
        // Captured when the request starts, so the flip is applied to the list that the tapped row
        // came from, even if a reload replaces demandBeans before the response.
        final List<DemandBean> beans = demandBeans;
        JSONObject para = new JSONObject();
        try {
            // A failure here is only logged, and the request is still sent.
            para.put("pid", id);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        OkHttpUtils.getInstance(this).asyncPost("http://api.example:8285/rest/needs/collect", para, token, new OkHttpUtils.HttpCallBack() {
            @Override
            public void onSuccess(Request request, String result) {
                Log.i("+++++++++++++++++", result);
                try {
                    JSONObject jsonObject = new JSONObject(result);
                    int code = jsonObject.optInt("code");
                    String message = jsonObject.optString("message");
                    if (code == 1) {
                        // index is the adapter position captured when the row was bound.
                        DemandBean demandBean = beans.get(index);
                        if (demandBean.ct == 0) {
                            demandBean.ct = 1;
                        } else {
                            demandBean.ct = 0;
                        }
                        // The flag was already changed in place on the same object, so this set
                        // leaves the list's size and order unchanged.
                        beans.set(index, demandBean);
                        // Notifying rebinds the visible rows, and that rebind redraws the star
                        // from the new ct value.
                        adapt.notifyDataSetChanged();
                    } else {
                        Toast.makeText(AllDemandActivity.this, message, Toast.LENGTH_SHORT).show();
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }

            @Override
            public void onError(Request request, IOException e) {
                Toast.makeText(AllDemandActivity.this, "网络出现了问题", Toast.LENGTH_SHORT).show();
            }
        });
    }

    /**
     * Always wraps demandBeans in a new adapter, because each adapter keeps the list it was built
     * with.
     */
    private void setUpDatas() {
        adapt = new DemandListViewAdapt(demandBeans);
        listView.setAdapter(adapt);
        adapt.notifyDataSetChanged();

    }

    /**
     * Opens the time chooser at the bottom of the content view. If a pop-up is already showing it
     * does nothing, so a second pop-up cannot replace the reference in popupWindow.
     */
    private void clickTimePopView() {
        if (popupWindow != null && popupWindow.isShowing()) return;
        // This copy is inflated only to measure its height. The builder creates its own view from
        // the layout id, so this instance is never shown.
        View upView = LayoutInflater.from(this).inflate(R.layout.popup_time_choose, null);
        //测量View的宽高
        CommonUtil.measureWidthAndHeight(upView);
        popupWindow = new CommonPopupWindow.Builder(this)
                .setView(R.layout.popup_time_choose)
                .setWidthAndHeight(ViewGroup.LayoutParams.MATCH_PARENT, upView.getMeasuredHeight())
                .setBackGroundLevel(0.7f)
                .setAnimationStyle(R.style.AnimUp)
                .setViewOnclickListener(this)
                .create();
        popupWindow.showAtLocation((View) findViewById(android.R.id.content), Gravity.BOTTOM, 0, 0);
        // A new adapter over the shared timeList. Because the check mark is drawn from timeIndex,
        // the earlier choice shows again. timeListView comes from getChildView for this layout.
        timeAdapt = new DemandTimeListViewAdapt(timeList);
        timeListView.setAdapter(timeAdapt);
        timeAdapt.notifyDataSetChanged();
    }

    /**
     * Opens the address chooser with the same guard as the time chooser, then starts the chain by
     * loading the children of parent id "1" into the province list.
     */
    private void clickAddressPopView() {
        if (popupWindow != null && popupWindow.isShowing()) return;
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
        popupWindow.showAtLocation((View) findViewById(android.R.id.content), Gravity.BOTTOM, 0, 0);
        loadAddressListDatas("1", 0);
    }

    @Override
    public void onClick(View v) {
        // Handles the three views wired in initViews; any other id falls through and nothing
        // happens.
        switch (v.getId()) {
            case R.id.layout_back:
                finish();
                break;
            case R.id.layout_category_left:
                clickTimePopView();
                break;
            case R.id.layout_category_right:
                clickAddressPopView();
                break;
        }
    }

    @Override
    public void getChildView(View view, int layoutResId) {
        if (layoutResId == R.layout.popup_address_choose) {
            tv_province = view.findViewById(R.id.tv_province);
            tv_city = view.findViewById(R.id.tv_city);
            tv_area = view.findViewById(R.id.tv_area);

            provinceListView = view.findViewById(R.id.province_list_view);
            cityListView = view.findViewById(R.id.city_list_view);
            areaListView = view.findViewById(R.id.area_list_view);

            line_province = view.findViewById(R.id.line_province);
            line_city = view.findViewById(R.id.line_city);
            line_area = view.findViewById(R.id.line_area);

            TextView tv_cancle = view.findViewById(R.id.tv_cancle);
            tv_cancle.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (AllDemandActivity.this.popupWindow != null) {
                        AllDemandActivity.this.popupWindow.dismiss();
                    }
                }
            });
        } else if (layoutResId == R.layout.popup_time_choose) {
            TextView tv_cancle = view.findViewById(R.id.tv_cancle);
            TextView tv_confirm = view.findViewById(R.id.tv_confirm);
            // The time layout reuses the list_view id, but it is looked up inside the pop-up view,
            // so it does not conflict with the main listView.
            timeListView = view.findViewById(R.id.list_view);
            tv_cancle.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (AllDemandActivity.this.popupWindow != null) {
                        AllDemandActivity.this.popupWindow.dismiss();
                    }
                }
            });
            tv_confirm.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // nothing chosen yet keeps the current label
                    if (timeIndex >= 0) {
                        String text = timeList.get(timeIndex);
                        tv_category_left.setText(text);
                    }
                    // Reloads even when nothing has been picked; the type is then "0" and the left
                    // label keeps its text.
                    loadNeedsListDatas();
                    if (AllDemandActivity.this.popupWindow != null) {
                        AllDemandActivity.this.popupWindow.dismiss();
                    }
                }
            });
        }
    }

    /**
     * Adapter for the main demand rows. It keeps the list it was given, so showing a new load
     * needs a new adapter.
     */
    class DemandListViewAdapt extends BaseAdapter {
        List<DemandBean> list;

        public DemandListViewAdapt(List<DemandBean> list) {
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
            ViewHolder viewHolder = null;
            // Rows are recycled: views are looked up once per inflated row and kept in the holder
            // stored as the tag.
            if (convertView == null) {
                convertView = LayoutInflater.from(AllDemandActivity.this).inflate(R.layout.item_demand, null);
                viewHolder = new ViewHolder();
                viewHolder.layout_item = convertView.findViewById(R.id.layout_item);
                viewHolder.tv_title = convertView.findViewById(R.id.tv_title);
                viewHolder.tv_time = convertView.findViewById(R.id.tv_time);
                viewHolder.tv_address = convertView.findViewById(R.id.tv_address);
                viewHolder.tv_content = convertView.findViewById(R.id.tv_content);
                viewHolder.iv_pic = convertView.findViewById(R.id.iv_pic);
                viewHolder.iv_star = convertView.findViewById(R.id.iv_star);
                convertView.setTag(viewHolder);
            } else {
                viewHolder = (ViewHolder) convertView.getTag();
            }
            final DemandBean demandBean = list.get(position);
            viewHolder.tv_title.setText(demandBean.title);
            viewHolder.tv_content.setText(demandBean.content);
            viewHolder.tv_address.setText(demandBean.address);
            viewHolder.tv_time.setText(AllDemandActivity.this.timeStampDate(demandBean.createTime, ""));
            // A ct of 0 shows the empty star; any other value shows the filled star, matching the
            // toggle in loadAddCollectionDatas.
            if (demandBean.ct == 0) {
                viewHolder.iv_star.setImageResource(R.mipmap.goods_comment_star_0);
            } else {
                viewHolder.iv_star.setImageResource(R.mipmap.goods_comment_star_1);
            }
            // Listeners are set again on every bind because rows are recycled; otherwise a reused
            // row would act on the bean it showed before.
            viewHolder.iv_star.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    loadAddCollectionDatas(String.valueOf(demandBean.id), position);
                }
            });
            // With no picture, the pending Picasso load for this recycled image view is cancelled
            // and the image is cleared, so a late download for an earlier row cannot appear here.
            if (demandBean.pic != null && demandBean.pic.length() > 0)
                Picasso.with(AllDemandActivity.this).load(demandBean.pic).into(viewHolder.iv_pic);
            else {
                Picasso.with(AllDemandActivity.this).cancelRequest(viewHolder.iv_pic);
                viewHolder.iv_pic.setImageDrawable(null);
            }

            viewHolder.layout_item.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Intent intent = new Intent();
                    intent.setClass(AllDemandActivity.this, DemandDetailsActivity.class);
                    // The id is passed as text under the key demandId.
                    intent.putExtra("demandId", String.valueOf(demandBean.id));
                    AllDemandActivity.this.startActivity(intent);
                }
            });
            return convertView;
        }

        class ViewHolder {
            RelativeLayout layout_item;
            TextView tv_title, tv_time, tv_address, tv_content;
            ImageView iv_pic, iv_star;
        }
    }

    /**
     * Adapter for the time chooser. Tapping a row only records timeIndex and redraws so the check
     * mark moves; nothing is loaded until confirm.
     */
    class DemandTimeListViewAdapt extends BaseAdapter {
        List<String> list;

        public DemandTimeListViewAdapt(List<String> list) {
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
        public View getView(final int position, View convertView, ViewGroup parent) {
            ViewHolder viewHolder = null;
            if (convertView == null) {
                convertView = LayoutInflater.from(AllDemandActivity.this).inflate(R.layout.item_pop_time, null);
                viewHolder = new ViewHolder();
                viewHolder.layout_item = convertView.findViewById(R.id.layout_item);
                viewHolder.tv_title = convertView.findViewById(R.id.tv_title);
                viewHolder.iv_choose = convertView.findViewById(R.id.iv_choose);
                convertView.setTag(viewHolder);
            } else {
                viewHolder = (ViewHolder) convertView.getTag();
            }
            final String time = list.get(position);
            viewHolder.tv_title.setText(time);
            // The mark is shown only on the row whose position equals timeIndex. INVISIBLE keeps
            // its space in the layout, so rows do not shift when the choice changes.
            if (position == timeIndex) {
                viewHolder.iv_choose.setVisibility(View.VISIBLE);
            } else {
                viewHolder.iv_choose.setVisibility(View.INVISIBLE);
            }
            viewHolder.layout_item.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    timeIndex = position;
                    timeAdapt.notifyDataSetChanged();
                }
            });
            return convertView;
        }

        class ViewHolder {
            RelativeLayout layout_item;
            TextView tv_title;
            ImageView iv_choose;
        }
    }

    /**
     * Adapter for the province level. Tapping a province shows its name, makes the city header the
     * active level, clears the area label, and loads that province's cities with type 1.
     */
    class DemandProvinceListViewAdapt extends BaseAdapter {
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
            return position;
        }

        @Override
        public View getView(final int position, View convertView, ViewGroup parent) {
            ViewHolder viewHolder = null;
            if (convertView == null) {
                convertView = LayoutInflater.from(AllDemandActivity.this).inflate(R.layout.item_pop_address, null);
                viewHolder = new ViewHolder();
                viewHolder.layout_item = convertView.findViewById(R.id.layout_item);
                viewHolder.tv_title = convertView.findViewById(R.id.tv_title);
                convertView.setTag(viewHolder);
            } else {
                viewHolder = (ViewHolder) convertView.getTag();
            }
            final AreaBean areaBean = list.get(position);
            viewHolder.tv_title.setText(areaBean.areaName);
            viewHolder.layout_item.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    tv_province.setText(areaBean.areaName);
                    tv_province.setTextColor(AllDemandActivity.this.getResources().getColor(R.color.titleColor));
                    line_province.setVisibility(View.INVISIBLE);
                    // The city header is reset to its prompt and highlighted, and the area label
                    // is emptied because the area chosen before belonged to the old province.
                    tv_city.setText("选择市区");
                    tv_city.setTextColor(AllDemandActivity.this.getResources().getColor(R.color.blueColor));
                    line_city.setVisibility(View.VISIBLE);
                    tv_area.setText("");
                    line_area.setVisibility(View.INVISIBLE);
                    loadAddressListDatas(String.valueOf(areaBean.id), 1);
                }
            });
            return convertView;
        }

        class ViewHolder {
            RelativeLayout layout_item;
            TextView tv_title;
        }
    }

    /**
     * Adapter for the city level. Tapping a city shows its name, makes the area header the active
     * level, and loads that city's areas with type 2.
     */
    class DemandCityListViewAdapt extends BaseAdapter {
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
        public View getView(final int position, View convertView, ViewGroup parent) {
            ViewHolder viewHolder = null;
            if (convertView == null) {
                convertView = LayoutInflater.from(AllDemandActivity.this).inflate(R.layout.item_pop_address, null);
                viewHolder = new ViewHolder();
                viewHolder.layout_item = convertView.findViewById(R.id.layout_item);
                viewHolder.tv_title = convertView.findViewById(R.id.tv_title);
                convertView.setTag(viewHolder);
            } else {
                viewHolder = (ViewHolder) convertView.getTag();
            }
            final AreaBean areaBean = list.get(position);
            viewHolder.tv_title.setText(areaBean.areaName);
            viewHolder.layout_item.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    tv_city.setText(areaBean.areaName);
                    tv_city.setTextColor(AllDemandActivity.this.getResources().getColor(R.color.titleColor));
                    line_city.setVisibility(View.INVISIBLE);
                    // Only the area header is reset here; the province header keeps the name shown
                    // earlier.
                    tv_area.setText("选择区县");
                    tv_area.setTextColor(AllDemandActivity.this.getResources().getColor(R.color.blueColor));
                    line_area.setVisibility(View.VISIBLE);
                    loadAddressListDatas(String.valueOf(areaBean.id), 2);
                }
            });
            return convertView;
        }

        class ViewHolder {
            RelativeLayout layout_item;
            TextView tv_title;
        }
    }

    /**
     * Adapter for the last level. Tapping an area applies the filter: it sets the right label and
     * adcode, reloads the list, and closes the pop-up.
     */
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
        public View getView(final int position, View convertView, ViewGroup parent) {
            ViewHolder viewHolder = null;
            if (convertView == null) {
                convertView = LayoutInflater.from(AllDemandActivity.this).inflate(R.layout.item_pop_address, null);
                viewHolder = new ViewHolder();
                viewHolder.layout_item = convertView.findViewById(R.id.layout_item);
                viewHolder.tv_title = convertView.findViewById(R.id.tv_title);
                convertView.setTag(viewHolder);
            } else {
                viewHolder = (ViewHolder) convertView.getTag();
            }
            final AreaBean areaBean = list.get(position);
            viewHolder.tv_title.setText(areaBean.areaName);
            viewHolder.layout_item.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    tv_category_right.setText(areaBean.areaName);
                    // The time filter is not changed, so the reload combines this area with
                    // whatever timeIndex currently holds.
                    adcode = String.valueOf(areaBean.adcode);
                    loadNeedsListDatas();
                    if (AllDemandActivity.this.popupWindow != null) {
                        AllDemandActivity.this.popupWindow.dismiss();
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
