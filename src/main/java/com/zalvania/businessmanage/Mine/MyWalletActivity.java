/*
 * Shows a wallet screen: three balance labels filled from one server request and a list of income
 * and expense records filled from a second. onCreate binds the views first and then starts both
 * requests, which run independently, so either may finish first and each callback touches only its
 * own views. Each reply carries a code, a message and a data part. Only code 1 is parsed with
 * Gson; any other code shows the message in a toast. Record rows go through MyWalletListViewAdapt,
 * and the recharge and withdraw buttons open their own activities.
 */
package com.zalvania.businessmanage.Mine;

import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.google.gson.Gson;
import com.zalvania.businessmanage.Mine.Bean.MyWalletBean;
import com.zalvania.businessmanage.Mine.Bean.WalletRecordBean;
import com.zalvania.businessmanage.Public.BaseActivity;
import com.zalvania.businessmanage.R;
import com.zalvania.businessmanage.Utils.OkHttpUtils;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import okhttp3.Request;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

// 我的钱包
public class MyWalletActivity extends BaseActivity implements View.OnClickListener{

    private ListView listView;
    /**
     * Replaced by a new list on each successful record reply; the adapter keeps a reference to
     * this same list instance.
     */
    private List<WalletRecordBean> recordBeanList;
    private TextView tv_profit,tv_total,tv_wait;
    private MyWalletBean myWalletBean;
    private MyWalletListViewAdapt adapt;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Views are bound before the requests start because both callbacks write straight into
        // tv_profit, tv_total, tv_wait and listView.
        initViews();

