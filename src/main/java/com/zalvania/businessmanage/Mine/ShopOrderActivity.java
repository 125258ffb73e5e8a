/*
 * Lists the shop's orders, filtered by a status category picked from five tabs. The type field
 * holds the chosen status. onCreate loads the list with the starting value of type. Each tab tap
 * sets type, recolours the five labels so only the chosen one uses titleColor, and reloads. A
 * reply with code 1 is parsed into a new orderBeans list and shown through a new
 * MyOrderListViewAdapt. Its rows show goods, price, count, buyer and address, and for status 1
 * orders a button that opens ShopOrderExpressActivity with that order.
 */
package com.zalvania.businessmanage.Mine;

import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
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
import com.zalvania.businessmanage.Mine.Bean.MyOrderBean;
import com.zalvania.businessmanage.Public.BaseActivity;
import com.zalvania.businessmanage.R;
import com.zalvania.businessmanage.Utils.OkHttpUtils;
import com.squareup.picasso.Picasso;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import okhttp3.Request;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

// 商家订单
public class ShopOrderActivity extends BaseActivity implements View.OnClickListener{

    private ListView listView;
    private List<MyOrderBean> orderBeans;
    /**
     * Status filter appended to the request URL; it starts with the same value category 0 sets, so
     * the first load and a tap on category 0 request the same list.
     */
    private String type = "";
    /**
     * Tab labels; onClick gives titleColor to exactly one of them at a time and contentColor to
     * the other four.
     */
    private TextView tv_category_0,tv_category_1,tv_category_2,tv_category_3,tv_category_4;
    private MyOrderListViewAdapt adapt;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        initViews();

