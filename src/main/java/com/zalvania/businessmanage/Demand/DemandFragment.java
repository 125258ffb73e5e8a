/*
 * Shows a banner carousel at the top of a list of demands. onCreateView inflates the root, adds
 * the banner header to the ListView, then starts two separate requests: the banner list with an
 * empty token and the demand list with the token. Each request, on code 1, turns every element of
 * its "data" array into a bean in a new list and binds it: the banners become ConvenientBanner
 * pages and the demands get a new DemandListViewAdapt. In each row, the star posts a collect
 * request for that row's id and flips its ct in demandBeans on success. Tapping the row opens
 * DemandDetailsActivity with the id, and the header's "more" link opens AllDemandActivity.
 */
package com.zalvania.businessmanage.Demand;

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

import androidx.recyclerview.widget.RecyclerView;

import com.bigkoo.convenientbanner.ConvenientBanner;
import com.bigkoo.convenientbanner.holder.CBViewHolderCreator;
import com.bigkoo.convenientbanner.holder.Holder;
import com.bigkoo.convenientbanner.listener.OnItemClickListener;
import com.bigkoo.convenientbanner.listener.OnPageChangeListener;
import com.google.gson.Gson;
import com.zalvania.businessmanage.Demand.Bean.DemandBean;
import com.zalvania.businessmanage.Public.BaseFragment;
import com.zalvania.businessmanage.Public.Bean.BannerBean;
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

public class DemandFragment extends BaseFragment implements View.OnClickListener {

    /**
     * view is the inflated root that initViews searches. headerView holds the banner and the
     * "more" link and is placed above the rows.
     */
    private View view, headerView;

    private ListView listView;
    private DemandListViewAdapt adapt;
    private ConvenientBanner convenientBanner;

    /**
     * Both lists stay null until their first successful reply and are replaced by a new list on
     * each success.
     */
    private List<BannerBean> bannerBeans;
    private List<DemandBean> demandBeans;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        view = inflater.inflate(R.layout.fragment_demand, container, false);

        // initViews must run first, because both network callbacks bind into listView and
        // convenientBanner.
        initViews();

        loadBannerDatas();

        loadNeedsListDatas();

