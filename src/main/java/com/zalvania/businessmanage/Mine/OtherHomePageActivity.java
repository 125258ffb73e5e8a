/*
 * Shows another user's profile page for the id passed in the otherId extra: a header with avatar,
 * counts and follow state, and a four-page ViewPager holding works, services, needs and loved
 * items. onCreate wires the views, builds all four pages up front, then starts five independent
 * GET requests. Each callback reads the JSON envelope (code, message, data), maps data with Gson
 * and attaches a fresh adapter to its page's list or redraws the header. Tapping a tab header only
 * moves the pager, and the pager's page listener recolors the underline bars. The follow button
 * posts to the server and flips the cached mutual flag locally, and the chat button opens a
 * private conversation targeting otherId.
 */
package com.zalvania.businessmanage.Mine;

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

import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewpager.widget.PagerAdapter;
import androidx.viewpager.widget.ViewPager;

import com.google.gson.Gson;
import com.zalvania.businessmanage.Demand.Bean.DemandBean;
import com.zalvania.businessmanage.Demand.DemandDetailsActivity;
import com.zalvania.businessmanage.Home.Bean.HomeVideoBean;
import com.zalvania.businessmanage.Mine.Bean.HomePageBean;
import com.zalvania.businessmanage.Public.BaseActivity;
import com.zalvania.businessmanage.R;
import com.zalvania.businessmanage.Utils.LTRoundImageView;
import com.zalvania.businessmanage.Utils.OkHttpUtils;
import com.squareup.picasso.Picasso;

import io.rong.imkit.utils.RouteUtils;
import io.rong.imlib.model.Conversation;

import java.io.IOException;
import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

import okhttp3.Request;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * The activity is itself the click listener for every clickable header view, and onClick
 * dispatches by view id.
 */
public class OtherHomePageActivity extends BaseActivity implements View.OnClickListener {

    /**
     * Id of the user being viewed, read once from the intent. It is appended to every request URL,
     * sent as the follow body and used as the chat target. If the extra is absent it stays null,
     * and string concatenation then puts the text null into the URLs.
     */
    private String otherId;

    /**
     * Index of the last selected pager page, 0 to 3, written only by onPageSelected; the initial 0
     * matches the pager's first page.
     */
    private int type = 0;

    /**
     * One adapter per tab. Each is replaced by a new instance whenever its list request succeeds
     * and is not updated anywhere else.
     */
    private MineWorkAdapter workAdapter;
    private MineServiceAdapter serviceAdapter;
    private MineLoveAdapter loveAdapter;
    private MineDemandViewAdapt demandAdapter;

    /**
     * The four pre-inflated page views in tab order. MyPagerAdapter hands out these same instances
     * instead of inflating pages on demand.
     */
    private List<View> viewList;
    private ViewPager view_pager;

    /**
     * Underline bars under the four tab headers. The seleteCategory methods give exactly one of
     * them titleColor and the other three bgColor.
     */
    private RelativeLayout line_category_0;
    private RelativeLayout line_category_1;
    private RelativeLayout line_category_2;
    private RelativeLayout line_category_3;

    private TextView tv_follow;
    private TextView tv_fans_num;
    private TextView tv_like_num;
    private TextView tv_collection_num;
    private LTRoundImageView iv_user;
    private TextView tv_account;
    private TextView tv_user_info;
    /**
     * Tab header counts for works, services, needs and loves, in that order, filled from the
     * profile response.
     */
    private TextView tv_category_0;
    private TextView tv_category_1;
    private TextView tv_category_2;
    private TextView tv_category_3;

    private TextView tv_name;

    /**
     * Last profile loaded from the server. It is null until loadUserHomePageDatas succeeds, so the
     * follow and chat handlers check for null before reading it.
     */
    private HomePageBean homePageBean;

    /**
     * Data behind the four tabs. Each load method replaces its list with a new one built from the
     * response.
     */
    private List<HomeVideoBean> workBeans;
    private List<HomeVideoBean> serviceBeans;
    private List<HomeVideoBean> loveBeans;
    private List<DemandBean> demandBeans;

    /**
     * List views captured from the four pages in setUpViewPagerDatas. The load callbacks attach
     * adapters to them, so the pages must exist before any response arrives.
     */
    private RecyclerView oneRecyclerView;
    private RecyclerView twoRecyclerView;
    private ListView demandListView;
    private RecyclerView fourRecyclerView;
    /**
     * Each grid load creates its own three-column manager and overwrites this field, so it refers
     * only to the grid set up most recently.
     */
    private GridLayoutManager gridLayoutManager;

