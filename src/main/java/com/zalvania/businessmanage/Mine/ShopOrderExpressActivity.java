/*
 * Shows one order's goods and consignee details, taken from the launching Intent's "order" extra,
 * and lets the seller mark it shipped. On creation it fetches the carrier list into expressBeans.
 * Tapping layout_type opens a bottom popup whose ListView is backed by that list. Tapping a row
 * writes expressId and expressType, confirm copies the name into tv_type, and layout_start posts
 * the order id, carrier id and typed tracking number. The popup's buttons and list are wired in
 * getChildView, the ViewInterface hook handed to the popup builder through
 * setViewOnclickListener(this).
 */
package com.zalvania.businessmanage.Mine;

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
import com.zalvania.businessmanage.Mine.Bean.ExpressBean;
import com.zalvania.businessmanage.Mine.Bean.MyOrderBean;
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

//店铺订单发货页面
public class ShopOrderExpressActivity extends BaseActivity implements View.OnClickListener, CommonPopupWindow.ViewInterface {
    private TextView tv_goods_name,tv_goods_num,tv_goods_price,tv_name,tv_address,tv_type;
    private ImageView iv_pic;
    private EditText et_no;
    private CommonPopupWindow popupWindow;
    private MyOrderBean myOrderBean;
    private List<ExpressBean> expressBeans;
    private ListView listView;
    private ExpressListViewAdapt adapt;
    /**
     * The current carrier choice, written only by row taps in the adapter; an empty string means
     * nothing chosen, which both the confirm button and the submit step test by length.
     */
    private String expressId="",expressType="";
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Must run before initViews, which reads this bean's fields to fill the header views.
        myOrderBean = (MyOrderBean) getIntent().getSerializableExtra("order");
        initViews();
        // Created before the fetch starts because the request callback appends to it, and the
        // popup adapter is built over this same list instance.
        expressBeans = new ArrayList<>();
        loadExpressListDatas();
    }

    private void initViews() {
        setContentView(R.layout.activity_shop_order_express);
        tv_goods_name = findViewById(R.id.tv_goods_name);
        tv_goods_num = findViewById(R.id.tv_goods_num);
        tv_goods_price = findViewById(R.id.tv_goods_price);
        tv_name = findViewById(R.id.tv_name);
        tv_address = findViewById(R.id.tv_address);
        iv_pic = findViewById(R.id.iv_pic);
        tv_type = findViewById(R.id.tv_type);
        et_no = findViewById(R.id.et_no);

        RelativeLayout layout_type = findViewById(R.id.layout_type);
        layout_type.setOnClickListener(this);
        RelativeLayout layout_back = findViewById(R.id.layout_back);
        layout_back.setOnClickListener(this);
        RelativeLayout layout_start = findViewById(R.id.layout_start);
        layout_start.setOnClickListener(this);

        tv_address.setText(myOrderBean.address);
        // Consignee and mobile share one line, separated by five spaces.
        tv_name.setText(myOrderBean.consignee + "     " + myOrderBean.mobile);
        tv_goods_price.setText("¥" + String.valueOf(myOrderBean.payPrice));
        // Wraps the item count as "共N件", e.g. paySize 3 gives "共3件".
        tv_goods_num.setText("共" + String.valueOf(myOrderBean.paySize)+"件");
        tv_goods_name.setText(myOrderBean.goodsName);
        Picasso.with(this).load(myOrderBean.pic).into(iv_pic);
    }

    //加载快递列表数据
    private void loadExpressListDatas() {
        // GET with the inherited token; a reply of code 1 carries the carriers in a "data" array,
        // and any other code has its "message" shown as a toast.
        OkHttpUtils.getInstance(this).asyncGet("http://shop.example:8285/rest/ship/list", token, new OkHttpUtils.HttpCallBack() {
            @Override
            public void onSuccess(Request request, String response) {
                Log.i("快递列表+++++++++++++++++", response);
                try {
                    JSONObject object = new JSONObject(response);
                    int code = object.optInt("code");
                    String message = object.optString("message");
                    if(code == 1){
                        JSONArray jsonArray = object.optJSONArray("data");
                        Gson gson = new Gson();
                        // Each array element is re-serialised and mapped by Gson onto ExpressBean,
                        // then appended, so the list keeps the server's order.
                        for (int i = 0; i < jsonArray.length(); i++) {
                            JSONObject jsonObject = jsonArray.optJSONObject(i);
                            ExpressBean bean = gson.fromJson(jsonObject.toString(),ExpressBean.class);
                            expressBeans.add(bean);
                        }
                    }else {
                        Toast.makeText(ShopOrderExpressActivity.this,message,Toast.LENGTH_SHORT).show();
                    }

                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }

            @Override
            public void onError(Request request, IOException e) {
                Toast.makeText(ShopOrderExpressActivity.this, "网络出现了问题", Toast.LENGTH_SHORT).show();
            }
        });
    }

    //加载开始订单数据
    private void loadStartOrderDatas() {
        // String.valueOf turns the Editable into plain text for both the length check and the
        // request body.
        String no = String.valueOf(et_no.getText());
        // The carrier is checked before the tracking number, so with both missing only the carrier
        // message appears.
        if(expressId.length()>0){
            if(no.length()>0){
                JSONObject jsonObject = new JSONObject();
                try {
                    // All three values go out as strings: the order id, the chosen carrier id and
                    // the typed number.
                    jsonObject.put("orderId",String.valueOf(myOrderBean.id));
                    jsonObject.put("shipId",expressId);
                    jsonObject.put("shipSn",no);
                } catch (JSONException e) {
                    e.printStackTrace();
                }
                Log.i("+++++++++++++++++", String.valueOf(jsonObject));
                OkHttpUtils.getInstance(this).asyncPost("http://shop.example:8285/rest/trade/ship", jsonObject,token, new OkHttpUtils.HttpCallBack() {
                    @Override
                    public void onSuccess(Request request, String response) {
                        Log.i("+++++++++++++++++", response);
                        try {
                            JSONObject object = new JSONObject(response);
                            int code = object.optInt("code");
                            String message = object.optString("message");
                            Log.i("i",String.valueOf(object));
                            // On code 1 the server message is shown and the page closes; otherwise
                            // it stays open with the typed number and choice intact, so the user
                            // can resend.
                            if(code == 1){
                                Toast.makeText(ShopOrderExpressActivity.this,message,Toast.LENGTH_SHORT).show();
                                finish();
                            }else {
                                Toast.makeText(ShopOrderExpressActivity.this,message,Toast.LENGTH_SHORT).show();
                            }
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                    }

                    @Override
                    public void onError(Request request, IOException e) {
                        Toast.makeText(ShopOrderExpressActivity.this, "网络出现了问题", Toast.LENGTH_SHORT).show();
                    }
                });
            }else {
                Toast.makeText(ShopOrderExpressActivity.this,"物流编号不能为空",Toast.LENGTH_SHORT).show();
            }
        }else {
            Toast.makeText(ShopOrderExpressActivity.this,"物流类型不能为空",Toast.LENGTH_SHORT).show();
        }
    }

    //点击物流选项
    private void clickExpressPopView() {
        // Returning early keeps a second popup from stacking over one already showing.
        if (popupWindow != null && popupWindow.isShowing()) {
            return;
        }

        // This copy is inflated only to be measured; the popup inflates its own view from the
        // layout id, using the measured height so it is full width and as tall as its content.
        View view = LayoutInflater.from(this).inflate(R.layout.popup_express_choose, null);
        CommonUtil.measureWidthAndHeight(view);

        popupWindow = new CommonPopupWindow.Builder(this)
                .setView(R.layout.popup_express_choose)
                .setWidthAndHeight(ViewGroup.LayoutParams.MATCH_PARENT, view.getMeasuredHeight())
                .setBackGroundLevel(0.7f)
                .setAnimationStyle(R.style.AnimUp)
                .setViewOnclickListener(this)
                .create();
        // Anchored to the activity's content root and pinned to the bottom edge with no offset.
        popupWindow.showAtLocation((View) findViewById(android.R.id.content), Gravity.BOTTOM, 0, 0);

    }
    @Override
    public void getChildView(View view, int layoutResId) {
        if(layoutResId == R.layout.popup_express_choose){
            TextView tv_cancle = view.findViewById(R.id.tv_cancle);
            TextView tv_confirm = view.findViewById(R.id.tv_confirm);
            listView = view.findViewById(R.id.list_view);
            // A new adapter is made each time the popup is built, always over the shared
            // expressBeans list, and stored in adapt so row taps refresh the adapter now on
            // screen.
            adapt = new ExpressListViewAdapt(expressBeans);
            listView.setAdapter(adapt);
            adapt.notifyDataSetChanged();
            // Cancel only dismisses; a row tapped before cancelling stays in expressId and
            // expressType.
            tv_cancle.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (popupWindow != null) {
                        popupWindow.dismiss();
                    }
                }
            });

            tv_confirm.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Confirm requires a tapped row; it copies the carrier name into tv_type for
                    // display, while expressId is what the submit step sends.
                    if(expressType.length()>0 && expressId.length()>0){
                        tv_type.setText(expressType);
                        if (popupWindow != null) {
                            popupWindow.dismiss();
                        }
                    }else {
                        Toast.makeText(ShopOrderExpressActivity.this,"请选择快递类型",Toast.LENGTH_SHORT).show();
                    }

                }
            });
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()){
            case R.id.layout_type:
                clickExpressPopView();
                break;
            case R.id.layout_back:
                finish();
                break;
            case R.id.layout_start:
                loadStartOrderDatas();
                break;
            default:break;
        }
    }
    /**
     * Adapter over the carrier list; positions are list indices and getItemId returns the position
     * itself.
     */
    class ExpressListViewAdapt extends BaseAdapter {
        List<ExpressBean> list;

        public ExpressListViewAdapt(List<ExpressBean> list) {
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
            ViewHolder holder;
            // View-holder reuse: a fresh row view is inflated and its children looked up once,
            // then recycled rows fetch them from the tag.
            if (convertView == null) {
                convertView = LayoutInflater.from(ShopOrderExpressActivity.this).inflate(R.layout.item_pop_time, null);
                holder = new ViewHolder();
                holder.layout_item =  convertView.findViewById(R.id.layout_item);
                holder.tv_title =  convertView.findViewById(R.id.tv_title);
                holder.iv_choose =  convertView.findViewById(R.id.iv_choose);
                convertView.setTag(holder);
            } else {
                holder = (ViewHolder) convertView.getTag();
            }
            final ExpressBean bean = list.get(position);
            holder.tv_title.setText(bean.name);
            // The id is compared as text against expressId, so the check mark appears only on the
            // chosen row; INVISIBLE keeps the space the mark would take.
            if(String.valueOf(bean.id).equals(expressId)){
                holder.iv_choose.setVisibility(View.VISIBLE);
            }else {
                holder.iv_choose.setVisibility(View.INVISIBLE);
            }

            // The listener is reattached on every bind, so a recycled row always acts on the bean
            // now at its position.
            holder.layout_item.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    expressId = String.valueOf(bean.id);
                    expressType =  bean.name;
                    // Redraws every row so the mark moves to the new choice and leaves the old
                    // one.
                    adapt.notifyDataSetChanged();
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


}
