/*
 * Lists the signed-in user's orders, filtered by a status tab, and lets the user confirm receipt,
 * delete an order, write a review or open a chat about it. onCreate builds the views and then
 * fetches the list. Each tab click stores a status filter in type and fetches again; each
 * successful fetch replaces orderBeans and wraps it in a new adapter. Row buttons open a
 * confirmation dialog whose positive button posts the order id to the server. On success the list
 * is fetched again with the current filter, so the screen follows the server state. Every request
 * carries the token from BaseActivity.
 */
package com.zalvania.businessmanage.Mine;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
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

import io.rong.imkit.utils.RouteUtils;
import io.rong.imlib.model.Conversation;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import okhttp3.Request;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * One onClick handles the back button and the five status tabs, matching on view id; list rows use
 * their own listeners inside the adapter.
 */
public class MyOrderActivity extends BaseActivity implements View.OnClickListener {

    private ListView listView;
    /**
     * Replaced, never appended to, on each successful list fetch; it stays null until the first
     * successful response, which is why the adapter is only created in setUpDatas.
     */
    private List<MyOrderBean> orderBeans;
    private MyOrderListViewAdapt adapt;

    private TextView tv_category_0, tv_category_1, tv_category_2, tv_category_3, tv_category_4;

    /**
     * Status filter appended to the list URL, set only in onClick to "" or "1" to "4"; the empty
     * default sends the status parameter with no value for the first tab.
     */
    private String type = "";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        initViews();
        // initViews must run first because setUpDatas, reached from the fetch callback, uses
        // listView.
        loadOrderListDatas();
    }

    /**
     * setContentView is called here rather than in onCreate, so every findViewById below depends
     * on it running first.
     */
    private void initViews() {
        setContentView(R.layout.activity_my_order);

        listView = (ListView) findViewById(R.id.list_view);

        RelativeLayout layout_back = (RelativeLayout) findViewById(R.id.layout_back);
        layout_back.setOnClickListener(this);

        tv_category_0 = (TextView) findViewById(R.id.tv_category_0);
        tv_category_1 = (TextView) findViewById(R.id.tv_category_1);
        tv_category_2 = (TextView) findViewById(R.id.tv_category_2);
        tv_category_3 = (TextView) findViewById(R.id.tv_category_3);
        tv_category_4 = (TextView) findViewById(R.id.tv_category_4);

        RelativeLayout layout_category_0 = (RelativeLayout) findViewById(R.id.layout_category_0);
        layout_category_0.setOnClickListener(this);

        RelativeLayout layout_category_1 = (RelativeLayout) findViewById(R.id.layout_category_1);
        layout_category_1.setOnClickListener(this);

        RelativeLayout layout_category_2 = (RelativeLayout) findViewById(R.id.layout_category_2);
        layout_category_2.setOnClickListener(this);

        RelativeLayout layout_category_3 = (RelativeLayout) findViewById(R.id.layout_category_3);
        layout_category_3.setOnClickListener(this);

        RelativeLayout layout_category_4 = (RelativeLayout) findViewById(R.id.layout_category_4);
        layout_category_4.setOnClickListener(this);
    }

    /**
     * A fresh adapter is built around the newest orderBeans list on every fetch, so the adapter
     * and the activity hold the same list object and old rows are dropped wholesale.
     */
    private void setUpDatas() {
        adapt = new MyOrderListViewAdapt(orderBeans);
        listView.setAdapter(adapt);
        adapt.notifyDataSetChanged();
    }

    /**
     * 获取订单列表
     */
    private void loadOrderListDatas() {
        // The current filter goes straight into the query, e.g. type "2" ends the URL with
        // status=2 and the first tab ends it with status=.
        String url = "http://api.example:8285/rest/order/list?status=" + type;
        OkHttpUtils.getInstance(this).asyncGet(url, token, new OkHttpUtils.HttpCallBack() {
            @Override
            public void onSuccess(Request request, String jsonStr) {
                Log.i("+++++++++++++++++", jsonStr);
                try {
                    JSONObject object = new JSONObject(jsonStr);
                    // optInt gives 0 and optString gives an empty string when a key is missing, so
                    // a reply without code falls to the toast branch.
                    int code = object.optInt("code");
                    String message = object.optString("message");
                    if (code == 1) {
                        JSONArray array = object.optJSONArray("data");
                        Gson gson = new Gson();
                        // A new list is filled in server order by turning each array element back
                        // into text and mapping it with Gson, and it reaches the adapter only
                        // after the whole loop.
                        orderBeans = new ArrayList<>();
                        for (int i = 0; i < array.length(); i++) {
                            MyOrderBean bean = gson.fromJson(array.optJSONObject(i).toString(), MyOrderBean.class);
                            orderBeans.add(bean);
                        }
                        setUpDatas();
                    } else {
                        // On any code other than 1 the server message is shown and the previous
                        // list stays on screen.
                        Toast.makeText(MyOrderActivity.this, message, Toast.LENGTH_SHORT).show();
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

    /**
     * 确认收货
     */
    private void loadFinishOrderDatas(String orderId) {
        // Request body is a one-field JSON object, {"id": orderId}, the same shape used for
        // deletion.
        JSONObject object = new JSONObject();
        try {
            object.put("id", orderId);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        Log.i("+++++++++++++++++", String.valueOf(object));
        // Confirming receipt posts the id; the callback below only refetches the list, so the
        // row's new status comes from the server rather than being patched locally.
        OkHttpUtils.getInstance(this).asyncPost("http://api.example:8285/rest/order/confirm", object, token, new OkHttpUtils.HttpCallBack() {
            @Override
            public void onSuccess(Request request, String jsonStr) {
                Log.i("确认收货+++++++++++++++++", jsonStr);
                try {
                    JSONObject object = new JSONObject(jsonStr);
                    int code = object.optInt("code");
                    String message = object.optString("message");
                    Log.i("i", String.valueOf(object));
                    if (code == 1) {
                        // Refetch uses whatever type is current, so the user stays on the same
                        // tab.
                        loadOrderListDatas();
                    } else {
                        Toast.makeText(MyOrderActivity.this, message, Toast.LENGTH_SHORT).show();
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

    /**
     * 删除订单
     */
    private void loadDeleteOrderDatas(String orderId) {
        // Same request shape and reply handling as loadFinishOrderDatas, only the endpoint
        // differs.
        JSONObject object = new JSONObject();
        try {
            object.put("id", orderId);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        Log.i("+++++++++++++++++", String.valueOf(object));
        OkHttpUtils.getInstance(this).asyncPost("http://api.example:8285/rest/order/del", object, token, new OkHttpUtils.HttpCallBack() {
            @Override
            public void onSuccess(Request request, String jsonStr) {
                Log.i("删除订单+++++++++++++++++", jsonStr);
                try {
                    JSONObject object = new JSONObject(jsonStr);
                    int code = object.optInt("code");
                    String message = object.optString("message");
                    Log.i("i", String.valueOf(object));
                    if (code == 1) {
                        // After a successful delete the list is reloaded, which removes the row
                        // because orderBeans is rebuilt from the reply.
                        loadOrderListDatas();
                    } else {
                        Toast.makeText(MyOrderActivity.this, message, Toast.LENGTH_SHORT).show();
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

    @Override
    public void onClick(View view) {
        // Each tab case sets type, gives its own label titleColor and the other four contentColor,
        // then refetches; the back case just closes the screen.
        switch (view.getId()) {
            case R.id.layout_back:
                finish();
                break;
            case R.id.layout_category_0:
                type = "";
                tv_category_0.setTextColor(getResources().getColor(R.color.titleColor));
                tv_category_1.setTextColor(getResources().getColor(R.color.contentColor));
                tv_category_2.setTextColor(getResources().getColor(R.color.contentColor));
                tv_category_3.setTextColor(getResources().getColor(R.color.contentColor));
                tv_category_4.setTextColor(getResources().getColor(R.color.contentColor));
                loadOrderListDatas();
                break;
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
            default:
                break;
        }
    }

    /**
     * Nothing is sent until the positive button is pressed; the negative listener is empty, so the
     * dialog only closes. orderId is final because the anonymous listener captures it.
     */
    private void clickFinishOrder(final String orderId) {
        new AlertDialog.Builder(this).setTitle(null).setMessage("确定已经收到货")
                .setPositiveButton("确定", new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int whichButton) {
                        //点击确定，收到货
                        loadFinishOrderDatas(orderId);
                    }
                }).setNegativeButton("取消", new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int whichButton) {

            }
        }).create().show();
    }

    /**
     * Same dialog pattern as clickFinishOrder, guarding deletion behind a confirmation.
     */
    private void clickDeleteOrder(final String orderId) {
        new AlertDialog.Builder(this).setTitle(null).setMessage("确定删除订单")
                .setPositiveButton("确定", new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int whichButton) {
                        //点击确定，删除订单
                        loadDeleteOrderDatas(orderId);
                    }
                }).setNegativeButton("取消", new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int whichButton) {

            }
        }).create().show();
    }

    /**
     * Inner, non-static class, so row listeners can call the activity's dialog methods and start
     * activities directly.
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
        public Object getItem(int i) {
            return list.get(i);
        }

        @Override
        public long getItemId(int i) {
            // Item id is just the row position.
            return i;
        }

        @Override
        public View getView(int i, View convertView, ViewGroup viewGroup) {
            // Rows are recycled: the child views are looked up once per inflated row and kept in
            // its tag, and a reused row gets the same holder back.
            ViewHolder holder;
            if (convertView == null) {
                // Inflated with a null parent, so the row is not attached here; ListView adds it
                // after getView returns.
                convertView = LayoutInflater.from(MyOrderActivity.this).inflate(R.layout.item_order, null);
                holder = new ViewHolder();
                holder.tv_goods_name = (TextView) convertView.findViewById(R.id.tv_goods_name);
                holder.tv_goods_num = (TextView) convertView.findViewById(R.id.tv_goods_num);
                holder.tv_goods_price = (TextView) convertView.findViewById(R.id.tv_goods_price);
                holder.tv_ship_name = (TextView) convertView.findViewById(R.id.tv_ship_name);
                holder.tv_status = (TextView) convertView.findViewById(R.id.tv_status);
                holder.tv_bottom = (TextView) convertView.findViewById(R.id.tv_bottom);

                holder.iv_pic = (ImageView) convertView.findViewById(R.id.iv_pic);
                holder.iv_del = (ImageView) convertView.findViewById(R.id.iv_del);

                holder.layout_bottom_btn = (RelativeLayout) convertView.findViewById(R.id.layout_bottom_btn);

                convertView.setTag(holder);
            } else {
                holder = (ViewHolder) convertView.getTag();
            }

            // Final so the click listeners below capture this row's order; the listeners are set
            // again on every call, so a recycled row never keeps the previous order's actions.
            final MyOrderBean bean = list.get(i);

            // Prices and counts are turned into text with String.valueOf, then prefixed with ¥ or
            // wrapped as 共…件.
            holder.tv_ship_name.setText(bean.nickName + " >");
            holder.tv_goods_price.setText("¥" + String.valueOf(bean.payPrice));
            holder.tv_goods_num.setText("共" + String.valueOf(bean.paySize) + "件");
            holder.tv_goods_name.setText(bean.goodsName);

            holder.tv_status.setText(bean.text);

            // Picasso loads the image URL asynchronously into the row's image view.
            Picasso.with(MyOrderActivity.this).load(bean.pic).into(holder.iv_pic);

            //待支付,完成支付按钮
            if (bean.status == 0) {
                // Every status branch sets both the button text and its visibility, because a
                // recycled row would otherwise keep the values of the order shown there before.
                holder.layout_bottom_btn.setVisibility(View.VISIBLE);
                holder.tv_bottom.setText("完成支付");

                //待发货,没有按钮显示
            } else if (bean.status == 1) {
                holder.tv_bottom.setText("");
                // INVISIBLE keeps the row height the same and leaves the button unclickable, so
                // status 1 has no branch in the click listener.
                holder.layout_bottom_btn.setVisibility(View.INVISIBLE);

                //待收货,确认收货按钮
            } else if (bean.status == 2) {
                holder.layout_bottom_btn.setVisibility(View.VISIBLE);
                holder.tv_bottom.setText("确认收货");

                //其他 售后按钮 评论按钮
            } else {
                // Any status other than 0, 1 or 2 lands here, and the label depends only on
                // commentStatus.
                holder.layout_bottom_btn.setVisibility(View.VISIBLE);
                //评论过了,联系售后
                if (bean.commentStatus) {
                    holder.tv_bottom.setText("联系售后");
                    //未评论，填写评论
                } else {
                    holder.tv_bottom.setText("填写评论");
                }
            }

            // The action is chosen from the same status and commentStatus values that picked the
            // label, so the text and the behaviour stay in step.
            holder.layout_bottom_btn.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    //待支付，完成支付 0
                    if (bean.status == 0) {

                        //待收货，确认收货 2
                    } else if (bean.status == 2) {
                        // The id is turned into text and goes through the confirmation dialog
                        // before anything is posted.
                        clickFinishOrder(String.valueOf(bean.id));

                        //评论过了, 跳转客服 commentStatus true
                    } else {
                        if (bean.commentStatus) {
                            // Opens a private chat through the RongCloud IM kit, with otherId as
                            // the target; the title goes into the bundle only when nickName is
                            // non-empty.
                            Conversation.ConversationType conversationType = Conversation.ConversationType.PRIVATE; //会话类型
                            String targetId = String.valueOf(bean.otherId); //会话id
                            String title = (bean.nickName); //显示的会话标题

                            Bundle bundle = new Bundle();
                            if (!TextUtils.isEmpty(title)) {
                                bundle.putString("title", title);
                            }
                            RouteUtils.routeToConversationActivity(MyOrderActivity.this, conversationType, targetId, bundle);

                        } else {
                            //新增评论
                            Intent intent = new Intent();
                            // putExtra takes the bean only because MyOrderBean is Serializable or
                            // Parcelable; the whole order is passed to SubmitCommentActivity.
                            intent.putExtra("order", bean);
                            intent.setClass(MyOrderActivity.this, SubmitCommentActivity.class);
                            startActivity(intent);
                        }

                    }
                }
            });

            // The delete icon is wired for every row whatever its status, always through the
            // confirmation dialog.
            holder.iv_del.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    clickDeleteOrder(String.valueOf(bean.id));
                }
            });

            return convertView;
        }

        /**
         * Holds one row's child views so getView skips findViewById on recycled rows.
         */
        class ViewHolder {
            TextView tv_goods_name, tv_goods_num, tv_goods_price, tv_ship_name, tv_status, tv_bottom; //商品名称 数量 商品价格 店家名称 状态 底部按钮文字
            ImageView iv_pic, iv_del; //图片 删除按钮
            RelativeLayout layout_bottom_btn;
        }
    }
}
