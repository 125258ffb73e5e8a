/*
 * Runs a profile screen: a header with avatar, name, account, bio and three counters, above a
 * four-page ViewPager of works, services, demands and liked items. onCreateView inflates the
 * layout, binds the header and tab views, and builds the four pages once. Each onResume either
 * resets everything to a logged-out placeholder or requests the user detail. A successful detail
 * response starts the homepage-counter request and the four list requests, all keyed by the
 * returned user id. The tab bars and the pager stay in sync through setCurrentItem and
 * onPageSelected, and a top button opens a full-screen popup menu whose entries each check login.
 */
package com.zalvania.businessmanage.Mine;

import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.PopupWindow;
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
import com.zalvania.businessmanage.Mine.Bean.UserInfoBean;
import com.zalvania.businessmanage.Public.BaseFragment;
import com.zalvania.businessmanage.R;
import com.zalvania.businessmanage.Utils.LTRoundImageView;
import com.zalvania.businessmanage.Utils.OkHttpUtils;
import com.squareup.picasso.Picasso;

import java.io.IOException;
import java.io.Serializable;
import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.List;

import okhttp3.Request;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * isLogin, token and clickLogin are not declared here and come from BaseFragment. Every header and
 * tab listener registered in initViews is this fragment, so all of their taps are routed through
 * onClick at the end of the class.
 */
public class MineFragment extends BaseFragment implements View.OnClickListener {

    /**
     * Root view from onCreateView; initViews and setUpViewPagerDatas both look up children through
     * it, so it must be assigned before either runs.
     */
    private View view;
    //    当前页  0作品  1服务  2需求  3喜欢
    private int type = 0;

    private LTRoundImageView iv_user;
    //    用户名称  个人简介
    private TextView tv_name, tv_user_info;
    //    账号  获赞数
    private TextView tv_account, tv_like_num;
    //    粉丝数 关注数
    private TextView tv_fans_num, tv_collection_num;
    //    四个栏目
    private TextView tv_category_0, tv_category_1, tv_category_2, tv_category_3;
    /**
     * Tap targets for the four tabs; each one only moves the pager, and the highlight follows from
     * the page-change listener.
     */
    private RelativeLayout layout_category_0, layout_category_1, layout_category_2, layout_category_3;
    /**
     * Underline bars under the tabs; the seleteCategory methods give exactly one of them
     * titleColor to mark the current page.
     */
    private RelativeLayout line_category_0, line_category_1, line_category_2, line_category_3;

    /**
     * These are found inside the inflated page layouts, not the fragment layout, so they stay null
     * until setUpViewPagerDatas has run; onResume relies on that order when it clears their
     * adapters.
     */
    private RecyclerView oneRecyclerView, twoRecyclerView, fourRecyclerView;
    private ListView demandListView;
    /**
     * Each adapter field is replaced by a new instance every time its list response arrives.
     */
    private MineDemandViewAdapt demandAdapter;
    private MineWorkAdapter workAdapter;
    private MineServiceAdapter serviceAdapter;
    private MineLoveAdapter loveAdapter;
    /**
     * A LayoutManager can be attached to only one RecyclerView, so each grid loader creates its
     * own 3-column manager; this shared field just ends up holding whichever loader finished last.
     */
    private GridLayoutManager gridLayoutManager;

    /**
     * Each list is rebuilt from scratch per response; nothing is appended to an earlier result.
     */
    private List<DemandBean> demandBeans;
    private List<HomeVideoBean> workBeans, serviceBeans, loveBeans;

    /**
     * Set by the user-detail response; its id is read by the homepage request and by all four list
     * requests, which are started only after this assignment.
     */
    private UserInfoBean userInfoBean;
    /**
     * Holds the counters shown in the header and on the tabs, filled by the homepage response.
     */
    private HomePageBean homePageBean;
    //  自定义弹出更多页面
    private View layout;
    /**
     * Rebuilt on every call to showMoreDialogLayout; the popup's cell listeners dismiss whichever
     * instance is current.
     */
    private PopupWindow menuWindow;
    private LayoutInflater inflater;

    //    ViewPager
    private ViewPager view_pager;
    /**
     * The four page views in tab order: 0 works, 1 services, 2 demands, 3 liked items.
     */
    private List<View> viewList;
    private MyPagerAdapter mAdapter;

    private ImageView iv_account_code;

    //	重载创建视图函数
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        // attachToRoot is false because the fragment framework attaches the returned view to the
        // container itself.
        view = inflater.inflate(R.layout.fragment_mine, container, false);