        loadMyWalletDatas();
        loadMyWalletListDatas();

    }


    private void initViews(){

        // The layout has to be set before any findViewById call, or those lookups return null.
        setContentView(R.layout.activity_my_wallet);
        listView = (ListView)findViewById(R.id.list_view);

        tv_profit = (TextView)findViewById(R.id.tv_profit);
        tv_total = (TextView)findViewById(R.id.tv_total);
        tv_wait = (TextView)findViewById(R.id.tv_wait);

        ((RelativeLayout)findViewById(R.id.layout_back)).setOnClickListener(this);
        ((RelativeLayout)findViewById(R.id.layout_recharge)).setOnClickListener(this);
        ((RelativeLayout)findViewById(R.id.layout_withdraw)).setOnClickListener(this);
    }


    //我的钱包信息
    private void loadMyWalletDatas(){

        String url = "http://api.example:8285/rest/user/profit/info";

        // Sends the token field inherited from BaseActivity with the GET; onError is empty, so
        // after a network failure the labels keep whatever they showed before.
        OkHttpUtils.getInstance(this).asyncGet(url, token, new OkHttpUtils.HttpCallBack() {
            @Override
            public void onError(Request request, IOException e) {

            }

            @Override
            public void onSuccess(Request request, String json) {

                Log.i("钱包+++++++++++++++++",json);

                try {
                    JSONObject jsonObject = new JSONObject(json);
                    int code = jsonObject.optInt("code");
                    String message = jsonObject.optString("message");

                    // Only code 1 counts as success; a reply with any other code, for example 0,
                    // skips parsing and shows its message field as a toast.
                    if (code == 1) {

                        JSONObject dataObj = jsonObject.optJSONObject("data");

                        Gson gson = new Gson();
                        myWalletBean = gson.fromJson(dataObj.toString(),MyWalletBean.class);

                        // Each amount is prefixed with the yuan sign, so a profit of 30 shows as
                        // ¥30.
                        tv_profit.setText("¥"+String.valueOf(myWalletBean.profit));
                        tv_total.setText("¥"+String.valueOf(myWalletBean.totle));
                        tv_wait.setText("¥"+String.valueOf(myWalletBean.waitSettle));

                    }else {

                        Toast.makeText(MyWalletActivity.this,message,Toast.LENGTH_SHORT).show();
                    }




                } catch (JSONException e) {
                    // A malformed body is only logged, and the screen stays as it was.
                    e.printStackTrace();
                }
            }
        });

    }


    //钱包收支列表
    private void loadMyWalletListDatas(){

        String url = "http://api.example:8285/rest/user/profit/list";

        OkHttpUtils.getInstance(this).asyncGet(url, token, new OkHttpUtils.HttpCallBack() {
            @Override
            public void onError(Request request, IOException e) {

            }

            @Override
            public void onSuccess(Request request, String json) {

                Log.i("钱包+++++++++++++++++",json);

                try {
                    JSONObject jsonObject = new JSONObject(json);
                    int code = jsonObject.optInt("code");
                    String message = jsonObject.optString("message");

                    if (code == 1) {

                        JSONArray jsonArray = jsonObject.optJSONArray("data");

                        Gson gson = new Gson();
                        // A fresh list is built on each success instead of clearing the old one,
                        // and setUpDatas runs only after the loop, so the adapter never sees a
                        // half-filled list.
                        recordBeanList = new ArrayList<>();
                        for (int i = 0;i < jsonArray.length();i ++){
                            // Each array element is turned back into a string and parsed by Gson
                            // on its own.
                            WalletRecordBean bean = gson.fromJson(jsonArray.optJSONObject(i).toString(),WalletRecordBean.class);
                            recordBeanList.add(bean);
                        }

                        setUpDatas();

                    }else {

                        Toast.makeText(MyWalletActivity.this,message,Toast.LENGTH_SHORT).show();
                    }


                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        });

    }

    private void setUpDatas(){

        // A new adapter wraps the list from the latest reply and replaces any earlier adapter on
        // the ListView.
        adapt = new MyWalletListViewAdapt(recordBeanList);
        listView.setAdapter(adapt);
        adapt.notifyDataSetChanged();

    }


    @Override
    public void onClick(View v) {

        // Only the three ids registered in initViews reach this switch.
        switch (v.getId()){

            case R.id.layout_back:

                finish();

                break;

            case R.id.layout_recharge:

                Intent chargeIntent = new Intent();
                chargeIntent.setClass(MyWalletActivity.this,WalletRechargeActivity.class);
                startActivity(chargeIntent);

                break;

            case R.id.layout_withdraw:

                Intent withdrawIntent = new Intent();
                withdrawIntent.setClass(MyWalletActivity.this,WalletWithdrawActivity.class);
                startActivity(withdrawIntent);

                break;
        }


    }


    /**
     * Adapter over the record list; positions map directly to list indices, and each item id is
     * simply its position.
     */
    class MyWalletListViewAdapt extends BaseAdapter {

        List<WalletRecordBean> list;

        public MyWalletListViewAdapt(List<WalletRecordBean> list) {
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

            // A row is inflated and its three TextViews looked up only when the ListView offers no
            // recycled view; the ViewHolder stored in the tag lets reused rows skip findViewById.
            if (convertView == null) {

                convertView = LayoutInflater.from(MyWalletActivity.this).inflate(R.layout.item_my_wallet, null);
                viewHolder = new ViewHolder();
                viewHolder.tv_num = (TextView) convertView.findViewById(R.id.tv_num);
                viewHolder.tv_time = (TextView) convertView.findViewById(R.id.tv_time);
                viewHolder.tv_info = (TextView) convertView.findViewById(R.id.tv_info);

                convertView.setTag(viewHolder);
            } else {
                viewHolder = (ViewHolder) convertView.getTag();
            }


            //数据
            final WalletRecordBean bean = list.get(position);

            // createTime goes through timeStampDate from BaseActivity with an empty second
            // argument.
            viewHolder.tv_time.setText(timeStampDate(bean.createTime,""));
            viewHolder.tv_info.setText(bean.msg);
            // A true flag prefixes the amount with a minus sign and false with a plus sign, so a
            // changeValue of 20 reads -20 or +20.
            if (bean.flag){
                viewHolder.tv_num.setText(String.valueOf("-"+bean.changeValue));
            }else {
                viewHolder.tv_num.setText(String.valueOf("+"+bean.changeValue));
            }



            return convertView;
        }

        class ViewHolder{

            TextView tv_num,tv_time,tv_info;
        }
    }
}
