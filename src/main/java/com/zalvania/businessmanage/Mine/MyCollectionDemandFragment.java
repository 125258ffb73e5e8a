/*
 * Fetches the user's collected demands, turns each JSON item into a DemandBean and lists them in a
 * ListView whose rows open DemandDetailsActivity. onCreateView inflates the layout, finds the list
 * and fires the asynchronous request. The list has no adapter until the success callback calls
 * setUpDatas with the parsed beans. Each response replaces demandBeans and builds a fresh adapter
 * around it, so an adapter never shares a list with an earlier load.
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
import com.zalvania.businessmanage.Demand.Bean.DemandBean;
import com.zalvania.businessmanage.Demand.DemandDetailsActivity;
import com.zalvania.businessmanage.Public.BaseFragment;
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

public class MyCollectionDemandFragment extends BaseFragment {

    private View view;
    private ListView listView;
    /**
     * Null until the first successful response. Only the callback assigns it, right before
     * setUpDatas reads it.
     */
    private List<DemandBean> demandBeans;
    private DemandListViewAdapt adapt;//listView数据适配器

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        view = inflater.inflate(R.layout.fragment_my_follow,container,false);
        initViews();
        loadDemandsListDatas();
        return view;
    }

    private void initViews() {
        listView = (ListView) view.findViewById(R.id.list_view);

    }

    /**
     * Must run after demandBeans is set, since the adapter keeps that list and getCount reads its
     * size.
     */
    private void setUpDatas(){
        adapt = new DemandListViewAdapt(demandBeans);
        listView.setAdapter(adapt);
        adapt.notifyDataSetChanged();
    }


    /**
     * 获取数据列表
     */
    private void loadDemandsListDatas(){
        // The request carries the token field from BaseFragment, and the callback is the only
        // place that fills the list.
        OkHttpUtils.getInstance(getActivity()).asyncGet("http://business.example:8285/rest/collect/needses", token, new OkHttpUtils.HttpCallBack() {
            @Override
            public void onSuccess(Request request, String json) {
                Log.i("需求列表+++++++++++++++++", json);
                try {
                    JSONObject object = new JSONObject(json);
                    // optInt yields 0 when code is absent, so anything but 1, including a missing
                    // code, takes the failure branch. For example, {"code":0,"message":"x"} shows
                    // the toast "x".
                    int code = object.optInt("code");
                    String message = object.optString("message");
                    if (code == 1) {
                        JSONArray dataArraay = object.optJSONArray("data");
                        Gson gson = new Gson();
                        demandBeans = new ArrayList<>();
                        for (int i = 0; i < dataArraay.length(); i++){
                            // Each element is turned back into a string so Gson can map its fields
                            // onto DemandBean.
                            JSONObject item = dataArraay.optJSONObject(i);
                            DemandBean bean = gson.fromJson(item.toString(), DemandBean.class);
                            demandBeans.add(bean);
                        }
                        setUpDatas();

                    }else if (getActivity() != null){
                        // 失败
                        Toast.makeText(getActivity(), message, Toast.LENGTH_SHORT).show();
                    }

                } catch (JSONException e) {
                    // A malformed body is only logged, and the list keeps whatever it showed
                    // before.
                    e.printStackTrace();
                }

            }

            @Override
            public void onError(Request request, IOException e) {
                // Shows the toast only while attached, since getActivity is null after the
                // fragment leaves its activity.
                if (getActivity() != null) Toast.makeText(getActivity(), "网络出现了问题", Toast.LENGTH_SHORT).show();
            }
        });
    }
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
        public Object getItem(int i) {
            return list.get(i);
        }

        @Override
        public long getItemId(int i) {
            // The row position serves as the id; no bean field is used.
            return i;
        }

        @Override
        public View getView(int i, View view, ViewGroup viewGroup) {
            ViewHolder holder = null;
            // A null convertView means no recycled row is available, so a row is inflated and its
            // views are cached in a ViewHolder on the tag. Otherwise the cached holder is reused.
            if (view == null) {
                view = LayoutInflater.from(getActivity()).inflate(R.layout.item_demand, null);
                holder = new ViewHolder();
                holder.layout_item = view.findViewById(R.id.layout_item);
                holder.tv_title = view.findViewById(R.id.tv_title);
                holder.tv_time = view.findViewById(R.id.tv_time);
                holder.tv_address = (TextView) view.findViewById(R.id.tv_address);
                holder.tv_content = (TextView) view.findViewById(R.id.tv_content);
                holder.iv_pic = (ImageView)view.findViewById(R.id.iv_pic);
                holder.iv_star = view.findViewById(R.id.iv_star);
                view.setTag(holder);
            } else {
                holder = (ViewHolder) view.getTag();
            }
            final DemandBean bean = list.get(i);
            holder.tv_title.setText(bean.title);
            holder.tv_content.setText(bean.content);
            holder.tv_address.setText(bean.address);
            // createTime passes through timeStampDate with an empty second argument before
            // display.
            holder.tv_time.setText(timeStampDate(bean.createTime,""));
            // ct equal to 0 picks the star_0 icon; any other value picks star_1.
            if (bean.ct == 0) {
                holder.iv_star.setImageResource(R.mipmap.goods_comment_star_0);
            }else {
                holder.iv_star.setImageResource(R.mipmap.goods_comment_star_1);
            }
            if (bean.pic != null && bean.pic.length() > 0) {
                Picasso.with(getActivity()).load(bean.pic).into(holder.iv_pic);
            } else {
                // Cancelling first stops a load started for an earlier row this view showed from
                // landing after the image is cleared.
                Picasso.with(getActivity()).cancelRequest(holder.iv_pic);
                holder.iv_pic.setImageDrawable(null);
            }
            // The listener is set on every bind so a recycled row opens the bean it now shows, not
            // the one it was built for. The id is sent as a string under demandId.
            holder.layout_item.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    Intent intent = new Intent();
                    intent.putExtra("demandId", String.valueOf(bean.id));
                    intent.setClass(getActivity(), DemandDetailsActivity.class);
                    startActivity(intent);
                }
            });
            return view;
        }
        class ViewHolder {
            RelativeLayout layout_item;
            TextView tv_title;
            TextView tv_address;
            TextView tv_time;
            TextView tv_content;
            ImageView iv_pic;
            ImageView iv_star;
        }
    }

}