        // initViews must run first because setUpViewPagerDatas uses view_pager, which initViews
        // looks up.
        initViews();
        setUpViewPagerDatas();
        return view;
    }

    @Override
    public void onResume() {
        // Runs on every return to this fragment, so the profile is reloaded after coming back from
        // the edit or login screens.
        super.onResume();
        // With a login the whole header and every list are fetched again; otherwise the header is
        // reset to placeholder values.
        if (isLogin) {
            loadUserInfoDatas();
        } else {
            // Logged-out state: default avatar, placeholder name, empty account and bio, zero
            // counters and blank tab counts.
            iv_user.setImageResource(R.mipmap.mine_user);
            tv_name.setText("未登录");
            tv_account.setText("账号：");
            tv_collection_num.setText("0");
            tv_fans_num.setText("0");
            tv_like_num.setText("0");
            tv_user_info.setText("");
            tv_category_0.setText("");
            tv_category_1.setText("");
            tv_category_2.setText("");
            tv_category_3.setText("");
            // Dropping the adapters empties all four pages, so a previous user's lists do not stay
            // visible after logout while the page views themselves remain in place.
            demandListView.setAdapter(null);
            oneRecyclerView.setAdapter(null);
            twoRecyclerView.setAdapter(null);
            fourRecyclerView.setAdapter(null);
        }
    }

    /**
     * 找到控件
     */
    private void initViews() {
        // Only the header, counters, tabs and bottom entries are bound here; the page contents are
        // bound in setUpViewPagerDatas.
        view_pager = (ViewPager) view.findViewById(R.id.view_pager);

        ImageView iv_top_more = (ImageView) view.findViewById(R.id.iv_top_more);
        iv_top_more.setOnClickListener(this);

        ImageView iv_top_friend = (ImageView) view.findViewById(R.id.iv_top_friend);
        iv_top_friend.setOnClickListener(this);

        ImageView iv_name_edit = (ImageView) view.findViewById(R.id.iv_name_edit);
        iv_name_edit.setOnClickListener(this);

        iv_user = (LTRoundImageView) view.findViewById(R.id.iv_user);
        iv_user.setOnClickListener(this);

        iv_account_code = (ImageView) view.findViewById(R.id.iv_account_code);
        iv_account_code.setOnClickListener(this);

        tv_account = (TextView) view.findViewById(R.id.tv_account);
        tv_name = (TextView) view.findViewById(R.id.tv_name);
        tv_user_info = (TextView) view.findViewById(R.id.tv_user_info);

        tv_fans_num = (TextView) view.findViewById(R.id.tv_fans_num);
        tv_like_num = (TextView) view.findViewById(R.id.tv_like_num);
        tv_collection_num = (TextView) view.findViewById(R.id.tv_collection_num);

        // The three counter blocks are clickable as well as the labels inside them, and all of
        // them report to onClick.
        RelativeLayout layout_fans_num = (RelativeLayout) view.findViewById(R.id.layout_fans_num);
        layout_fans_num.setOnClickListener(this);
        RelativeLayout layout_like_num = (RelativeLayout) view.findViewById(R.id.layout_like_num);
        layout_like_num.setOnClickListener(this);
        RelativeLayout layout_collection_num = (RelativeLayout) view.findViewById(R.id.layout_collection_num);
        layout_collection_num.setOnClickListener(this);

        tv_category_0 = (TextView) view.findViewById(R.id.tv_category_0);
        tv_category_1 = (TextView) view.findViewById(R.id.tv_category_1);
        tv_category_2 = (TextView) view.findViewById(R.id.tv_category_2);
        tv_category_3 = (TextView) view.findViewById(R.id.tv_category_3);

        // Each tab container is registered with this fragment; onClick maps its id to a pager
        // index.
        layout_category_0 = (RelativeLayout) view.findViewById(R.id.layout_category_0);
        layout_category_0.setOnClickListener(this);
        layout_category_1 = (RelativeLayout) view.findViewById(R.id.layout_category_1);
        layout_category_1.setOnClickListener(this);
        layout_category_2 = (RelativeLayout) view.findViewById(R.id.layout_category_2);
        layout_category_2.setOnClickListener(this);
        layout_category_3 = (RelativeLayout) view.findViewById(R.id.layout_category_3);
        layout_category_3.setOnClickListener(this);

        line_category_0 = (RelativeLayout) view.findViewById(R.id.line_category_0);
        line_category_1 = (RelativeLayout) view.findViewById(R.id.line_category_1);
        line_category_2 = (RelativeLayout) view.findViewById(R.id.line_category_2);
        line_category_3 = (RelativeLayout) view.findViewById(R.id.line_category_3);

        // Mall and VIP entries; onClick checks login for the VIP entry only.
        RelativeLayout layout_mall = (RelativeLayout) view.findViewById(R.id.layout_mall);
        layout_mall.setOnClickListener(this);
        RelativeLayout layout_my_vip = (RelativeLayout) view.findViewById(R.id.layout_my_vip);
        layout_my_vip.setOnClickListener(this);
    }

    /**
     * ViewPager滑动
     */
    private void setUpViewPagerDatas() {

        // Each page is inflated exactly once here and kept for the fragment's lifetime;
        // MyPagerAdapter only attaches and detaches these same views.
        viewList = new ArrayList<View>();
        for (int i = 0; i < 4; i++) {
            View view_category;

            // Pages 0, 1 and 3 each contain a RecyclerView with the same id, so the reference is
            // taken from inside that page's own view; page 2 holds the demand ListView instead.
            if (i == 0) {
                // The inflated page has no parent yet; it is added to the pager later by
                // MyPagerAdapter.instantiateItem.
                view_category = LayoutInflater.from(getActivity()).inflate(R.layout.view_mine_category_0, null);
                oneRecyclerView = (RecyclerView) view_category.findViewById(R.id.recyclerView);

            } else if (i == 1) {
                view_category = LayoutInflater.from(getActivity()).inflate(R.layout.view_mine_category_1, null);
                twoRecyclerView = (RecyclerView) view_category.findViewById(R.id.recyclerView);

            } else if (i == 2) {
                view_category = LayoutInflater.from(getActivity()).inflate(R.layout.view_mine_category_2, null);
                demandListView = (ListView) view_category.findViewById(R.id.list_view);

            } else {
                view_category = LayoutInflater.from(getActivity()).inflate(R.layout.view_mine_category_3, null);
                fourRecyclerView = (RecyclerView) view_category.findViewById(R.id.recyclerView);

            }
            viewList.add(view_category);
        }
        MyPagerAdapter adapter = new MyPagerAdapter(viewList);
        view_pager.setAdapter(adapter);
        // A limit of 4 is at least the three neighbours any page can have, so all four pages stay
        // attached while swiping and their lists keep their adapters.
        view_pager.setOffscreenPageLimit(4);
        view_pager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageSelected(int i) {
                // For example, swiping from page 1 to page 2 gives i = 2, so seleteCategory2
                // colours line_category_2 with titleColor and the other three bars with bgColor.
                // Any index above 2 takes the last branch, which with four pages means only 3.
                type = i;
                Log.i("i", String.valueOf(i) + "----滑动");

                if (type == 0) {
                    seleteCategory0();
                } else if (type == 1) {
                    seleteCategory1();
                } else if (type == 2) {
                    seleteCategory2();
                } else {
                    seleteCategory3();
                }
            }

            @Override
            public void onPageScrolled(int i, float v, int i1) {

            }

            @Override
            public void onPageScrollStateChanged(int i) {

            }
        });
    }

    /**
     * 用户信息接口
     */
    private void loadUserInfoDatas() {
        // Logs the user-detail endpoint before requesting it.
        Log.i("i", "----http://api.example:8285/rest/user/detail");
        // The user-detail request carries the inherited token, and every later request in this
        // class depends on its result.
        OkHttpUtils.getInstance(getActivity()).asyncGet("http://api.example:8285/rest/user/detail", token, new OkHttpUtils.HttpCallBack() {
            @Override
            public void onSuccess(Request request, String json) {
                Log.i("个人信息+++++++++++++++++", json);
                try {
                    JSONObject jsonObject = new JSONObject(json);
                    // Response envelope: code 1 means success, and message carries the reason for
                    // anything else. optInt yields 0 when code is absent, so such a response goes
                    // to the toast branch.
                    int code = jsonObject.optInt("code");
                    String message = jsonObject.optString("message");
                    if (code == 1) {
                        JSONObject data = jsonObject.optJSONObject("data");
                        Gson gson = new Gson();
                        // Gson maps the data object onto UserInfoBean by field name.
                        userInfoBean = gson.fromJson(data.toString(), UserInfoBean.class);
                        // The header text is filled first; the five requests that follow all read
                        // userInfoBean.id. Because they are asynchronous, their responses may
                        // arrive in any order, and each one updates only its own fields and views.
                        setUpUserInfoDatas();
                        loadUserHomePageDatas(String.valueOf(userInfoBean.id));

                        loadNeedsListDatas();
                        loadServiceListDatas();
                        loadWorkListDatas();
                        loadLoveListDatas();
                    } else {
                        // A 401 sends the user to login. Other failure codes show the server
                        // message, but only while the fragment is attached, since getActivity
                        // returns null once it is detached and Toast needs a Context.
                        if (code == 401) {
                            clickLogin();
                        } else if (getActivity() != null) {
                            Toast.makeText(getActivity(), message, Toast.LENGTH_SHORT).show();
                        }
                    }
                } catch (JSONException e) {
                    // Unparseable JSON is only printed, so the header keeps whatever it already
                    // showed.
                    e.printStackTrace();
                }
            }

            @Override
            public void onError(Request request, IOException e) {
                // Network failures show a generic toast while the fragment is attached.
                if (getActivity() != null) Toast.makeText(getActivity(), "网络出现了问题", Toast.LENGTH_SHORT).show();
            }
        });
    }

    /**
     * 个人主页接口
     *
     * @param otherId 用户id
     */
    private void loadUserHomePageDatas(String otherId) {
        // otherId is the numeric user id as text, appended directly to the query.
        String url = "http://api.example:8285/rest/user/homepage?otherId=" + otherId;
        // This request passes an empty string where the other requests pass token.
        OkHttpUtils.getInstance(getActivity()).asyncGet(url, "", new OkHttpUtils.HttpCallBack() {
            @Override
            public void onSuccess(Request request, String json) {
                Log.i("个人主页+++++++++++++++++", json);
                try {
                    JSONObject jsonObject = new JSONObject(json);
                    int code = jsonObject.optInt("code");
                    String message = jsonObject.optString("message");
                    // Same envelope as the user detail. On success the counters are filled;
                    // otherwise the message is toasted while the fragment is attached.
                    if (code == 1) {
                        JSONObject data = jsonObject.optJSONObject("data");
                        Gson gson = new Gson();
                        homePageBean = gson.fromJson(data.toString(), HomePageBean.class);
                        // The header and tab counters are written only after homePageBean is
                        // assigned, so the first display of counts waits for this response.
                        setUpUserHomePageDatas();

                    } else if (getActivity() != null) {
                        Toast.makeText(getActivity(), message, Toast.LENGTH_SHORT).show();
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
     * 填充主页数据
     */
    private void setUpUserHomePageDatas() {
        // fanNum goes to the fans counter, supportNum to the likes counter and followNum to the
        // third counter; each number is shown with String.valueOf, so a 0 reads as "0".
        tv_fans_num.setText(String.valueOf(homePageBean.fanNum));
        tv_like_num.setText(String.valueOf(homePageBean.supportNum));
        tv_collection_num.setText(String.valueOf(homePageBean.followNum));

        // Tab counts follow page order: works, services, demands, liked items.
        tv_category_0.setText(String.valueOf(homePageBean.worksNum));
        tv_category_1.setText(String.valueOf(homePageBean.serviceNum));
        tv_category_2.setText(String.valueOf(homePageBean.needsNum));
        tv_category_3.setText(String.valueOf(homePageBean.loveNum));
    }

    /**
     * 填充用户数据
     */
    private void setUpUserInfoDatas() {
        // The avatar loads only for a non-empty URL; otherwise iv_user keeps whatever it already
        // shows. If the load fails, error() falls back to the default avatar.
        if (userInfoBean.headImageUrl != null && userInfoBean.headImageUrl.length() > 0) {
            Picasso.with(getActivity()).load(userInfoBean.headImageUrl).error(R.mipmap.mine_user).into(iv_user);
        }
        tv_name.setText(userInfoBean.nickName);
        // The account label is the fixed prefix followed by invitationCode.
        tv_account.setText("账号：" + userInfoBean.invitationCode);
        tv_user_info.setText(userInfoBean.signName);
    }

    /**
     * 我的需求数据
     */
    private void loadNeedsListDatas() {
        // Requests the user's demand list, using the id from the user-detail response.
        String url = "http://api.example:8285/rest/user/needs?otherId=" + String.valueOf(userInfoBean.id);
        OkHttpUtils.getInstance(getActivity()).asyncGet(url, token, new OkHttpUtils.HttpCallBack() {
            @Override
            public void onSuccess(Request request, String json) {
                Log.i("我的需求列表+++++++++++++++++", json);
                try {
                    JSONObject jsonObject = new JSONObject(json);
                    int code = jsonObject.optInt("code");
                    String message = jsonObject.optString("message");
                    if (code == 1) {
                        // Each element is mapped to a DemandBean with Gson in server order. An
                        // empty array gives an empty list, and the page then shows no rows.
                        JSONArray data = jsonObject.optJSONArray("data");
                        Gson gson = new Gson();
                        demandBeans = new ArrayList<>();
                        for (int i = 0; i < data.length(); i++) {
                            JSONObject data_Object = data.optJSONObject(i);
                            DemandBean demandBean = gson.fromJson(data_Object.toString(), DemandBean.class);
                            demandBeans.add(demandBean);
                        }
                        // A fresh adapter is bound on every response instead of updating the old
                        // one, so the ListView always shows exactly the latest list.
                        demandAdapter = new MineDemandViewAdapt(demandBeans);
                        demandListView.setAdapter(demandAdapter);
                        demandAdapter.notifyDataSetChanged();
                    } else if (getActivity() != null) {
                        Toast.makeText(getActivity(), message, Toast.LENGTH_SHORT).show();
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
     * 我的作品数据
     */
    private void loadWorkListDatas() {

        // Requests the works list for page 0, keyed by the same user id.
        String url = "http://api.example:8285/rest/user/works?otherId=" + String.valueOf(userInfoBean.id);
        OkHttpUtils.getInstance(getActivity()).asyncGet(url, token, new OkHttpUtils.HttpCallBack() {
            @Override
            public void onSuccess(Request request, String json) {
                Log.i("我的作品列表+++++++++++++++++", json);
                try {
                    JSONObject jsonObject = new JSONObject(json);
                    int code = jsonObject.optInt("code");
                    String message = jsonObject.optString("message");
                    if (code == 1) {
                        JSONArray data = jsonObject.optJSONArray("data");
                        Gson gson = new Gson();
                        // Items are HomeVideoBean objects collected into a new ArrayList; that
                        // list is later sent whole to VideoActivity.
                        workBeans = new ArrayList<>();
                        for (int i = 0; i < data.length(); i++) {
                            JSONObject data_Object = data.optJSONObject(i);
                            HomeVideoBean videoBean = gson.fromJson(data_Object.toString(), HomeVideoBean.class);
                            workBeans.add(videoBean);
                        }
                        // Three covers per row.
                        gridLayoutManager = new GridLayoutManager(getActivity(), 3);
                        oneRecyclerView.setLayoutManager(gridLayoutManager);
                        workAdapter = new MineWorkAdapter(workBeans);
                        oneRecyclerView.setAdapter(workAdapter);
                        workAdapter.notifyDataSetChanged();

                    } else if (getActivity() != null) {
                        Toast.makeText(getActivity(), message, Toast.LENGTH_SHORT).show();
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
     * 我的服务数据
     */
    private void loadServiceListDatas() {
        // Requests the services list for page 1; the items are parsed as the same HomeVideoBean
        // type as the works.
        String url = "http://api.example:8285/rest/user/goods?otherId=" + String.valueOf(userInfoBean.id);
        OkHttpUtils.getInstance(getActivity()).asyncGet(url, token, new OkHttpUtils.HttpCallBack() {
            @Override
            public void onSuccess(Request request, String json) {
                Log.i("我的服务列表+++++++++++++++++", json);
                try {
                    JSONObject jsonObject = new JSONObject(json);
                    int code = jsonObject.optInt("code");
                    String message = jsonObject.optString("message");
                    if (code == 1) {
                        JSONArray data = jsonObject.optJSONArray("data");
                        Gson gson = new Gson();
                        serviceBeans = new ArrayList<>();
                        for (int i = 0; i < data.length(); i++) {
                            JSONObject data_Object = data.optJSONObject(i);
                            HomeVideoBean videoBean = gson.fromJson(data_Object.toString(), HomeVideoBean.class);
                            serviceBeans.add(videoBean);
                        }
                        // Its own 3-column manager, because twoRecyclerView cannot share the one
                        // used by oneRecyclerView.
                        gridLayoutManager = new GridLayoutManager(getActivity(), 3);
                        twoRecyclerView.setLayoutManager(gridLayoutManager);
                        serviceAdapter = new MineServiceAdapter(serviceBeans);
                        twoRecyclerView.setAdapter(serviceAdapter);
                        serviceAdapter.notifyDataSetChanged();

                    } else if (getActivity() != null) {
                        Toast.makeText(getActivity(), message, Toast.LENGTH_SHORT).show();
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
     * 我喜欢的数据
     */
    private void loadLoveListDatas() {
        // Requests the liked-items list for page 3.
        String url = "http://api.example:8285/rest/user/loves?otherId=" + String.valueOf(userInfoBean.id);
        OkHttpUtils.getInstance(getActivity()).asyncGet(url, token, new OkHttpUtils.HttpCallBack() {
            @Override
            public void onSuccess(Request request, String json) {
                Log.i("我的喜欢列表+++++++++++++++++", json);
                try {
                    JSONObject jsonObject = new JSONObject(json);
                    int code = jsonObject.optInt("code");
                    String message = jsonObject.optString("message");
                    if (code == 1) {
                        JSONArray data = jsonObject.optJSONArray("data");
                        Gson gson = new Gson();
                        loveBeans = new ArrayList<>();
                        for (int i = 0; i < data.length(); i++) {
                            JSONObject data_Object = data.optJSONObject(i);
                            HomeVideoBean videoBean = gson.fromJson(data_Object.toString(), HomeVideoBean.class);
                            loveBeans.add(videoBean);
                        }
                        // Same 3-column grid as the other two pages, with its own manager
                        // instance.
                        gridLayoutManager = new GridLayoutManager(getActivity(), 3);
                        fourRecyclerView.setLayoutManager(gridLayoutManager);
                        loveAdapter = new MineLoveAdapter(loveBeans);
                        fourRecyclerView.setAdapter(loveAdapter);
                        loveAdapter.notifyDataSetChanged();
                    } else if (getActivity() != null) {
                        Toast.makeText(getActivity(), message, Toast.LENGTH_SHORT).show();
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
     * Grid adapter for the liked-items page: one cover image per item, and a tap opens that item
     * in VideoActivity.
     */
    public class MineLoveAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

        /**
         * The list passed by the loader; the adapter reads it but never changes it.
         */
        private List<HomeVideoBean> list;

        public MineLoveAdapter(List<HomeVideoBean> list) {
            this.list = list;
        }

        public class ViewHolder extends RecyclerView.ViewHolder {

            private ImageView iv_cover;

            public ViewHolder(View itemView) {
                super(itemView);
                iv_cover = (ImageView) itemView.findViewById(R.id.iv_cover);
            }
        }

        @Override
        public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            // The cell uses item_my_work, the same layout as the works grid, inflated against the
            // parent so the grid's layout params apply.
            return new MineLoveAdapter.ViewHolder(LayoutInflater.from(getActivity()).inflate(R.layout.item_my_work, parent, false));
        }

        @Override
        public void onBindViewHolder(RecyclerView.ViewHolder holder, final int position) {
            final HomeVideoBean videoBean = list.get(position);
            Log.i("i", "作品图片1---" + videoBean.graph);
            // A non-empty graph URL loads the cover. Otherwise any pending Picasso load for this
            // recycled cell is cancelled and the image is cleared, so the cell cannot show a cover
            // left over from the item it held before.
            if (videoBean.graph != null && videoBean.graph.length() > 0) {
                Picasso.with(getContext()).load(videoBean.graph).into(((MineLoveAdapter.ViewHolder) holder).iv_cover);
                Log.i("i", "作品图片---" + videoBean.graph);
            } else {
                Picasso.with(getContext()).cancelRequest(((MineLoveAdapter.ViewHolder) holder).iv_cover);
                ((MineLoveAdapter.ViewHolder) holder).iv_cover.setImageDrawable(null);
            }

            ((MineLoveAdapter.ViewHolder) holder).iv_cover.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    Intent intent = new Intent(getActivity(), VideoActivity.class);
                    // The whole list and the tapped index are sent; the loaders always build an
                    // ArrayList, which implements Serializable, so the cast holds. Tapping the
                    // third cover sends position 2.
                    intent.putExtra("list", (Serializable) list);
                    intent.putExtra("position", position);
                    startActivity(intent);
                }
            });
        }

        @Override
        public int getItemCount() {
            // The count is the size of the list given to the constructor, which never changes
            // after the adapter is bound.
            return list.size();
        }
    }

    /**
     * Grid adapter for the works page, with the same cover loading and click behaviour as the
     * liked-items adapter.
     */
    public class MineWorkAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

        private List<HomeVideoBean> list;

        public MineWorkAdapter(List<HomeVideoBean> list) {
            this.list = list;
        }

        public class ViewHolder extends RecyclerView.ViewHolder {

            private ImageView iv_cover;

            public ViewHolder(View itemView) {
                super(itemView);
                iv_cover = (ImageView) itemView.findViewById(R.id.iv_cover);
            }
        }

        @Override
        public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            return new MineWorkAdapter.ViewHolder(LayoutInflater.from(getActivity()).inflate(R.layout.item_my_work, parent, false));
        }

        @Override
        public void onBindViewHolder(RecyclerView.ViewHolder holder, final int position) {
            // Binding clears the cover for an item without an image, and the click sends the full
            // works list with the tapped position.
            final HomeVideoBean videoBean = list.get(position);
            Log.i("i", "作品图片1---" + videoBean.graph);
            if (videoBean.graph != null && videoBean.graph.length() > 0) {
                Picasso.with(getContext()).load(videoBean.graph).into(((MineWorkAdapter.ViewHolder) holder).iv_cover);
                Log.i("i", "作品图片---" + videoBean.graph);
            } else {
                Picasso.with(getContext()).cancelRequest(((MineWorkAdapter.ViewHolder) holder).iv_cover);
                ((MineWorkAdapter.ViewHolder) holder).iv_cover.setImageDrawable(null);
            }

            ((MineWorkAdapter.ViewHolder) holder).iv_cover.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    Intent intent = new Intent(getActivity(), VideoActivity.class);
                    intent.putExtra("list", (Serializable) list);
                    intent.putExtra("position", position);
                    startActivity(intent);
                }
            });
        }

        @Override
        public int getItemCount() {
            return list.size();
        }
    }

    /**
     * Grid adapter for the services page; it differs from the other two grids only in using the
     * item_my_service cell layout.
     */
    public class MineServiceAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

        private List<HomeVideoBean> list;

        public MineServiceAdapter(List<HomeVideoBean> list) {
            this.list = list;
        }

        public class ViewHolder extends RecyclerView.ViewHolder {

            private ImageView iv_cover;

            public ViewHolder(View itemView) {
                super(itemView);
                iv_cover = (ImageView) itemView.findViewById(R.id.iv_cover);
            }
        }

        @Override
        public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            // Cells come from item_my_service, and the holder still expects a view with id
            // iv_cover inside it.
            return new MineServiceAdapter.ViewHolder(LayoutInflater.from(getActivity()).inflate(R.layout.item_my_service, parent, false));
        }

        @Override
        public void onBindViewHolder(RecyclerView.ViewHolder holder, final int position) {
            final HomeVideoBean videoBean = list.get(position);
            Log.i("i", "作品图片1---" + videoBean.graph);
            if (videoBean.graph != null && videoBean.graph.length() > 0) {
                Picasso.with(getContext()).load(videoBean.graph).into(((MineServiceAdapter.ViewHolder) holder).iv_cover);
                Log.i("i", "作品图片---" + videoBean.graph);
            } else {
                Picasso.with(getContext()).cancelRequest(((MineServiceAdapter.ViewHolder) holder).iv_cover);
                ((MineServiceAdapter.ViewHolder) holder).iv_cover.setImageDrawable(null);
            }

            ((MineServiceAdapter.ViewHolder) holder).iv_cover.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    Intent intent = new Intent(getActivity(), VideoActivity.class);
                    // Services open in VideoActivity in the same way as works, with the full list
                    // and the tapped index.
                    intent.putExtra("list", (Serializable) list);
                    intent.putExtra("position", position);
                    startActivity(intent);
                }
            });
        }

        @Override
        public int getItemCount() {
            return list.size();
        }
    }

    /**
     * ListView adapter for the demand page; rows are recycled through convertView, with their
     * child views cached in a tag-held ViewHolder.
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
            // Row ids are just positions, not demand ids.
            return i;
        }

        @Override
        public View getView(int i, View convertView, ViewGroup viewGroup) {
            ViewHolder viewHolder = null;

            // A null convertView means a new row: it is inflated, its children are looked up once,
            // and the holder is stored in the tag. A recycled row reuses the holder, so every
            // field below must be reset on each call.
            if (convertView == null) {
                convertView = LayoutInflater.from(getActivity()).inflate(R.layout.item_demand, null);

                viewHolder = new ViewHolder();

                viewHolder.layout_item = (RelativeLayout) convertView.findViewById(R.id.layout_item);
                viewHolder.tv_title = (TextView) convertView.findViewById(R.id.tv_title);
                viewHolder.tv_time = (TextView) convertView.findViewById(R.id.tv_time);
                viewHolder.tv_address = (TextView) convertView.findViewById(R.id.tv_address);
                viewHolder.tv_content = (TextView) convertView.findViewById(R.id.tv_content);
                viewHolder.iv_pic = (ImageView) convertView.findViewById(R.id.iv_pic);
                viewHolder.iv_star = (ImageView) convertView.findViewById(R.id.iv_star);

                convertView.setTag(viewHolder);
            } else {
                viewHolder = (ViewHolder) convertView.getTag();
            }
            // The text fields are overwritten for every row, which keeps recycled rows from
            // showing a previous demand's text.
            final DemandBean demandBean = list.get(i);
            viewHolder.tv_title.setText(demandBean.title);
            viewHolder.tv_content.setText(demandBean.content);
            viewHolder.tv_address.setText(demandBean.address);
            // createTime is formatted through timeStampDate with an empty second argument.
            viewHolder.tv_time.setText(timeStampDate(demandBean.createTime, ""));
            // A ct of 0 selects the star_0 drawable and any other value selects star_1. Both
            // branches set an image, so a recycled row never keeps the previous row's star.
            if (demandBean.ct == 0) {
                viewHolder.iv_star.setImageResource(R.mipmap.goods_comment_star_0);
            } else {
                viewHolder.iv_star.setImageResource(R.mipmap.goods_comment_star_1);
            }
            // The same rule as the grids: load a non-empty picture URL, otherwise cancel any
            // pending load and clear the image.
            if (demandBean.pic != null && demandBean.pic.length() > 0) {
                Picasso.with(getActivity()).load(demandBean.pic).into(viewHolder.iv_pic);
            } else {
                Picasso.with(getActivity()).cancelRequest(viewHolder.iv_pic);
                viewHolder.iv_pic.setImageDrawable(null);
            }
            // The listener is re-created on each bind, so it always captures this row's demandBean
            // and not one from an earlier use of the view.
            viewHolder.layout_item.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    Intent intent = new Intent();
                    // The detail screen receives the demand id as a String under the key demandId.
                    intent.putExtra("demandId", String.valueOf(demandBean.id));
                    intent.setClass(getActivity(), DemandDetailsActivity.class);
                    startActivity(intent);
                }
            });
            return convertView;
        }

        /**
         * Caches the row's child views so findViewById runs only when a row is first inflated.
         */
        class ViewHolder {
            RelativeLayout layout_item;
            TextView tv_title, tv_time, tv_address, tv_content;
            ImageView iv_pic, iv_star;
        }
    }

    /**
     * Serves the prebuilt page views. instantiateItem adds the view and returns that same view as
     * the page key, which is why isViewFromObject can compare by identity.
     */
    public class MyPagerAdapter extends PagerAdapter {
        private List<View> viewLists;

        public MyPagerAdapter(List<View> viewLists) {
            this.viewLists = viewLists;
        }

        @Override
        public int getCount() {
            return viewLists.size();
        }

        @Override
        public Object instantiateItem(ViewGroup group, int i) {
            // The view must not already have a parent; with the offscreen limit set to 4, each
            // page is added once and stays in place.
            group.addView(viewLists.get(i));
            return viewLists.get(i);
        }

        @Override
        public void destroyItem(ViewGroup group, int i, Object o) {
            // Removes the same prebuilt view, which instantiateItem can add again later.
            group.removeView(viewLists.get(i));
        }

        @Override
        public boolean isViewFromObject(View view, Object o) {
            return view == o;
        }
    }

    /**
     * 自定义更多
     */
    public void showMoreDialogLayout() {

        // Builds a new popup each time it is called, using the menu layout and this fragment's
        // Activity.
        inflater = (LayoutInflater) getActivity()
                .getSystemService(Context.LAYOUT_INFLATER_SERVICE);

        layout = inflater.inflate(R.layout.dialog_mine_more, null);
        menuWindow = new PopupWindow(layout, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        DisplayMetrics dm = getResources().getDisplayMetrics();
        int screenHeight = dm.heightPixels; // 得到屏幕的高度
        int statusBarHeight = getStatusBarHeight(getActivity()); // 得到statusBar的高度

        // The height is the screen height plus the status bar. For example, a 1920 px screen with
        // a 72 px status bar gives 1992 px, so the translucent background covers the whole window
        // area.
        menuWindow = new PopupWindow(layout, ViewGroup.LayoutParams.MATCH_PARENT, screenHeight + statusBarHeight);
        // From API 21 on, PopupWindow's private mLayoutInScreen flag is set by reflection so the
        // window is laid out against the full screen. If the field is missing or inaccessible, the
        // exception is printed and the popup is still shown without it.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            Field field;
            try {
                field = PopupWindow.class.getDeclaredField("mLayoutInScreen");
                field.setAccessible(true);
                field.set(menuWindow, true);
            } catch (NoSuchFieldException e) {
                e.printStackTrace();
            } catch (IllegalAccessException e) {
                e.printStackTrace();
            }
        }

        // Shown at the bottom of the activity's content view with zero offsets.
        menuWindow.showAtLocation((View) getActivity().findViewById(android.R.id.content), Gravity.BOTTOM, 0, 0);
        // The six cells open, in order, the wallet, orders, shop orders, points, collection and
        // settings screens. Each one requires a login, falls back to clickLogin without one, and
        // dismisses the popup in both cases.
        RelativeLayout layout_cell_0 = (RelativeLayout) layout.findViewById(R.id.layout_cell_0);
        layout_cell_0.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (isLogin) {
                    Intent intent = new Intent();
                    intent.setClass(getActivity(), MyWalletActivity.class);
                    startActivity(intent);
                } else {
                    clickLogin();
                }
                menuWindow.dismiss();
            }
        });
        RelativeLayout layout_cell_1 = (RelativeLayout) layout.findViewById(R.id.layout_cell_1);
        layout_cell_1.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (isLogin) {
                    Intent intent = new Intent();
                    intent.setClass(getActivity(), MyOrderActivity.class);
                    startActivity(intent);
                } else {
                    clickLogin();
                }
                menuWindow.dismiss();

            }
        });
        RelativeLayout layout_cell_2 = (RelativeLayout) layout.findViewById(R.id.layout_cell_2);
        layout_cell_2.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (isLogin) {
                    Intent intent = new Intent();
                    intent.setClass(getActivity(), ShopOrderActivity.class);
                    startActivity(intent);
                } else {
                    clickLogin();
                }
                menuWindow.dismiss();
            }
        });
        RelativeLayout layout_cell_3 = (RelativeLayout) layout.findViewById(R.id.layout_cell_3);
        layout_cell_3.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (isLogin) {
                    Intent intent = new Intent();
                    intent.setClass(getActivity(), PointActivity.class);
                    startActivity(intent);
                } else {
                    clickLogin();
                }
                menuWindow.dismiss();
            }
        });
        RelativeLayout layout_cell_4 = (RelativeLayout) layout.findViewById(R.id.layout_cell_4);
        layout_cell_4.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (isLogin) {
                    Intent intent = new Intent();
                    intent.setClass(getActivity(), MyCollectionActivity.class);
                    startActivity(intent);
                } else {
                    clickLogin();
                }
                menuWindow.dismiss();
            }
        });
        RelativeLayout layout_cell_5 = (RelativeLayout) layout.findViewById(R.id.layout_cell_5);
        layout_cell_5.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (isLogin) {
                    Intent intent = new Intent();
                    intent.setClass(getActivity(), SettingActivity.class);
                    startActivity(intent);
                } else {
                    clickLogin();
                }
                menuWindow.dismiss();
            }
        });
        // layout_bg is the area around the menu content; tapping it closes the popup.
        RelativeLayout layout_bg = (RelativeLayout) layout.findViewById(R.id.layout_bg);
        layout_bg.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                menuWindow.dismiss();
            }
        });
        // 拦截内容区点击，避免触发背景关闭
        LinearLayout layout_content = (LinearLayout) layout.findViewById(R.id.layout_content);
        layout_content.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

            }
        });
    }

    //  获取状态栏高度
    public static int getStatusBarHeight(Context context) {
        // Looks up the platform's status_bar_height dimension by name in the android package and
        // converts it to pixels for the current display.
        int resourceId = context.getResources().getIdentifier("status_bar_height", "dimen", "android");
        return context.getResources().getDimensionPixelSize(resourceId);
    }

    /**
     * Each of the four methods gives titleColor to exactly one underline bar and bgColor to the
     * other three.
     */
    private void seleteCategory0() {
        line_category_0.setBackgroundColor(getResources().getColor(R.color.titleColor));
        line_category_1.setBackgroundColor(getResources().getColor(R.color.bgColor));
        line_category_2.setBackgroundColor(getResources().getColor(R.color.bgColor));
        line_category_3.setBackgroundColor(getResources().getColor(R.color.bgColor));
    }

    private void seleteCategory1() {
        line_category_0.setBackgroundColor(getResources().getColor(R.color.bgColor));
        line_category_1.setBackgroundColor(getResources().getColor(R.color.titleColor));
        line_category_2.setBackgroundColor(getResources().getColor(R.color.bgColor));
        line_category_3.setBackgroundColor(getResources().getColor(R.color.bgColor));
    }

    private void seleteCategory2() {
        line_category_0.setBackgroundColor(getResources().getColor(R.color.bgColor));
        line_category_1.setBackgroundColor(getResources().getColor(R.color.bgColor));
        line_category_2.setBackgroundColor(getResources().getColor(R.color.titleColor));
        line_category_3.setBackgroundColor(getResources().getColor(R.color.bgColor));
    }

    private void seleteCategory3() {
        line_category_0.setBackgroundColor(getResources().getColor(R.color.bgColor));
        line_category_1.setBackgroundColor(getResources().getColor(R.color.bgColor));
        line_category_2.setBackgroundColor(getResources().getColor(R.color.bgColor));
        line_category_3.setBackgroundColor(getResources().getColor(R.color.titleColor));
    }

    @Override
    public void onClick(View v) {
        Intent intent;
        // Taps are dispatched by view id; ids without a case fall through to default and do
        // nothing.
        switch (v.getId()) {
            // The mall opens without a login check, unlike every other entry here.
            case R.id.layout_mall:
                intent = new Intent();
                intent.setClass(getActivity(), MallActivity.class);
                startActivity(intent);
                break;
            case R.id.layout_my_vip:
                if (isLogin) {
                    intent = new Intent();
                    intent.setClass(getActivity(), MyVipActivity.class);
                    startActivity(intent);
                } else {
                    clickLogin();
                }
                break;
            // Tabs only change the pager's page; the underline update and the type change then
            // come from onPageSelected. Tapping the tab of the page already shown leaves both
            // unchanged, because ViewPager reports a selection only when the page changes.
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
            // The fans and follow counters both open MyFriendsActivity.
            case R.id.layout_fans_num:
                if (isLogin) {
                    intent = new Intent();
                    intent.setClass(getActivity(), MyFriendsActivity.class);
                    startActivity(intent);
                } else {
                    clickLogin();
                }
                break;
            case R.id.layout_collection_num:
                if (isLogin) {
                    intent = new Intent();
                    intent.setClass(getActivity(), MyFriendsActivity.class);
                    startActivity(intent);
                } else {
                    clickLogin();
                }
                break;
            // The edit icon and the avatar lead to the same UserInfoActivity, and both need a
            // login.
            case R.id.iv_name_edit:
                if (isLogin) {
                    intent = new Intent();
                    intent.setClass(getActivity(), UserInfoActivity.class);
                    startActivity(intent);
                } else {
                    clickLogin();
                }
                break;
            case R.id.iv_user:
                if (isLogin) {
                    intent = new Intent();
                    intent.setClass(getActivity(), UserInfoActivity.class);
                    startActivity(intent);
                } else {
                    clickLogin();
                }
                break;
            case R.id.iv_top_friend:
                if (isLogin) {
                    intent = new Intent();
                    intent.setClass(getActivity(), MyFriendsActivity.class);
                    startActivity(intent);
                } else {
                    clickLogin();
                }
                break;
            // The popup opens for anyone; its cells check login individually.
            case R.id.iv_top_more:
                showMoreDialogLayout();
                break;

            default:
                break;
        }
    }

}