        return view;
    }

    private void initViews()
    {
        listView = view.findViewById(R.id.list_view);
        headerView = LayoutInflater.from(getActivity()).inflate(R.layout.header_view_demand,null);
        // The header is added before any adapter is set, so it stays above the demand rows. Row
        // positions used below are adapter positions, so the header does not shift them.
        listView.addHeaderView(headerView);
        convenientBanner = (ConvenientBanner)headerView.findViewById(R.id.convenientBanner);

        TextView tv_demand_more = (TextView)headerView.findViewById(R.id.tv_demand_more);
        tv_demand_more.setOnClickListener(this);
    }

    private void loadBannerDatas() {

        // The banner list is requested with an empty token, unlike the demand list below.
        OkHttpUtils.getInstance(getActivity()).asyncGet("http://api.example:8285/rest/banner/list", "", new OkHttpUtils.HttpCallBack() {
            @Override
            public void onSuccess(Request request, String result) {
                Log.i("+++++++++++++++++",result);

                try {
                    JSONObject jsonObject = new JSONObject(result);
                    int code = jsonObject.optInt("code");
                    String message = jsonObject.optString("message");
                    if (code==1)
                    {
                        JSONArray dataArr = jsonObject.optJSONArray("data");
                        Gson gson = new Gson();

                        // A new list is built on each success, so a later reply replaces the
                        // banners instead of adding to them.
                        bannerBeans = new ArrayList<BannerBean>();

                        for (int i=0;i<dataArr.length();i++)
                        {
                            JSONObject dataObj = dataArr.optJSONObject(i);
                            BannerBean bean = gson.fromJson(dataObj.toString(),BannerBean.class);
                            bannerBeans.add(bean);
                        }

                        setUpBannerDatas();
                    }
                    else if (getActivity() != null)
                    {
                        Toast.makeText(getActivity(),message,Toast.LENGTH_SHORT).show();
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

    private void loadNeedsListDatas() {

        // Sent with the token, which is not declared here, so it comes from BaseFragment.
        OkHttpUtils.getInstance(getActivity()).asyncGet("http://api.example:8285/rest/needs/list", token, new OkHttpUtils.HttpCallBack() {
            @Override
            public void onSuccess(Request request, String result) {
                Log.i("+++++++++++++++++",result);

                try {
                    JSONObject jsonObject = new JSONObject(result);
                    int code = jsonObject.optInt("code");
                    String message = jsonObject.optString("message");
                    if (code==1)
                    {
                        JSONArray dataArr = jsonObject.optJSONArray("data");
                        Gson gson = new Gson();

                        // A fresh list is built here, and setUpDatas hands this same list object
                        // to the adapter.
                        demandBeans = new ArrayList<DemandBean>();

                        for (int i=0;i<dataArr.length();i++)
                        {
                            JSONObject dataObj = dataArr.optJSONObject(i);
                            DemandBean bean = gson.fromJson(dataObj.toString(),DemandBean.class);
                            demandBeans.add(bean);
                        }

                        // Binding happens only after every element has been added, so the adapter
                        // never sees a partly built list.
                        setUpDatas();

                    }
                    else if (getActivity() != null)
                    {
                        Toast.makeText(getActivity(),message,Toast.LENGTH_SHORT).show();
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
     * 网络加载图片
     */
    public class LocalImageHolderView extends Holder<BannerBean> {
        /**
         * Assigned in initView, so updateUI depends on initView having run for the same item view.
         */
        private ImageView imageView;
        public LocalImageHolderView(View itemView) {
            super(itemView);
        }

        @Override
        protected void initView(View itemView) {
            imageView = (ImageView) itemView.findViewById(R.id.ivPost);
        }

        @Override
        public void updateUI(BannerBean data) {

            // Each page loads its bean's imgUrl into the ImageView found in initView.
            Picasso.with(imageView.getContext()).load(data.imgUrl).into(imageView);

        }
    }

    private void setUpBannerDatas() {

        // Every page is inflated from item_m_banner and filled by a LocalImageHolderView, with
        // bannerBeans as the data, one page per bean.
        convenientBanner.setPages(new CBViewHolderCreator() {
            @Override
            public LocalImageHolderView createHolder(View itemView) {
                return new LocalImageHolderView(itemView);
            }

            @Override
            public int getLayoutId() {
                return R.layout.item_m_banner;
            }
        }, bannerBeans)
                .setPageIndicator(new int[]{R.mipmap.banner_round_0, R.mipmap.banner_round_1})
                .setOnItemClickListener(new OnItemClickListener() {
                    @Override
                    public void onItemClick(int position) {
                        final BannerBean bannerBean = bannerBeans.get(position);
                    }
                });

        // Automatic page turning starts only after the pages and indicator are set.
        convenientBanner.startTurning();

        // This listener only logs the scroll offset, the scroll state and the selected page.
        convenientBanner.setOnPageChangeListener(new OnPageChangeListener() {
            @Override
            public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
                Log.i("i", "++++++++" + dx);
            }

            @Override
            public void onScrollStateChanged(RecyclerView recyclerView, int newState) {
                Log.i("i", "-------" + newState);
            }

            @Override
            public void onPageSelected(int position) {
                Log.i("i", ")))))))" + position);
            }
        });
    }

    private void setUpDatas() {

        // The adapter keeps a reference to demandBeans itself, so a ct change made in that list
        // shows on the next notifyDataSetChanged.
        adapt = new DemandListViewAdapt(demandBeans);
        listView.setAdapter(adapt);
        adapt.notifyDataSetChanged();

    }

    /**
     * Binds DemandBean rows to item_demand views and reuses recycled rows through a ViewHolder
     * kept in each view's tag.
     */
    class DemandListViewAdapt extends BaseAdapter
    {
        List<DemandBean> list;

        public DemandListViewAdapt(List<DemandBean> list) {
            this.list = list;
        }

        @Override
        public int getCount() {
            // The list is never null here, because the adapter is only created after a successful
            // load.
            return list.size();
        }

        @Override
        public Object getItem(int position) {
            return list.get(position);
        }

        @Override
        public long getItemId(int position) {
            // The row id is just the position, so ids are not stable across reloads.
            return position;
        }

        @Override
        public View getView(final int position, View convertView, ViewGroup parent) {
            ViewHolder viewHolder;
            // Child views are looked up only when a row is first inflated; a recycled row gets its
            // holder back from the tag.
            if (convertView==null)
            {
                convertView = LayoutInflater.from(getActivity()).inflate(R.layout.item_demand,null);
                viewHolder = new ViewHolder();

                viewHolder.layout_item = (RelativeLayout)convertView.findViewById(R.id.layout_item);
                viewHolder.tv_title = (TextView)convertView.findViewById(R.id.tv_title);
                viewHolder.tv_time = (TextView)convertView.findViewById(R.id.tv_time);
                viewHolder.tv_address = (TextView)convertView.findViewById(R.id.tv_address);
                viewHolder.tv_content = (TextView)convertView.findViewById(R.id.tv_content);
                viewHolder.iv_pic = (ImageView)convertView.findViewById(R.id.iv_pic);
                viewHolder.iv_star = (ImageView)convertView.findViewById(R.id.iv_star);

                convertView.setTag(viewHolder);
            }
            else
            {
                viewHolder = (ViewHolder)convertView.getTag();
            }

            final DemandBean bean = list.get(position);
            viewHolder.tv_title.setText(bean.title);
            viewHolder.tv_content.setText(bean.content);
            viewHolder.tv_address.setText(bean.address);
            viewHolder.tv_time.setText(timeStampDate(bean.createTime,""));
            // A recycled row may still hold the previous row's picture or a pending load, so an
            // empty pic cancels that request and clears the image.
            if (bean.pic!=null && bean.pic.length()>0)
            {
                Picasso.with(getActivity()).load(bean.pic).into(viewHolder.iv_pic);
            }
            else
            {
                Picasso.with(getActivity()).cancelRequest(viewHolder.iv_pic);
                viewHolder.iv_pic.setImageDrawable(null);
            }
            // The star follows ct: 0 gives the empty icon and any other value gives the filled
            // one.
            if (bean.ct==0)
            {
                viewHolder.iv_star.setImageResource(R.mipmap.goods_comment_star_0);
            }
            else
            {
                viewHolder.iv_star.setImageResource(R.mipmap.goods_comment_star_1);
            }

            // Listeners are set again on every bind, so a recycled row's click acts on the bean
            // and position it shows now.
            viewHolder.iv_star.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // The position is passed along so the callback can find the same bean in
                    // demandBeans and flip it.
                    loadAddCollectionDatas(String.valueOf(bean.id),position);
                }
            });

            viewHolder.layout_item.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {

                    Intent intent = new Intent();
                    intent.setClass(getActivity(), DemandDetailsActivity.class);
                    // The key "demandId" and the String type must match what DemandDetailsActivity
                    // reads with getStringExtra.
                    intent.putExtra("demandId",String.valueOf(bean.id));
                    startActivity(intent);

                }
            });

            return convertView;
        }

        /**
         * Holds one row's child views so they are looked up only once per inflated row.
         */
        class ViewHolder
        {
            RelativeLayout layout_item;
            TextView tv_title;
            TextView tv_content;
            TextView tv_address;
            TextView tv_time;
            ImageView iv_pic;
            ImageView iv_star;
        }

    }

    /**
     * Posts {"pid": demandId} to the collect endpoint. A success flips the ct of the bean at
     * position, and code 401 goes to clickLogin.
     */
    private void loadAddCollectionDatas(String demandId, final int position) {

        JSONObject jsonObject = new JSONObject();
        try {
            jsonObject.put("pid",demandId);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        OkHttpUtils.getInstance(getActivity()).asyncPost("http://api.example:8285/rest/needs/collect",jsonObject, token, new OkHttpUtils.HttpCallBack() {
            @Override
            public void onSuccess(Request request, String result) {
                Log.i("+++++++++++++++++",result);

                try {
                    JSONObject jsonObject = new JSONObject(result);
                    int code = jsonObject.optInt("code");
                    String message = jsonObject.optString("message");
                    if (code==1)
                    {
                        // position comes from the row that was tapped and indexes demandBeans, the
                        // same list the adapter shows.
                        DemandBean bean = demandBeans.get(position);
                        // For example, a bean with ct 1 becomes 0, and after the refresh its row
                        // shows goods_comment_star_0.
                        if (bean.ct==0)
                        {
                            bean.ct = 1;

                        }
                        else
                        {
                            bean.ct = 0;

                        }
                        demandBeans.set(position,bean);
                        // This redraws the visible rows, so the tapped star changes icon without
                        // reloading the list.
                        adapt.notifyDataSetChanged();
                    }
                    else if (code==401)
                    {
                        // Code 401 sends the user to clickLogin instead of showing the message.
                        clickLogin();
                    }
                    else if (getActivity() != null)
                    {
                        Toast.makeText(getActivity(),message,Toast.LENGTH_SHORT).show();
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
    public void onClick(View v) {
        // Only the header's "more" link is handled here. Row and star clicks use their own
        // listeners set in getView.
        switch (v.getId())
        {
            case R.id.tv_demand_more:
                Intent intent = new Intent();
                intent.setClass(getActivity(),AllDemandActivity.class);
                startActivity(intent);
                break;
        }
    }

}
