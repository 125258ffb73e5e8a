/*
 * Lists the user's saved addresses from the server and lets the user add, edit or delete one, or
 * pick one when the screen is used for selection. The list is reloaded in onResume, so coming back
 * from AddAddressActivity after an add or an edit shows fresh data. Each successful load turns the
 * data array into AddressBean objects with Gson and builds a new adapter over that list. A delete
 * posts the id and, on success, removes the bean from addressBeans, the same list the adapter
 * reads. When started with isOrder true, tapping a row returns its id to the caller with result
 * code 1001 and closes the screen.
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
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.google.gson.Gson;
import com.zalvania.businessmanage.Mine.Bean.AddressBean;
import com.zalvania.businessmanage.Public.BaseActivity;
import com.zalvania.businessmanage.R;
import com.zalvania.businessmanage.Utils.OkHttpUtils;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import okhttp3.MediaType;
import okhttp3.OkHttpClient;
import okhttp3.Request;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class MyAddressActivity extends BaseActivity implements View.OnClickListener {
    private ListView listView;
    private MyAddressListViewAdapt adapt;
    private List<AddressBean> addressBeans;
    /**
     * Read from the isOrder extra. When it is false, tapping a row's body does nothing.
     */
    private boolean isOrder;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        isOrder=getIntent().getBooleanExtra("isOrder",false);
        initViews();
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Loading here rather than in onCreate covers the first show, since onResume follows
        // onCreate, and every return from AddAddressActivity.
        loadAddressListDatas();
    }

    private void initViews() {
        setContentView(R.layout.activity_my_address);
        listView=(ListView)findViewById(R.id.list_view);
        RelativeLayout layout_back=(RelativeLayout)findViewById(R.id.layout_back);
        layout_back.setOnClickListener(this);
        RelativeLayout layout_add=(RelativeLayout)findViewById(R.id.layout_add);
        layout_add.setOnClickListener(this);

    }

    /**
     * Builds a new adapter on each load. The adapter holds the same list object as addressBeans,
     * which lets a delete update both at once.
     */
    private void setUpDatas() {
        adapt=new MyAddressListViewAdapt(addressBeans);
        listView.setAdapter(adapt);
        adapt.notifyDataSetChanged();
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()){

            case R.id.layout_back:
                finish();
                break;

            case R.id.layout_add:
                Intent intent=new Intent();
                intent.setClass(this,AddAddressActivity.class);
                // An empty addressId tells AddAddressActivity to make a new address. The edit
                // button passes the numeric id as text instead.
                intent.putExtra("addressId","");
                startActivity(intent);
                break;

            default:
                break;
        }
    }

    /**
     * 查询地址列表
     */
    private void loadAddressListDatas() {
        final String url="http://backend.example:8285/rest/user/address/list";


        // A GET with the token field. The reply is handled asynchronously in the callback below.
        OkHttpUtils.getInstance(MyAddressActivity.this).asyncGet(url, token,new OkHttpUtils.HttpCallBack() {
            @Override
            public void onSuccess(Request request, String json) {
                Log.i("+++++++++++++++++",json);
                try {
                    JSONObject object=new JSONObject(json);
                    int code=object.optInt("code");
                    String message=object.optString("message");
                    // On code 1, each element of data is converted by Gson into a new list that
                    // replaces the old one. For example, three JSON objects give three rows.
                    if(code==1) {
                        JSONArray array=object.optJSONArray("data");
                        Gson gson=new Gson();
                        addressBeans=new ArrayList<>();
                        for(int i=0;i<array.length();i++){
                            AddressBean bean=gson.fromJson(array.optJSONObject(i).toString(),AddressBean.class);
                            addressBeans.add(bean);
                        }
                        // Runs only after the new list is complete, so the new adapter sees every
                        // parsed address.
                        setUpDatas();
                    }else{
                        Toast.makeText(MyAddressActivity.this,message,Toast.LENGTH_SHORT).show();
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }

            @Override
            public void onError(Request request, IOException e) {
                Toast.makeText(MyAddressActivity.this, "网络出现了问题", Toast.LENGTH_SHORT).show();
            }
        });
    }


    class MyAddressListViewAdapt extends BaseAdapter {
        List<AddressBean> list;
        public MyAddressListViewAdapt(List<AddressBean> Ilist){
            list=Ilist;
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
            ViewHolder viewHolder;
            if (convertView == null) {
                // The row is inflated with a null root, so the layout params set on
                // item_my_address's root are not applied.
                convertView = LayoutInflater.from(MyAddressActivity.this).inflate(R.layout.item_my_address, null);
                viewHolder = new ViewHolder();
                viewHolder.layout_item=(LinearLayout)convertView.findViewById(R.id.layout_item);
                viewHolder.layout_del=(RelativeLayout)convertView.findViewById(R.id.layout_del);
                viewHolder.layout_edit=(RelativeLayout)convertView.findViewById(R.id.layout_edit);
                viewHolder.tv_address=(TextView)convertView.findViewById(R.id.tv_address);
                viewHolder.tv_name=(TextView)convertView.findViewById(R.id.tv_name);
                viewHolder.tv_phone=(TextView)convertView.findViewById(R.id.tv_phone);
                viewHolder.iv_default=(ImageView)convertView.findViewById(R.id.iv_default);
                convertView.setTag(viewHolder);
            }else{
                viewHolder = (ViewHolder) convertView.getTag();
            }
            final AddressBean bean=list.get(position);
            viewHolder.tv_name.setText(bean.name);
            viewHolder.tv_phone.setText(bean.phone);
            // Joins province, city, area and detail with no separators. For example, "P", "C", "A"
            // and "1 Road" show as "PCA1 Road".
            viewHolder.tv_address.setText(bean.provinceName+bean.cityName+bean.areaName+bean.addressDetail);
            // Shows the chosen icon only for the default address, and the plain icon on every
            // other row.
            if(bean.isDefault){
                viewHolder.iv_default.setImageResource(R.mipmap.address_choose_1);
            }else{
                viewHolder.iv_default.setImageResource(R.mipmap.address_choose_0);
            }
            // The listener captures this row's bean. Only in picking mode does it return that
            // bean's id and close the screen.
            viewHolder.layout_item.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if(isOrder){
                        //传值
                        Intent intent=new Intent();
                        intent.putExtra("id",String.valueOf(bean.id));
                        // The caller receives result code 1001 with the id as a String extra named
                        // "id", so id 7 arrives as "7".
                        setResult(1001,intent);
                        finish();
                    }
                }
            });
            viewHolder.layout_edit.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    //编辑
                    Intent intent=new Intent();
                    intent.setClass(MyAddressActivity.this,AddAddressActivity.class);
                    // Passes the row's id as text, which puts AddAddressActivity in edit mode
                    // rather than add mode.
                    intent.putExtra("addressId",String.valueOf(bean.id));
                    startActivity(intent);
                }
            });
            viewHolder.layout_del.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    //删除
                    //TODO:确认删除申请加入

                    String addressId=String.valueOf(bean.id);
                    // Passes the position so that the delete method can take the bean from
                    // addressBeans before the request starts.
                    loadDelAddressDatas(addressId,position);
                }
            });


            return convertView;
        }

        class ViewHolder {
            LinearLayout layout_item;
            RelativeLayout layout_del;
            RelativeLayout layout_edit;
            TextView tv_address;
            TextView tv_name;
            TextView tv_phone;
            ImageView iv_default;
        }
    }

    /**
     * 删除地址
     */
    private void loadDelAddressDatas(String addressId,final int position) {
        // The bean is taken now, before the asynchronous request, and is later removed with
        // remove(Object) rather than by index. Rows that shift in the meantime therefore do not
        // change which entry is dropped.
        final AddressBean bean=addressBeans.get(position);
        final String url="http://backend.example:8285/rest/user/address/del";
        OkHttpClient client = new OkHttpClient();
        MediaType JSON = MediaType.parse("application/json");

        JSONObject object=new JSONObject();
        try {
            // The id is sent as a string value, for example {"id":"7"}.
            object.put("id",addressId);
        } catch (JSONException e) {
            e.printStackTrace();
        }


        OkHttpUtils.getInstance(MyAddressActivity.this).asyncPost(url, object, token,new OkHttpUtils.HttpCallBack() {
            @Override
            public void onSuccess(Request request, String json) {
                Log.i("+++++++++++++++++", json);
                try {
                    JSONObject object = new JSONObject(json);
                    int code = object.optInt("code");
                    String message = object.optString("message");
                    Log.i("i", String.valueOf(object));
                    // On code 1 the shared list shrinks and the adapter redraws without a new
                    // load. Any other code leaves the list as it is and shows the server's
                    // message.
                    if (code == 1) {
                        addressBeans.remove(bean);
                        adapt.notifyDataSetChanged();
                    } else {
                        Toast.makeText(MyAddressActivity.this, message, Toast.LENGTH_SHORT).show();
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
}