    private MyPagerAdapter mAdapter;
    /**
     * Clickable tab headers; onClick maps each one to the pager index with the same digit.
     */
    private RelativeLayout layout_category_0;
    private RelativeLayout layout_category_1;
    private RelativeLayout layout_category_2;
    private RelativeLayout layout_category_3;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // This is read before any request is built because every URL and the follow body embed it.
        otherId = getIntent().getStringExtra("otherId");


        // The order matters. initViews sets the content view and finds view_pager.
        // setUpViewPagerDatas needs view_pager and creates the RecyclerViews and the ListView.
        // Only after that are the requests started whose callbacks write into those views.
        initViews();
        setUpViewPagerDatas();
        // The five requests run asynchronously and may complete in any order. Each callback
        // touches only its own tab, or the header for the profile request.
        loadUserHomePageDatas();
        loadNeedsListDatas();
        loadServiceListDatas();
        loadWorkListDatas();
        loadLoveListDatas();
    }

    /**
     * Inflates the layout and caches the header views. It registers this activity as the listener
     * for back, the avatar, the four tab headers, follow and chat.
     */
    private void initViews(){
        setContentView(R.layout.activity_other_home_page);
        RelativeLayout back = (RelativeLayout)findViewById(R.id.layout_back);
        back.setOnClickListener(this);

        view_pager = (ViewPager)findViewById(R.id.view_pager);

        iv_user = (LTRoundImageView)findViewById(R.id.iv_user);
        iv_user.setOnClickListener(this);
        tv_account = (TextView)findViewById(R.id.tv_account);
        tv_name = (TextView)findViewById(R.id.tv_name);
        tv_user_info = (TextView)findViewById(R.id.tv_user_info);
        tv_fans_num = (TextView)findViewById(R.id.tv_fans_num);
        tv_like_num = (TextView)findViewById(R.id.tv_like_num);
        tv_collection_num = (TextView)findViewById(R.id.tv_collection_num);

        tv_category_0 = (TextView)findViewById(R.id.tv_category_0);
        tv_category_1 = (TextView)findViewById(R.id.tv_category_1);
        tv_category_2 = (TextView)findViewById(R.id.tv_category_2);
        tv_category_3 = (TextView)findViewById(R.id.tv_category_3);

        layout_category_0 = (RelativeLayout)findViewById(R.id.layout_category_0);
        layout_category_0.setOnClickListener(this);
        layout_category_1 = (RelativeLayout)findViewById(R.id.layout_category_1);
        layout_category_1.setOnClickListener(this);
        layout_category_2 = (RelativeLayout)findViewById(R.id.layout_category_2);
        layout_category_2.setOnClickListener(this);
        layout_category_3 = (RelativeLayout)findViewById(R.id.layout_category_3);
        layout_category_3.setOnClickListener(this);

        line_category_0 = (RelativeLayout)findViewById(R.id.line_category_0);
        line_category_1 = (RelativeLayout)findViewById(R.id.line_category_1);
        line_category_2 = (RelativeLayout)findViewById(R.id.line_category_2);
        line_category_3 = (RelativeLayout)findViewById(R.id.line_category_3);

        tv_follow = (TextView)findViewById(R.id.tv_follow);
        RelativeLayout layout_follow = (RelativeLayout)findViewById(R.id.layout_follow);
        layout_follow.setOnClickListener(this);

        RelativeLayout chat = (RelativeLayout)findViewById(R.id.layout_chat);
        chat.setOnClickListener(this);

    }

    /**
     * Builds the four tab pages eagerly and keeps a reference to the list inside each. It also
     * wires the page listener that keeps the underline in step with the visible page.
     */
    private void setUpViewPagerDatas(){

        viewList=new ArrayList<>();//把几个页面添加到集合里面  用于适配器数据源
        // Index i picks the page layout: 0 works, 1 services, 2 needs, 3 loves. Page 2 holds a
        // ListView found by list_view, and the others hold RecyclerViews found by recyclerView.
        for (int i = 0 ; i < 4 ; i++){
            View view ;
            if (i == 0){
                // The page is inflated with no parent. The ViewPager becomes its parent when
                // instantiateItem adds the view.
                view =  LayoutInflater.from(this).inflate(R.layout.view_mine_category_0,  null);
                oneRecyclerView = view.findViewById(R.id.recyclerView);
            }else if (i == 1){
                view =  LayoutInflater.from(this).inflate(R.layout.view_mine_category_1, null);
                twoRecyclerView = view.findViewById(R.id.recyclerView);
            }else if (i == 2){
                view =  LayoutInflater.from(this).inflate(R.layout.view_mine_category_2, null);
                demandListView = view.findViewById(R.id.list_view);
            }else {
                view =  LayoutInflater.from(this).inflate(R.layout.view_mine_category_3, null);
                fourRecyclerView = view.findViewById(R.id.recyclerView);
            }
            viewList.add(view);
        }

        // The adapter receives viewList itself, so the page order built above is the tab order
        // used by onClick and onPageSelected.
        MyPagerAdapter mAdapter = new MyPagerAdapter(viewList);
        view_pager.setAdapter(mAdapter); //将适配器的结果设置到viewPager中
        // With only four pages, a limit of 4 covers every page on either side of the current one.
        // No page is therefore destroyed while switching tabs, and each keeps its attached
        // adapter.
        view_pager.setOffscreenPageLimit(4);//ViewPage的缓存机制

        //设置当ViewPage被选中时做什么
        view_pager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int i, float v, int i1) {
            }

            @Override
            public void onPageSelected(int i) {
                // Stores the new index, then highlights its underline. For example, a swipe to
                // page 2 calls seleteCategory2, which colors line_category_2 with titleColor and
                // the other three bars with bgColor; any index other than 0, 1 or 2 falls to
                // seleteCategory3.
                type = i;
                //将当前选中的item存起来

                Log.i("i", String.valueOf(i) + "----滑动");

                if (type == 0){
                    seleteCategory0();

                }else if (type == 1){
                    seleteCategory1();

                }else if (type == 2){
                    seleteCategory2();
                }else {
                    seleteCategory3();
                }
            }

            @Override
            public void onPageScrollStateChanged(int i) {
            }
        });
    }


    /**
     * Fetches the profile with the token. On code 1 it parses the data object into homePageBean
     * and redraws the header; any other code shows the server message as a toast.
     */
    private void loadUserHomePageDatas(){
        String url = "http://api.shop.example:8285/rest/user/homepage?otherId=" + otherId;

        OkHttpUtils.getInstance(this).asyncGet(url, token, new OkHttpUtils.HttpCallBack() {
            @Override
            public void onSuccess(Request request, String response) {
                Log.i("个人主页+++++++++++++++++", response);
                try {
                    JSONObject jsonObject = new JSONObject(response);
                    // optInt and optString return 0 and an empty string when the keys are absent.
                    // A body without a code therefore takes the toast branch with an empty
                    // message.
                    int code = jsonObject.optInt("code");
                    String message = jsonObject.optString("message");
                    if (code == 1){
                        JSONObject jsonObject1 = jsonObject.optJSONObject("data");
                        Gson gson = new Gson();
                        // data is turned back into a string so Gson can map it onto HomePageBean's
                        // fields by name.
                        homePageBean = gson.fromJson(jsonObject1.toString(), HomePageBean.class);

                        // The header is redrawn only after homePageBean is assigned, because
                        // setUpUserHomePageDatas reads it without a null check.
                        setUpUserHomePageDatas();

                    }else {
                        Toast.makeText(OtherHomePageActivity.this, message, Toast.LENGTH_SHORT).show();
                    }
                } catch (JSONException e) {
                    // A body that is not valid JSON is only printed, and the header keeps what the
                    // layout shows.
                    e.printStackTrace();
                }
            }

            @Override
            public void onError(Request request, IOException e) {
            }
        });
    }

    /**
     * Copies homePageBean into the header views. It is also called after a follow toggle, to
     * redraw the button label from the updated mutual flag.
     */
    private void setUpUserHomePageDatas(){

        // Picasso is skipped for a null or empty URL, which leaves whatever image iv_user already
        // shows.
        if (homePageBean.headImageUrl != null && homePageBean.headImageUrl.length() > 0){
            Picasso.with(this).load(homePageBean.headImageUrl).into(iv_user);
        }
        // Numeric fields are shown as text. Fans come from fanNum, likes from supportNum and the
        // collection slot from followNum; the tab counts come from worksNum, serviceNum, needsNum
        // and loveNum.
        tv_fans_num.setText(String.valueOf(homePageBean.fanNum));
        tv_like_num.setText(String.valueOf(homePageBean.supportNum));
        tv_collection_num.setText(String.valueOf(homePageBean.followNum));
        tv_category_0.setText(String.valueOf(homePageBean.worksNum));
        tv_category_1.setText(String.valueOf(homePageBean.serviceNum));
        tv_category_2.setText(String.valueOf(homePageBean.needsNum));
        tv_category_3.setText(String.valueOf(homePageBean.loveNum));

        tv_user_info.setText(homePageBean.city);

        tv_name.setText(homePageBean.nickName);
        // The account line shows otherId after the account label, not a field from the response.
        tv_account.setText("账号："+otherId);

        // A mutual value of 2 or 3 shows the followed label, and any other value shows the follow
        // label. loadAddFollowDatas relies on the same two values when it flips the flag.
        if (homePageBean.mutual == 3 || homePageBean.mutual == 2){
            tv_follow.setText("已关注");
        }else {
            tv_follow.setText("关注");
        }
    }

    //我的需求数据接口
    private void loadNeedsListDatas(){
        // Loads the user's needs. Each element of the data array becomes a DemandBean, and the
        // list is shown in page 2's ListView through a new MineDemandViewAdapt.
        String url = "http://api.shop.example:8285/rest/user/needs?otherId="+otherId;

        // Logs only whether a token is present, never its value.
        Log.i("i","token:"+(TextUtils.isEmpty(token) ? "empty" : "***"));
        OkHttpUtils.getInstance(this).asyncGet(url, token, new OkHttpUtils.HttpCallBack() {
            @Override
            public void onSuccess(Request request, String response) {
                Log.i("我的需求列表+++++++++++++++++", response);
                try {
                    JSONObject jsonObject = new JSONObject(response);
                    int code = jsonObject.optInt("code");
                    String message = jsonObject.optString("message");
                    if (code == 1){
                        JSONArray jsonArray = jsonObject.optJSONArray("data");
                        Gson gson = new Gson();
                        // A new list is built for each successful response, so a repeated load
                        // replaces the list rather than appending to it.
                        demandBeans = new ArrayList<>();

                        // Each element is turned back into a string and parsed by Gson. An empty
                        // array gives an empty list and an empty ListView.
                        for (int i = 0 ; i < jsonArray.length() ; i++){
                            JSONObject jsonObject1 = jsonArray.optJSONObject(i);
                            DemandBean demandBean = gson.fromJson(jsonObject1.toString(), DemandBean.class);
                            demandBeans.add(demandBean);
                        }

                        // The adapter is created here rather than in setUpViewPagerDatas, so the
                        // needs page has no adapter and shows nothing until this response
                        // succeeds.
                        demandAdapter = new MineDemandViewAdapt(demandBeans);
                        demandListView.setAdapter(demandAdapter);
                        demandAdapter.notifyDataSetChanged();

                    }else{
                        Toast.makeText(OtherHomePageActivity.this, message, Toast.LENGTH_SHORT).show();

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
     * ListView adapter for the needs tab. It reuses row views through a ViewHolder stored in each
     * row's tag.
     */
    class MineDemandViewAdapt extends BaseAdapter {
        List<DemandBean> list;

        public MineDemandViewAdapt(List<DemandBean> list) {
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
            // The position doubles as the item id.
            return i;
        }

        @Override
        public View getView(int i, View view, ViewGroup viewGroup) {

            ViewHolder viewHolder;

            // A row is inflated and its children looked up only when the ListView offers no
            // recycled view. Otherwise the holder saved in the tag avoids repeating findViewById
            // on every scroll.
            if (view == null) {
                //给View添加一个格式（来自哪里，打气筒）
                view = LayoutInflater.from(OtherHomePageActivity.this).inflate(R.layout.item_demand, null);
                viewHolder = new ViewHolder();
                viewHolder.layout_item = (RelativeLayout)view.findViewById(R.id.layout_item);
                viewHolder.tv_title=(TextView)view.findViewById(R.id.tv_title);
                viewHolder.tv_time=(TextView)view.findViewById(R.id.tv_time);
                viewHolder.tv_address = (TextView)view.findViewById(R.id.tv_address);
                viewHolder.tv_content =(TextView)view.findViewById(R.id.tv_content);
                viewHolder.iv_pic=(ImageView)view.findViewById(R.id.iv_pic);
                viewHolder.iv_star = (ImageView)view.findViewById(R.id.iv_star);
                view.setTag(viewHolder);

            } else {
                viewHolder = (ViewHolder) view.getTag();
            }

            final DemandBean bean = list.get(i);

            viewHolder.tv_title.setText(bean.title);
            viewHolder.tv_content.setText(bean.content);
            viewHolder.tv_address.setText(bean.address);
            // createTime is formatted by timeStampDate, which is called with an empty second
            // argument.
            viewHolder.tv_time.setText(timeStampDate(bean.createTime,""));
            // A ct of 0 shows goods_comment_star_0, and any other value shows
            // goods_comment_star_1.
            if (bean.ct == 0){
                viewHolder.iv_star.setImageResource(R.mipmap.goods_comment_star_0);
            }else {
                viewHolder.iv_star.setImageResource(R.mipmap.goods_comment_star_1);

            }

            // With no picture, the pending Picasso request for this ImageView is cancelled and the
            // drawable cleared. A recycled row then neither shows nor later receives the previous
            // item's image.
            if (bean.pic != null && bean.pic.length() > 0){
                Picasso.with(OtherHomePageActivity.this).load(bean.pic).into(viewHolder.iv_pic);
            } else {
                Picasso.with(OtherHomePageActivity.this).cancelRequest(viewHolder.iv_pic);
                viewHolder.iv_pic.setImageDrawable(null);
            }

            // A new listener is set on every bind, replacing the one from the row's previous item.
            // It captures bean, so a tap opens this row's demand, with the id passed as a string
            // under demandId.
            viewHolder.layout_item.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    Intent intent1 = new Intent();
                    intent1.setClass(OtherHomePageActivity.this, DemandDetailsActivity.class);
                    intent1.putExtra("demandId", String.valueOf(bean.id));
                    startActivity(intent1);

                }
            });


            return view;
        }

        /**
         * Caches one row's child views and is kept in that row's tag.
         */
        class ViewHolder {
            RelativeLayout layout_item;
            TextView tv_title;
            TextView tv_time;
            TextView tv_address;
            TextView tv_content;
            ImageView iv_pic;
            ImageView iv_star;

        }
    }

    //我的作品数据接口
    private void loadWorkListDatas(){
        // Loads the user's works into a three-column grid on page 0. For example, 7 items give
        // rows of 3, 3 and 1.
        String url = "http://api.shop.example:8285/rest/user/works?otherId="+otherId;

        Log.i("i","token:"+(TextUtils.isEmpty(token) ? "empty" : "***"));
        OkHttpUtils.getInstance(this).asyncGet(url, token, new OkHttpUtils.HttpCallBack() {
            @Override
            public void onSuccess(Request request, String response) {
                Log.i("我的作品列表+++++++++++++++++", response);
                try {
                    JSONObject jsonObject = new JSONObject(response);
                    int code = jsonObject.optInt("code");
                    String message = jsonObject.optString("message");
                    if (code == 1){
                        JSONArray jsonArray = jsonObject.optJSONArray("data");
                        Gson gson = new Gson();
                        workBeans = new ArrayList<>();

                        for (int i = 0 ; i < jsonArray.length() ; i++){
                            JSONObject jsonObject1 = jsonArray.optJSONObject(i);
                            HomeVideoBean homeVideoBean = gson.fromJson(jsonObject1.toString(), HomeVideoBean.class);
                            workBeans.add(homeVideoBean);
                        }

                        // A separate manager is built for each RecyclerView because a
                        // LayoutManager can be attached to only one RecyclerView at a time.
                        gridLayoutManager = new GridLayoutManager(OtherHomePageActivity.this, 3);
                        oneRecyclerView.setLayoutManager(gridLayoutManager);
                        workAdapter = new MineWorkAdapter(workBeans);
                        oneRecyclerView.setAdapter(workAdapter);
                        workAdapter.notifyDataSetChanged();


                    }else{
                        Toast.makeText(OtherHomePageActivity.this, message, Toast.LENGTH_SHORT).show();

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
     * Grid adapter for the works tab. Its item_my_work cells each show only a cover image.
     */
    public class MineWorkAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder>{

        private List<HomeVideoBean> list;

        public MineWorkAdapter(List<HomeVideoBean> list){
            this.list = list;
        }

        //创建ViewHoder
        @Override
        public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup viewGroup, int i) {

            // Inflating with the parent and attachToRoot false gives the cell layout params from
            // the grid without adding it to the parent here.
            return new ViewHolder(LayoutInflater.from(OtherHomePageActivity.this).inflate(R.layout.item_my_work, viewGroup, false));
        }
        //绑定并且赋值
        @Override
        public void onBindViewHolder(RecyclerView.ViewHolder viewHolder, final int position) {

            final HomeVideoBean bean = list.get(position);

            Log.i("i","作品图片1---"+bean.graph);

            // The cover is loaded only when graph is non-empty.
            if (bean.graph != null && bean.graph.length() > 0){
                Picasso.with(OtherHomePageActivity.this).load(bean.graph).into(((ViewHolder) viewHolder).iv_cover);

                Log.i("i","作品图片---"+bean.graph);
            }

            ((ViewHolder) viewHolder).iv_cover.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {

                    Intent intent = new Intent(OtherHomePageActivity.this, VideoActivity.class);
                    intent.putExtra("list", (Serializable) list);
                    intent.putExtra("position", position);

                    startActivity(intent);
                }
            });

        }
        //得到集合的长度
        @Override
        public int getItemCount() {
            return list.size();
        }

        public class ViewHolder extends RecyclerView.ViewHolder{
            private ImageView iv_cover;
            public ViewHolder(View itemView) {
                super(itemView);

                iv_cover = (ImageView) itemView.findViewById(R.id.iv_cover);
            }
        }
    }

    //我的服务数据接口
    private void loadServiceListDatas(){
        // Loads the user's services from the goods endpoint into a three-column grid on page 1. It
        // follows the same envelope handling and replace-on-success pattern as the works list.
        String url = "http://api.shop.example:8285/rest/user/goods?otherId="+otherId;

        Log.i("i","token:"+(TextUtils.isEmpty(token) ? "empty" : "***"));
        OkHttpUtils.getInstance(this).asyncGet(url, token, new OkHttpUtils.HttpCallBack() {
            @Override
            public void onSuccess(Request request, String response) {
                Log.i("我的服务列表+++++++++++++++++", response);
                try {
                    JSONObject jsonObject = new JSONObject(response);
                    int code = jsonObject.optInt("code");
                    String message = jsonObject.optString("message");
                    if (code == 1){
                        JSONArray jsonArray = jsonObject.optJSONArray("data");
                        Gson gson = new Gson();
                        serviceBeans = new ArrayList<>();

                        for (int i = 0 ; i < jsonArray.length() ; i++){
                            JSONObject jsonObject1 = jsonArray.optJSONObject(i);
                            HomeVideoBean homeVideoBean = gson.fromJson(jsonObject1.toString(), HomeVideoBean.class);
                            serviceBeans.add(homeVideoBean);
                        }

                        gridLayoutManager = new GridLayoutManager(OtherHomePageActivity.this, 3);
                        twoRecyclerView.setLayoutManager(gridLayoutManager);
                        serviceAdapter = new MineServiceAdapter(serviceBeans);
                        twoRecyclerView.setAdapter(serviceAdapter);
                        serviceAdapter.notifyDataSetChanged();

                    }else{
                        Toast.makeText(OtherHomePageActivity.this, message, Toast.LENGTH_SHORT).show();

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
     * Grid adapter for the services tab. It behaves like MineWorkAdapter but inflates
     * item_my_service for its cells.
     */
    public class MineServiceAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder>{

        private List<HomeVideoBean> list;

        public MineServiceAdapter(List<HomeVideoBean> list){
            this.list = list;
        }

        //创建ViewHoder
        @Override
        public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup viewGroup, int i) {

            return new ViewHolder(LayoutInflater.from(OtherHomePageActivity.this).inflate(R.layout.item_my_service, viewGroup, false));
        }
        //绑定并且赋值
        @Override
        public void onBindViewHolder(RecyclerView.ViewHolder viewHolder, final int position) {

            final HomeVideoBean bean = list.get(position);
            Log.i("i","作品图片1---"+bean.graph);

            if (bean.graph != null && bean.graph.length() > 0){
                Picasso.with(OtherHomePageActivity.this).load(bean.graph).into(((ViewHolder) viewHolder).iv_cover);

                Log.i("i","作品图片---"+bean.graph);
            }

            ((ViewHolder) viewHolder).iv_cover.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {

                    Intent intent = new Intent(OtherHomePageActivity.this, VideoActivity.class);
                    intent.putExtra("list", (Serializable) list);
                    intent.putExtra("position", position);

                    startActivity(intent);
                }
            });
        }
        //得到集合的长度
        @Override
        public int getItemCount() {
            return list.size();
        }

        public class ViewHolder extends RecyclerView.ViewHolder{
            private ImageView iv_cover;
            public ViewHolder(View itemView) {
                super(itemView);

                iv_cover = (ImageView) itemView.findViewById(R.id.iv_cover);
            }
        }
    }

    //我的喜欢数据接口
    private void loadLoveListDatas(){
        // Loads the user's liked items into the three-column grid on page 3.
        String url = "http://api.shop.example:8285/rest/user/loves?otherId="+otherId;

        Log.i("i","token:"+(TextUtils.isEmpty(token) ? "empty" : "***"));
        OkHttpUtils.getInstance(this).asyncGet(url, token, new OkHttpUtils.HttpCallBack() {
            @Override
            public void onSuccess(Request request, String response) {
                Log.i("我的喜欢列表+++++++++++++++++", response);
                try {
                    JSONObject jsonObject = new JSONObject(response);
                    int code = jsonObject.optInt("code");
                    String message = jsonObject.optString("message");
                    if (code == 1){
                        JSONArray jsonArray = jsonObject.optJSONArray("data");
                        Gson gson = new Gson();
                        loveBeans = new ArrayList<>();

                        for (int i = 0 ; i < jsonArray.length() ; i++){
                            JSONObject jsonObject1 = jsonArray.optJSONObject(i);
                            HomeVideoBean homeVideoBean = gson.fromJson(jsonObject1.toString(), HomeVideoBean.class);
                            loveBeans.add(homeVideoBean);
                        }

                        gridLayoutManager = new GridLayoutManager(OtherHomePageActivity.this, 3);
                        fourRecyclerView.setLayoutManager(gridLayoutManager);
                        loveAdapter = new MineLoveAdapter(loveBeans);
                        fourRecyclerView.setAdapter(loveAdapter);
                        loveAdapter.notifyDataSetChanged();

                    }else{
                        Toast.makeText(OtherHomePageActivity.this, message, Toast.LENGTH_SHORT).show();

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
     * Grid adapter for the loves tab. It reuses the item_my_work cell layout, so its cells look
     * like those of the works tab.
     */
    public class MineLoveAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder>{

        private List<HomeVideoBean> list;

        public MineLoveAdapter(List<HomeVideoBean> list){
            this.list = list;
        }

        //创建ViewHoder
        @Override
        public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup viewGroup, int i) {

            return new ViewHolder(LayoutInflater.from(OtherHomePageActivity.this).inflate(R.layout.item_my_work, viewGroup, false));
        }
        //绑定并且赋值
        @Override
        public void onBindViewHolder(RecyclerView.ViewHolder viewHolder, final int position) {

            final HomeVideoBean bean = list.get(position);
            Log.i("i","作品图片1---"+bean.graph);
            if (bean.graph != null && bean.graph.length() > 0){
                Picasso.with(OtherHomePageActivity.this).load(bean.graph).into(((ViewHolder) viewHolder).iv_cover);
                Log.i("i","作品图片---"+bean.graph);
            }

            ((ViewHolder) viewHolder).iv_cover.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {

                    Intent intent = new Intent(OtherHomePageActivity.this, VideoActivity.class);
                    intent.putExtra("list", (Serializable) list);
                    intent.putExtra("position", position);

                    startActivity(intent);
                }
            });
        }
        //得到集合的长度
        @Override
        public int getItemCount() {
            return list.size();
        }

        public class ViewHolder extends RecyclerView.ViewHolder{
            private ImageView iv_cover;
            public ViewHolder(View itemView) {
                super(itemView);

                iv_cover = (ImageView) itemView.findViewById(R.id.iv_cover);
            }
        }
    }

    //viewpager适配器
    public class MyPagerAdapter extends PagerAdapter {

        /**
         * Page views in tab order; this is the same list object as the activity's viewList.
         */
        private List<View> viewLists;

        public MyPagerAdapter(List<View> views){
            this.viewLists = views;
        }

        @Override
        public int getCount() {
            return viewLists.size();
        }

        @Override
        public boolean isViewFromObject(View view, Object o) {
            // instantiateItem returns the page view itself as the key, so an identity comparison
            // is enough to match a view to its key.
            return view == o;
        }

        @Override
        public Object instantiateItem(ViewGroup container, int position) {

            // Adds the pre-built page rather than inflating a new one, so each page keeps the list
            // view and adapter that the load callbacks attached.
            container.addView(viewLists.get(position));

            return viewLists.get(position);
        }

        @Override
        public void destroyItem(ViewGroup container, int position, Object object) {
            // Detaches the view but keeps it in viewLists, so a later instantiateItem can add the
            // same instance back.
            container.removeView(viewLists.get(position));
        }
    }

    /**
     * Highlights tab 0's underline and resets the other three. The four seleteCategory methods
     * differ only in which bar gets titleColor.
     */
    private void seleteCategory0(){
        line_category_0.setBackgroundColor(getResources().getColor(R.color.titleColor));
        line_category_1.setBackgroundColor(getResources().getColor(R.color.bgColor));
        line_category_2.setBackgroundColor(getResources().getColor(R.color.bgColor));
        line_category_3.setBackgroundColor(getResources().getColor(R.color.bgColor));

    }

    private void seleteCategory1(){
        line_category_0.setBackgroundColor(getResources().getColor(R.color.bgColor));
        line_category_1.setBackgroundColor(getResources().getColor(R.color.titleColor));
        line_category_2.setBackgroundColor(getResources().getColor(R.color.bgColor));
        line_category_3.setBackgroundColor(getResources().getColor(R.color.bgColor));

    }

    private void seleteCategory2(){
        line_category_0.setBackgroundColor(getResources().getColor(R.color.bgColor));
        line_category_1.setBackgroundColor(getResources().getColor(R.color.bgColor));
        line_category_2.setBackgroundColor(getResources().getColor(R.color.titleColor));
        line_category_3.setBackgroundColor(getResources().getColor(R.color.bgColor));

    }


    private void seleteCategory3(){
        line_category_0.setBackgroundColor(getResources().getColor(R.color.bgColor));
        line_category_1.setBackgroundColor(getResources().getColor(R.color.bgColor));
        line_category_2.setBackgroundColor(getResources().getColor(R.color.bgColor));
        line_category_3.setBackgroundColor(getResources().getColor(R.color.titleColor));
    }

    /**
     * Posts a follow toggle for otherId with the token, then brings the header in line with the
     * result.
     */
    private void loadAddFollowDatas(){

        Log.i("i","token:"+(TextUtils.isEmpty(token) ? "empty" : "***"));
        OkHttpUtils okHttpUtils = OkHttpUtils.getInstance(this);
        JSONObject jsonObject = new JSONObject();

        try {
            jsonObject.put("otherId",otherId);
        } catch (JSONException e) {
            e.printStackTrace();
        }

        okHttpUtils.asyncPost("http://api.shop.example:8285/rest/follow/attention", jsonObject, token, new OkHttpUtils.HttpCallBack() {
            @Override
            public void onSuccess(Request request, String response) {
                Log.i("+++++++++++++++++", response);
                try {
                    JSONObject jsonObject = new JSONObject(response);
                    int code = jsonObject.optInt("code");
                    String message = jsonObject.optString("message");
                    // On success with no profile loaded yet there is no mutual flag to flip, so
                    // the profile is fetched again to get the server's state.
                    if (code == 1 && homePageBean == null){
                        loadUserHomePageDatas();
                    }else if (code == 1){

                        // The flag is flipped locally instead of refetching the profile: a
                        // followed value (2 or 3) becomes 0, and anything else becomes 2. For
                        // example, mutual 3 turns into 0 and the button reads follow again, while
                        // 0 turns into 2 and it reads followed.
                        if (homePageBean.mutual == 2 || homePageBean.mutual == 3){
                            homePageBean.mutual = 0;
                        }else {
                            homePageBean.mutual = 2;
                        }

                        setUpUserHomePageDatas();

                    }
                    else if (code == 401) {
                        // A 401 hands off to clickLogin; every other code shows the server message
                        // as a toast.
                        clickLogin();
                    }else {
                        Toast.makeText(OtherHomePageActivity.this, message, Toast.LENGTH_SHORT).show();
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
        // The tab cases only move the pager. The underline then changes through onPageSelected,
        // which fires only when the page actually changes.
        switch (v.getId()){
            case R.id.layout_back:
                finish();
                break;

            case R.id.layout_category_0:
                view_pager.setCurrentItem(0);
                break;

            case R.id.layout_category_1:
                view_pager.setCurrentItem(1);
                break;

            case R.id.layout_category_2:
                view_pager.setCurrentItem(2);
                break;

            case R.id.layout_category_3:
                view_pager.setCurrentItem(3);
                break;

            case R.id.layout_follow:
                loadAddFollowDatas();
                break;

            case R.id.layout_chat:
                //会话类型
                Conversation.ConversationType conversationType=Conversation.ConversationType.PRIVATE;
                //会话ID
                String mTargetId=otherId;
                //会话title
                String title=homePageBean == null ? null : homePageBean.nickName;
                //携带的参数 更改title
                Bundle bundle = new Bundle();
                if (!TextUtils.isEmpty(title)) {
                    bundle.putString("title", title);
                }
                // Opens a private chat whose target id is otherId. The nickname goes into the
                // bundle as the title only when the profile has loaded and the name is non-empty,
                // so an early tap opens the chat without that extra.
                RouteUtils.routeToConversationActivity(this,conversationType,mTargetId,bundle);
                break;
        }
    }

    private void setUpUserInfoDatas(){





    }
}