        loadOrderListDatas();
    }



    private void initViews(){

        setContentView(R.layout.activity_shop_order);
        listView = (ListView)findViewById(R.id.list_view);

        ((RelativeLayout)findViewById(R.id.layout_back)).setOnClickListener(this);

        tv_category_0 = (TextView)findViewById(R.id.tv_category_0);
        tv_category_1 = (TextView)findViewById(R.id.tv_category_1);
        tv_category_2 = (TextView)findViewById(R.id.tv_category_2);
        tv_category_3 = (TextView)findViewById(R.id.tv_category_3);
        tv_category_4 = (TextView)findViewById(R.id.tv_category_4);

        ((RelativeLayout)findViewById(R.id.layout_category_0)).setOnClickListener(this);
        ((RelativeLayout)findViewById(R.id.layout_category_1)).setOnClickListener(this);
        ((RelativeLayout)findViewById(R.id.layout_category_2)).setOnClickListener(this);
        ((RelativeLayout)findViewById(R.id.layout_category_3)).setOnClickListener(this);
        ((RelativeLayout)findViewById(R.id.layout_category_4)).setOnClickListener(this);
    }

    private void setUpDatas(){

        // A new adapter wraps the latest orderBeans and replaces any earlier adapter on the
        // ListView.
        adapt = new MyOrderListViewAdapt(orderBeans);
        listView.setAdapter(adapt);
        adapt.notifyDataSetChanged();

    }



    //订单列表
    private void loadOrderListDatas(){

        // The query is built from type at call time, so type must be set before this method runs;
        // after a tap on category 3, for example, the URL ends with status=3.
        String url = "http://api.example:8285/rest/trade/list?status="+type;

        // Uses the inherited token; onError is empty, so a failed reload leaves the previous list
        // on screen.
        OkHttpUtils.getInstance(this).asyncGet(url, token, new OkHttpUtils.HttpCallBack() {
            @Override
            public void onError(Request request, IOException e) {

            }

            @Override
            public void onSuccess(Request request, String json) {

                Log.i("交易列表+++++++++++++++++",json);

                try {
                    JSONObject jsonObject = new JSONObject(json);
                    int code = jsonObject.optInt("code");
                    String message = jsonObject.optString("message");

                    // Only code 1 is parsed; any other code shows the message field as a toast.
                    if (code == 1) {

                        JSONArray jsonArray = jsonObject.optJSONArray("data");

                        Gson gson = new Gson();
                        // Each success replaces orderBeans and the adapter, so when several
                        // requests overlap, the one that finishes last decides what the list
                        // shows.
                        orderBeans = new ArrayList<>();
                        for (int i = 0;i < jsonArray.length();i ++){
                            // Each array element is turned back into a string and parsed by Gson
                            // on its own.
                            MyOrderBean bean = gson.fromJson(jsonArray.optJSONObject(i).toString(),MyOrderBean.class);
                            orderBeans.add(bean);
                        }

                        setUpDatas();

                    }else {

                        Toast.makeText(ShopOrderActivity.this,message,Toast.LENGTH_SHORT).show();
                    }


                } catch (JSONException e) {
                    // A malformed body is only logged, and the list on screen stays as it was.
                    e.printStackTrace();
                }
            }
        });

    }

    @Override
    public void onClick(View v) {

        switch (v.getId()){

            case R.id.layout_back:

                finish();

                break;

            // Every category case follows the same order: set type, recolour all five labels, then
            // reload, so the URL always carries the tab just chosen.
            case R.id.layout_category_0:

                type = "";
                tv_category_0.setTextColor(getResources().getColor(R.color.titleColor));
                tv_category_1.setTextColor(getResources().getColor(R.color.contentColor));
                tv_category_2.setTextColor(getResources().getColor(R.color.contentColor));
                tv_category_3.setTextColor(getResources().getColor(R.color.contentColor));
                tv_category_4.setTextColor(getResources().getColor(R.color.contentColor));

                loadOrderListDatas();

                break;

            // Categories 1 to 4 set type to their own number and highlight their own label before
            // reloading.
            case R.id.layout_category_1:

                type = "1";
                tv_category_0.setTextColor(getResources().getColor(R.color.contentColor));
                tv_category_1.setTextColor(getResources().getColor(R.color.titleColor));
                tv_category_2.setTextColor(getResources().getColor(R.color.contentColor));
                tv_category_3.setTextColor(getResources().getColor(R.color.contentColor));
                tv_category_4.setTextColor(getResources().getColor(R.color.contentColor));

                loadOrderListDatas();

                break;

            case R.id.layout_category_2:

                type = "2";
                tv_category_0.setTextColor(getResources().getColor(R.color.contentColor));
                tv_category_1.setTextColor(getResources().getColor(R.color.contentColor));
                tv_category_2.setTextColor(getResources().getColor(R.color.titleColor));
                tv_category_3.setTextColor(getResources().getColor(R.color.contentColor));
                tv_category_4.setTextColor(getResources().getColor(R.color.contentColor));

                loadOrderListDatas();

                break;

            case R.id.layout_category_3:

                type = "3";
                tv_category_0.setTextColor(getResources().getColor(R.color.contentColor));
                tv_category_1.setTextColor(getResources().getColor(R.color.contentColor));
                tv_category_2.setTextColor(getResources().getColor(R.color.contentColor));
                tv_category_3.setTextColor(getResources().getColor(R.color.titleColor));
                tv_category_4.setTextColor(getResources().getColor(R.color.contentColor));

                loadOrderListDatas();

                break;

            case R.id.layout_category_4:

                type = "4";
                tv_category_0.setTextColor(getResources().getColor(R.color.contentColor));
                tv_category_1.setTextColor(getResources().getColor(R.color.contentColor));
                tv_category_2.setTextColor(getResources().getColor(R.color.contentColor));
                tv_category_3.setTextColor(getResources().getColor(R.color.contentColor));
                tv_category_4.setTextColor(getResources().getColor(R.color.titleColor));

                loadOrderListDatas();

                break;
        }


    }






    /**
     * Adapter over the order list; positions map directly to list indices, and each item id is its
     * position.
     */
    class MyOrderListViewAdapt extends BaseAdapter {

        List<MyOrderBean> list;

        public MyOrderListViewAdapt(List<MyOrderBean> list) {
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

            ViewHolder viewHolder;

            // The row layout is inflated and its views looked up only when there is no recycled
            // view; reused rows get their views from the ViewHolder in the tag.
            if (convertView == null) {

                convertView = LayoutInflater.from(ShopOrderActivity.this).inflate(R.layout.item_shop_order, null);
                viewHolder = new ViewHolder();
                viewHolder.tv_goods_name = (TextView) convertView.findViewById(R.id.tv_goods_name);
                viewHolder.tv_goods_num = (TextView) convertView.findViewById(R.id.tv_goods_num);
                viewHolder.tv_goods_price = (TextView) convertView.findViewById(R.id.tv_goods_price);
                viewHolder.tv_start = (TextView) convertView.findViewById(R.id.tv_start);
                viewHolder.tv_name = (TextView) convertView.findViewById(R.id.tv_name);
                viewHolder.tv_address = (TextView) convertView.findViewById(R.id.tv_address);

                viewHolder.iv_pic = (ImageView)convertView.findViewById(R.id.iv_pic);

                viewHolder.layout_start = (RelativeLayout)convertView.findViewById(R.id.layout_start);

                convertView.setTag(viewHolder);
            } else {
                viewHolder = (ViewHolder) convertView.getTag();
            }


            //数据
            final MyOrderBean bean = list.get(position);
            // Visibility is set in every branch because rows are reused. Status 1 shows the start
            // button, while 2, 3 or any other value hide it, so a recycled row cannot keep the
            // button from an earlier order. The button text is the same in all branches.
            if (bean.status == 1){
                viewHolder.layout_start.setVisibility(View.VISIBLE);
                viewHolder .tv_start.setText("开始服务");
            }else if (bean.status == 2){
                viewHolder.layout_start.setVisibility(View.GONE);
                viewHolder .tv_start.setText("开始服务");
            }else if (bean.status == 3){
                viewHolder.layout_start.setVisibility(View.GONE);
                viewHolder .tv_start.setText("开始服务");
            }else{
                viewHolder.layout_start.setVisibility(View.GONE);
                viewHolder .tv_start.setText("开始服务");
            }

            viewHolder.tv_address.setText(bean.address);
            // Consignee and mobile share one label, joined by five spaces.
            viewHolder.tv_name.setText(bean.consignee+"     "+bean.mobile);
            // Price and count are wrapped in fixed text, so a payPrice of 58 and a paySize of 3
            // show as ¥58 and 共3件.
            viewHolder.tv_goods_price.setText("¥"+String.valueOf(bean.payPrice));
            viewHolder.tv_goods_num.setText("共"+String.valueOf(bean.paySize)+"件");
            viewHolder.tv_goods_name.setText(bean.goodsName);

            // Picasso loads the pic URL into this row's ImageView; a new load into the same view
            // replaces the earlier request when the row is reused.
            Picasso.with(ShopOrderActivity.this).load(bean.pic).into(viewHolder.iv_pic);

            // The listener is set again on every bind and captures this row's bean, so a reused
            // row opens the order it currently shows; the bean is passed as the extra named order.
            viewHolder.layout_start.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {

                    Intent expressIntent = new Intent();
                    expressIntent.putExtra("order",bean);
                    expressIntent.setClass(ShopOrderActivity.this,ShopOrderExpressActivity.class);
                    startActivity(expressIntent);

                }
            });

            return convertView;
        }

        /**
         * Holds the row's views so getView looks them up only once per inflated row.
         */
        class ViewHolder{

            RelativeLayout layout_start;
            ImageView iv_pic;
            TextView tv_name,tv_goods_name,tv_goods_num,tv_goods_price,tv_start,tv_address;
        }
    }
}
