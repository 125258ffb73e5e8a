/*
 * Shows the comments for one goods item in a list. loadCommentListDatas fetches them with a GET
 * whose id comes from the "goodsId" intent extra, maps each element of the response's data array
 * into a VideoCommentBean with Gson, and setUpDatas hands that list to a new
 * GoodsCommentListViewAdapt. The adapter reads the very list it was given, so commentBeans and the
 * adapter's list are the same object. The back row closes the screen.
 */
package com.zalvania.businessmanage.Home;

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
import com.zalvania.businessmanage.Home.Bean.VideoCommentBean;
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

public class GoodsCommentActivity extends BaseActivity implements View.OnClickListener{

    private ListView listView;

    /**
     * Replaced by a new list on each successful load and null before the first one, so nothing may
     * read it until the first response has been parsed.
     */
    private List<VideoCommentBean> commentBeans;
    /**
     * Built in setUpDatas around commentBeans and holds that same list, so changes to commentBeans
     * appear after notifyDataSetChanged.
     */
    private GoodsCommentListViewAdapt adapt;
    /**
     * initViews must come first, because setUpDatas needs listView when the response arrives.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        initViews();
        loadCommentListDatas();
    }
    private void initViews(){
        setContentView(R.layout.activity_goods_comment);
        listView = (ListView) findViewById(R.id.list_view);

        RelativeLayout layout_back = (RelativeLayout) findViewById(R.id.layout_back);
        layout_back.setOnClickListener(this);
    }
    /**
     * A new adapter is made on every load, so the ListView always shows the newest commentBeans
     * list and not an earlier one.
     */
    private void setUpDatas(){
        adapt = new GoodsCommentListViewAdapt(commentBeans);
        listView.setAdapter(adapt);
        adapt.notifyDataSetChanged();
    }
    // 加载商品评论列表
    private void loadCommentListDatas(){
        // The goodsId extra is joined into the query as it is; if the extra is missing, Java
        // string concatenation puts the text null in the URL.
        OkHttpUtils.getInstance(this).asyncGet("http://api.shop.example:8285/rest/goods/ordinaryComments?id=" + getIntent().getStringExtra("goodsId"), token ,new OkHttpUtils.HttpCallBack() {
            @Override
            public void onSuccess(Request request, String json) {

                Log.i("+++++++++++++++++", json);
                try {
                    JSONObject object = new JSONObject(json);
                    int code = object.optInt("code");
                    String msg = object.optString("message");
                    // optInt returns 0 when code is absent, which takes the toast branch like any
                    // code other than 1.
                    if (code == 1) {
                        JSONArray jsonArray = object.optJSONArray("data");
                        Gson gson = new Gson();
                        commentBeans = new ArrayList<>();

                        // Each array element is turned back into text and parsed by Gson, keeping
                        // the server's order; an empty array gives an empty list and an empty
                        // ListView.
                        for (int i = 0;i<jsonArray.length();i++){
                            JSONObject object1 = jsonArray.optJSONObject(i);
                            VideoCommentBean commentBean = gson.fromJson(object1.toString(),VideoCommentBean.class);
                            commentBeans.add(commentBean);
                        }
                        setUpDatas();

                    }else {
                        Toast.makeText(GoodsCommentActivity.this, msg,Toast.LENGTH_SHORT).show();
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }

            @Override
            public void onError(Request request, IOException e) {
                Toast.makeText(GoodsCommentActivity.this, "网络出现了问题", Toast.LENGTH_SHORT).show();
            }
        });
    }
    // 删除地址
    private void loadDelAddressDatas(String id ,final int position){
        OkHttpClient client = new OkHttpClient();
        final MediaType JSON = MediaType.parse("application/json");
        JSONObject jsonObject = new JSONObject();
        try {
            jsonObject.put("id",id);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        OkHttpUtils.getInstance(this).asyncPost("http://api.shop.example:8285/rest/user/address/del", jsonObject, token,new OkHttpUtils.HttpCallBack() {
            @Override
            public void onSuccess(Request request, String json) {

                Log.i("+++++++++++++++++", json);
                try {
                    JSONObject object = new JSONObject(json);
                    int code = object.optInt("code");
                    String msg = object.optString("message");
                    Log.i("i", String.valueOf(object));
                    if (code == 1) {

                        commentBeans.remove(position);
                        adapt.notifyDataSetChanged();

                    }else {
                        Toast.makeText(GoodsCommentActivity.this, msg,Toast.LENGTH_SHORT).show();
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }

            @Override
            public void onError(Request request, IOException e) {
                Toast.makeText(GoodsCommentActivity.this, "网络出现了问题", Toast.LENGTH_SHORT).show();
            }
        });
    }
    @Override
    public void onClick(View view) {
        switch (view.getId()){
            case R.id.layout_back:
                finish();
                break;
            default:
                break;
        }
    }
    /**
     * Adapter over a list of VideoCommentBean that the activity owns; the count and the items come
     * straight from that list, so the list must not be null.
     */
    class GoodsCommentListViewAdapt extends BaseAdapter {
        List<VideoCommentBean> list ;

        public  GoodsCommentListViewAdapt(List<VideoCommentBean> list){
            this.list =list;
        }
        @Override
        public int getCount() {
            return list.size();
        }

        @Override
        public Object getItem(int i) {
            return list.get(i);
        }

        /**
         * The row position doubles as the id, so ids change whenever the list is reloaded.
         */
        @Override
        public long getItemId(int i) {
            return i;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup viewGroup) {
            ViewHolder holder = null;
            // Rows are recycled: a new row is inflated and its children are looked up once, then
            // stored as the view's tag; a reused convertView gets its holder back from that tag
            // instead of searching again.
            if (convertView == null){
                convertView = LayoutInflater.from(GoodsCommentActivity.this).inflate(R.layout.item_goods_comment,null);
                holder = new ViewHolder();
                holder.tv_comment = (TextView) convertView.findViewById(R.id.tv_comment);
                holder.tv_name = (TextView) convertView.findViewById(R.id.tv_name);
                holder.tv_time = (TextView) convertView.findViewById(R.id.tv_time);
                holder.iv_star_0 = (ImageView) convertView.findViewById(R.id.iv_star_0);
                holder.iv_star_1 = (ImageView) convertView.findViewById(R.id.iv_star_1);
                holder.iv_star_2 = (ImageView) convertView.findViewById(R.id.iv_star_2);
                holder.iv_star_3 = (ImageView) convertView.findViewById(R.id.iv_star_3);
                holder.iv_star_4 = (ImageView) convertView.findViewById(R.id.iv_star_4);

                convertView.setTag(holder);
            }else {
                holder = (ViewHolder) convertView.getTag();
            }
            final VideoCommentBean commentBean = list.get(position);
            holder.tv_name.setText(commentBean.nickName);
            holder.tv_comment.setText(commentBean.content);
            // The time text comes from the inherited timeStampDate, which is given the bean's
            // createTime.
            holder.tv_time.setText(timeStampDate(commentBean.createTime, ""));
            return convertView;
        }

        /**
         * Caches a row's child views so getView does not repeat findViewById on recycled rows.
         */
        class ViewHolder {

            TextView tv_name;

            TextView tv_time , tv_comment;
            ImageView iv_star_0 , iv_star_1 , iv_star_2 ,  iv_star_3 ,  iv_star_4;

        }
    }
}
