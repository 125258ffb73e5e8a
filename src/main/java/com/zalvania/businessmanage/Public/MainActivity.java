/*
 * Hosts the app's bottom-tab screen. Five tab buttons switch one container among fragments that
 * are created on first use, while the publish tab opens a bottom popup instead. Three bottom
 * popups (publish menu, goods details, video comments) share the single popupWindow field.
 * getChildView binds each popup's views, and HTTP callbacks later fill those views from JSON
 * replies shaped as code, message and data. On start the activity reads login state from
 * preferences, connects to Rong IM when logged in, selects the home tab and starts AMap location
 * updates whose fixes are saved to preferences. The back key must be pressed twice within two
 * seconds to finish.
 */
package com.zalvania.businessmanage.Public;

import android.Manifest;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Color;
import android.location.LocationManager;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.provider.Settings;
import android.util.Log;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.BaseAdapter;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;
import androidx.fragment.app.FragmentActivity;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;

import com.amap.api.location.AMapLocation;
import com.amap.api.location.AMapLocationClient;
import com.amap.api.location.AMapLocationClientOption;
import com.amap.api.location.AMapLocationListener;
import com.google.gson.Gson;
import com.zalvania.businessmanage.Demand.DemandFragment;
import com.zalvania.businessmanage.Home.Bean.GoodsDetailsBean;
import com.zalvania.businessmanage.Home.Bean.VideoCommentBean;
import com.zalvania.businessmanage.Home.ConfirmOrderActivity;
import com.zalvania.businessmanage.Home.GoodsCommentActivity;
import com.zalvania.businessmanage.Home.HomeFragment;
import com.zalvania.businessmanage.Message.MessageFragment;
import com.zalvania.businessmanage.Mine.Bean.UserInfoBean;
import com.zalvania.businessmanage.Mine.MineFragment;
import com.zalvania.businessmanage.Publish.PublishDemandActivity;
import com.zalvania.businessmanage.Publish.PublishFragment;
import com.zalvania.businessmanage.Publish.PublishOpusActivity;
import com.zalvania.businessmanage.Publish.PublishServiceActivity;
import com.zalvania.businessmanage.R;
import com.zalvania.businessmanage.Utils.CommonPopupWindow;
import com.zalvania.businessmanage.Utils.CommonUtil;
import com.zalvania.businessmanage.Utils.LTRoundImageView;
import com.zalvania.businessmanage.Utils.OkHttpUtils;
import com.zalvania.businessmanage.Utils.SharedPreferencesUtil;
import com.squareup.picasso.Picasso;

import io.rong.imkit.RongIM;
import io.rong.imlib.RongIMClient;
import io.rong.imlib.model.UserInfo;

import java.io.IOException;
import java.text.DecimalFormat;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.List;

import okhttp3.Request;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Serves as the click listener for the tabs and popup rows, as the ViewInterface passed to each
 * popup builder, and as the AMap location listener, so all of those callbacks land in this one
 * object.
 */
public class MainActivity extends FragmentActivity implements View.OnClickListener, CommonPopupWindow.ViewInterface, AMapLocationListener {
    /**
     * Request code for the coarse location permission prompt; onRequestPermissionsResult matches
     * it to tell that prompt's answer apart from others.
     */
    private static final int LOCATION_CODE = 1;
    /**
     * Index of the tab shown last. It starts at -1 so the first tab click always differs from
     * index and builds a fragment transaction.
     */
    private int currentTabIndex = -1;
    private RelativeLayout layout_tab_home;
    private LinearLayout layout_comment;
    private ImageView iv_banner;
    private TextView tv_tab_home, tv_tab_friend, tv_tab_message, tv_tab_mine;
    private TextView tv_price, tv_title, tv_discount, tv_comment_user, tv_comment_title, tv_comment_time;
    private ListView commentListView;
    private VideoCommentListViewAdapt commentListViewAdapt;
    /**
     * Assigned in quanxian and read again in onActivityResult, so quanxian must run before the
     * settings screen can return.
     */
    private LocationManager lm;// 定位管理
    private AMapLocationClient aMapLocationClient;

    private HomeFragment homeFragment;
    private DemandFragment demandFragment;
    private PublishFragment publishFragment;
    private MessageFragment messageFragment;
    private MineFragment mineFragment;

    /**
     * Support fragment manager, taken in onCreate before the first tab click needs it for
     * transactions.
     */
    private FragmentManager manager;
    /**
     * Target tab set by onClick just before changeTabStatus: 0 home, 1 demand, 2 message, 4 mine.
     * The publish tab leaves it unchanged, so opening the publish popup keeps the current
     * fragment.
     */
    private int index;

    /**
     * One reference shared by all three popups. Each open builds a new window into it, and the
     * isShowing check stops a second popup from opening while any popup is visible.
     */
    private CommonPopupWindow popupWindow;// 弹窗

    /**
     * Filled by the goods detail reply and read only by setUpGoodsDetailsDatas.
     */
    private GoodsDetailsBean goodsDetailsBean;
    /**
     * Replaced on each comment list load. A row's position in this list is the index that a like
     * request later updates.
     */
    private List<VideoCommentBean> commentBeans;
    public SharedPreferencesUtil preferencesUtil;
    /**
     * Read once in onCreate; gates publishing and buying.
     */
    public boolean isLogin;
    /**
     * Read once in onCreate and sent with every HTTP request made here.
     */
    public String token;
    /**
     * True only during the two seconds after a first back press.
     */
    private boolean isExit;
    /**
     * Goods id of the goods or comment popup opened last; used by the buy, more-comments and
     * send-comment handlers.
     */
    private String goodsId;
    //定位需要的组件
    private AMapLocationClientOption mLocationOption = null;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // The steps below run in order: preferences first, because later steps read login state
        // and token.
        super.onCreate(savedInstanceState);
        manager = getSupportFragmentManager();
        preferencesUtil = new SharedPreferencesUtil(this);
        isLogin = preferencesUtil.getBoolean("userInfoFile","isLogin",false);
        token = preferencesUtil.getString("userInfoFile","token","");
        // IM login is attempted only when the saved state says logged in, using the IM token saved
        // under im_token.
        if (isLogin){
            String im_token = preferencesUtil.getString("userInfoFile","im_token","");
            loginIM(im_token);//登录
        }
        // Starts with a white status bar; the home tab click below then switches it to black.
        clickWhiteColor();//设置状态栏颜色
        setUpViews();
        // performClick runs onClick for the home tab, which creates HomeFragment. changeTabStatus
        // dereferences homeFragment on every later tab click, so this must run after setUpViews
        // and before any other tab click.
        layout_tab_home.performClick();
        quanxian();
    }

    /**
     * Checks only the GPS provider. If GPS is off it opens the system location settings with
     * request code 1315. If GPS is on, it starts locating when coarse location permission is
     * already held, or else asks for it and continues in onRequestPermissionsResult.
     */
    public void quanxian(){
        lm = (LocationManager) getSystemService(LOCATION_SERVICE);
        boolean ok = lm.isProviderEnabled(LocationManager.GPS_PROVIDER);
        if (ok) {//开了定位服务
            if (ContextCompat.checkSelfPermission(MainActivity.this,
                    Manifest.permission.ACCESS_COARSE_LOCATION)
            ==PackageManager.PERMISSION_GRANTED){
                location();
            }else{
                Log.e("BRG", "没有权限");
                ActivityCompat.requestPermissions(MainActivity.this, new String[]{
                    Manifest.permission.ACCESS_COARSE_LOCATION
                },LOCATION_CODE);
            }
        }else{
            Log.e("BRG", "系统检测到未开启GPS定位服务");
            Toast.makeText(this, "系统检测到未开启GPS定位服务", Toast.LENGTH_SHORT).show();
            Intent intent = new Intent();
            intent.setAction(Settings.ACTION_LOCATION_SOURCE_SETTINGS);
            startActivityForResult(intent, 1315);

        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions,  int[] grantResults) {
        // Only one permission is requested with LOCATION_CODE, so the first grant result alone
        // decides. An empty result array counts as denied.
        if (requestCode==  LOCATION_CODE){
            if (grantResults.length > 0
                    && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                location();
            } else {
                Toast.makeText(this, "定位权限被禁止，相关地图功能无法使用！", Toast.LENGTH_LONG).show();
            }
        }
        // Other request codes fall through to the framework's default handling.
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
    }

    //从定位服务设置返回，已开启时继续定位
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Runs quanxian again only when the user comes back from settings with GPS now on. If GPS
        // is still off nothing happens, so the settings screen is not reopened in a loop.
        if (requestCode == 1315 && lm.isProviderEnabled(LocationManager.GPS_PROVIDER)) {
            quanxian();
        }
    }

    /**
     * Builds a fresh client on each call and registers this activity as its listener. With a 10000
     * ms interval the client keeps reporting about every ten seconds after startLocation, and each
     * report arrives in onLocationChanged.
     */
    private void location(){
        aMapLocationClient = new AMapLocationClient(getApplicationContext());
        //设置定位监听
        aMapLocationClient.setLocationListener(this);
        //设置定位参数
        mLocationOption = new AMapLocationClientOption();
        // 设置定位模式为低功耗模式
        mLocationOption.setLocationMode(AMapLocationClientOption.AMapLocationMode.Battery_Saving);
        //需要返回地址信息
        mLocationOption.setNeedAddress(true);
        //不允许模拟位置
        mLocationOption.setMockEnable(false);
        // 设置定位间隔,单位毫秒
        mLocationOption.setInterval(10000);
        //给定位客户端对象设置定位参数
        aMapLocationClient.setLocationOption(mLocationOption);
        aMapLocationClient.startLocation();//启动定位
    }

    //定位成功后回调函数
    @Override
    public void onLocationChanged(AMapLocation amapLocation) {
        Log.i("i","ssss"+amapLocation.getErrorCode()+amapLocation.getErrorInfo());
        //定位回调监听
        if(amapLocation != null) {
            // In AMap an error code of 0 means a successful fix; reports with any other code are
            // ignored here.
            if (amapLocation.getErrorCode() == 0) {
                //定位成功回调信息，设置相关消息
                amapLocation.getLocationType();//获取当前定位结果来源
                amapLocation.getLatitude();//获取纬度
                amapLocation.getLongitude();//获取经度
                amapLocation.getAccuracy();//获取精度信息
                /*逆地理信息*/
                amapLocation.getAddress();//地址
                amapLocation.getCountry();//国家信息
                amapLocation.getProvince();//省信息
                amapLocation.getCity();//城市信息

                Log.i("i","ssss"+String.valueOf(amapLocation.getLatitude()));
                Log.i("i","ssss"+String.valueOf(amapLocation.getLongitude()));
                Log.i("i","ssss"+amapLocation.getAoiName());//获取当前定位点的AOI信息
                Log.i("i","ssss"+amapLocation.getPoiName());//获取当前定位点的POI名称
                if(String.valueOf(amapLocation.getLatitude()).length()>0){
                    amapLocation.getLatitude();
                    amapLocation.getLongitude();
                    Log.i("i",amapLocation.getCity()+"+++++++");
                    Log.i("i","cityssss"+amapLocation.getCity());
                    // Stores latitude and longitude as decimal strings under AddreSSLa and
                    // AddreSSLo in userInfoFile, overwriting them on each fix; for example 30.25
                    // is stored as "30.25".
                    preferencesUtil.putString("userInfoFile", "AddreSSLa", String.valueOf(amapLocation.getLatitude()));
                    preferencesUtil.putString("userInfoFile", "AddreSSLo", String.valueOf(amapLocation.getLongitude()));
                }else{
                    Log.i("i","未上传位置");
                    preferencesUtil.putString("userInfoFile", "AddreSSLa", "");
                    preferencesUtil.putString("userInfoFile", "AddreSSLo", "");
                }

            }
        }
    }

    /**
     * Connects to Rong IM with the saved IM token. Only a successful connection calls
     * loadUserInfoDatas, so the IM user cache is refreshed only after the connection is up. A
     * failed connection is only logged.
     */
    private void loginIM(String imToken) {
        RongIM.connect(imToken, new RongIMClient.ConnectCallback() {
            @Override
            public void onSuccess(String s) {//连接成功
                Log.i("i","聊天成功--"+s);
                loadUserInfoDatas();
            }

            @Override
            public void onError(RongIMClient.ConnectionErrorCode connectionErrorCode) {//连接失败
                Log.i("i","聊天失败--"+connectionErrorCode);
                connectionErrorCode.equals(RongIMClient.ConnectionErrorCode.RC_CONN_TOKEN_INCORRECT);
            }

            @Override
            public void onDatabaseOpened(RongIMClient.DatabaseOpenStatus databaseOpenStatus) {
            }
        });
    }

    /**
     * Fetches the logged-in user's profile with the saved token. On code 1 it puts the user's id,
     * nickname and avatar URL into the IM user-info cache; any other code shows the server's
     * message. Network errors are ignored.
     */
    private void loadUserInfoDatas(){
        String url = "http://api.example:8285/rest/user/detail";
        Log.i("i","----"+url);
        OkHttpUtils.getInstance(this).asyncGet(url, token, new OkHttpUtils.HttpCallBack() {
            @Override
            public void onSuccess(Request request, String s) {
                Log.i("个人信息+++++++++++++++++",s);
                try{
                    JSONObject jsonObject = new JSONObject(s);
                    int code = jsonObject.optInt("code");
                    String message = jsonObject.optString("message");
                    if (code==1){
                        JSONObject objData = jsonObject.optJSONObject("data");
                        Gson gson = new Gson();
                        // data is parsed as a UserInfoBean with Gson; this relies on the reply
                        // carrying a data object when code is 1.
                        UserInfoBean bean = gson.fromJson(objData.toString(),UserInfoBean.class);
                        // The numeric id is turned into a string because the IM UserInfo takes a
                        // string id; the avatar URL is parsed into a Uri.
                        UserInfo currentUserInfo = new UserInfo(String.valueOf(bean.id), bean.nickName, Uri.parse(bean.headImageUrl));
                        RongIM.getInstance().refreshUserInfoCache(currentUserInfo);
                    }else
                        Toast.makeText(MainActivity.this,message,Toast.LENGTH_SHORT).show();
                }catch (JSONException e){
                    e.printStackTrace();
                }
            }

            @Override
            public void onError(Request request, IOException e) {

            }
        });
    }

    /**
     * Must run before any tab click. It sets the layout, registers this activity on all five tab
     * buttons, and binds the four tab labels that changeTabStatus recolors; the publish tab has no
     * label field.
     */
    private void setUpViews() {
        setContentView(R.layout.activity_main);
        layout_tab_home = (RelativeLayout) findViewById(R.id.layout_tab_home);
        layout_tab_home.setOnClickListener(this);
        ((RelativeLayout) findViewById(R.id.layout_tab_friend)).setOnClickListener(this);
        ((RelativeLayout) findViewById(R.id.layout_tab_publish)).setOnClickListener(this);
        ((RelativeLayout) findViewById(R.id.layout_tab_message)).setOnClickListener(this);
        ((RelativeLayout) findViewById(R.id.layout_tab_mine)).setOnClickListener(this);

        tv_tab_friend = (TextView) findViewById(R.id.tv_tab_friend);
        tv_tab_home = (TextView) findViewById(R.id.tv_tab_home);
        tv_tab_message = (TextView) findViewById(R.id.tv_tab_message);
        tv_tab_mine = (TextView) findViewById(R.id.tv_tab_mine);
    }

    /**
     * 监听返回按钮
     */
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Handles only the back key; every other key goes to the default handling.
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            if (isExit) {
                finish();
            } else {
                Toast.makeText(this, "再按一次退出", Toast.LENGTH_SHORT).show();
                isExit = true;
                // Clears the flag after 2000 ms. For example, a first press at 0 ms shows the
                // toast, a second press at 1500 ms finishes the activity, and a second press at
                // 2500 ms counts as a new first press.
                new Handler().postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        isExit = false;
                    }
                }, 2000);
            }
            // Consumes back in both branches, so the default back handling never runs; only the
            // explicit finish ends the activity.
            return true;
        }
        return super.onKeyDown(keyCode, event);
    }

    /**
     * 改变tab状态
     */
    private void changeTabStatus(int viewId) {
        // Rebuilds fragments only when the requested index differs from the one shown, so tapping
        // the current tab changes nothing in the container. One transaction hides every fragment
        // made so far, then shows the chosen one, or creates and adds it on first use, and
        // recolors the chosen tab label white and the others contentColor. After that, whether or
        // not the tab changed, home video is started for index 0 and stopped otherwise, with
        // homeShow kept in step.
        FragmentTransaction transaction = null;
        if (currentTabIndex != this.index) {
            transaction = manager.beginTransaction();
            hideFragments(transaction);
            // Records the new index before the branches, so a repeat click on the same tab skips
            // this block.
            currentTabIndex = this.index;
            if (viewId == R.id.layout_tab_home) {
                tv_tab_home.setTextColor(getResources().getColor(R.color.whiteColor));
                if (homeFragment != null) {
                    transaction.show(homeFragment);
                } else {
                    homeFragment = new HomeFragment();
                    transaction.add(R.id.fragment_container, homeFragment);
                }
            } else {
                tv_tab_home.setTextColor(getResources().getColor(R.color.contentColor));
            }
            if (viewId == R.id.layout_tab_friend) {
                if (demandFragment != null) {
                    transaction.show(demandFragment);
                } else {
                    demandFragment = new DemandFragment();
                    transaction.add(R.id.fragment_container, demandFragment);
                }
                tv_tab_friend.setTextColor(getResources().getColor(R.color.whiteColor));
            } else {
                tv_tab_friend.setTextColor(getResources().getColor(R.color.contentColor));
            }
            if (viewId == R.id.layout_tab_publish) {
                if (publishFragment != null) {
                    transaction.show(publishFragment);
                } else {
                    publishFragment = new PublishFragment();
                    transaction.add(R.id.fragment_container, publishFragment);
                }
            }
            if (viewId == R.id.layout_tab_message) {
                tv_tab_message.setTextColor(getResources().getColor(R.color.whiteColor));
                if (messageFragment != null) {
                    transaction.show(messageFragment);
                } else {
                    messageFragment = new MessageFragment();
                    transaction.add(R.id.fragment_container, messageFragment);
                }
            } else {
                tv_tab_message.setTextColor(getResources().getColor(R.color.contentColor));
            }
            if (viewId == R.id.layout_tab_mine) {
                tv_tab_mine.setTextColor(getResources().getColor(R.color.whiteColor));
                if (mineFragment != null) {
                    transaction.show(mineFragment);
                } else {
                    mineFragment = new MineFragment();
                    transaction.add(R.id.fragment_container, mineFragment);
                }
            } else {
                tv_tab_mine.setTextColor(getResources().getColor(R.color.contentColor));
            }
            // Commits the hide, show and add steps together, so only the chosen fragment stays
            // visible in fragment_container.
            transaction.commit();
        }
        // homeFragment is never null here, because onCreate's home click created it before any
        // other tab could be chosen.
        if (this.index == 0) {
            homeFragment.showVideo();
            homeFragment.homeShow = true;
        } else {
            homeFragment.stopVideo();
            homeFragment.homeShow = false;
        }
    }

    /**
     * Hides only the fragments created so far; a null one was never added, so there is nothing to
     * hide.
     */
    private void hideFragments(FragmentTransaction transaction) {
        if (homeFragment != null)
            transaction.hide(homeFragment);
        if (demandFragment != null)
            transaction.hide(demandFragment);
        if (publishFragment != null)
            transaction.hide(publishFragment);
        if (messageFragment != null)
            transaction.hide(messageFragment);
        if (mineFragment != null)
            transaction.hide(mineFragment);
    }

    /**
     * 添加评论
     */
    private void loadAddVideoCommentDatas(final String content, final String goodsId) {
        // Posts the comment text and goodsId as JSON with the token. Code 1 reloads the comment
        // list for the same goods, so the new comment appears. Code 401 sends the user to login
        // and clears the saved login. Any other code shows the server message. Network failures
        // are ignored.
        String url = "http://api.example:8285/rest/goods/comment";
        //请求参数
        JSONObject jsonObject = new JSONObject();
        try {
            jsonObject.put("content",content);
            jsonObject.put("goodsId",goodsId);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        OkHttpUtils.getInstance(this).asyncPost(url, jsonObject,token, new OkHttpUtils.HttpCallBack() {
            @Override
            public void onSuccess(Request request, String s) {
                Log.i("提交评论+++++++++++++++++",s);
                try {
                    JSONObject jsonObject = new JSONObject(s);
                    int code = jsonObject.optInt("code");
                    String message = jsonObject.optString("message");
                    if (code==1){
                        // Passes the goodsId captured when the comment was sent, not the current
                        // field, so the list reloads for the goods that was commented on.
                        MainActivity.this.loadVideoCommentListDatas(goodsId);
                    }else if (code==401){
                        clickLogin();
                    }else{
                        Toast.makeText(MainActivity.this,message, Toast.LENGTH_SHORT).show();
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
     * 视频评论
     */
    private void loadVideoCommentListDatas(String goodsId) {
        // goodsId is appended to the query as it is. On code 1 the reply's data array becomes a
        // new commentBeans list, one Gson bean per element, and the list view gets a fresh adapter
        // over that list. commentListView must already be bound by the comment popup's
        // getChildView.
        String url = "http://api.example:8285/rest/goods/ordinaryComments?id="+goodsId;
        Log.i("i","url:"+url);
        OkHttpUtils.getInstance(this).asyncGet(url,token, new OkHttpUtils.HttpCallBack() {
            @Override
            public void onSuccess(Request request, String s) {
                Log.i("评论+++++++++++++++++",s);
                try {
                    JSONObject jsonObject = new JSONObject(s);
                    int code = jsonObject.optInt("code");
                    String message = jsonObject.optString("message");
                    if (code==1){
                        JSONArray arrData = jsonObject.optJSONArray("data");
                        Gson gson = new Gson();
                        commentBeans = new ArrayList<>();
                        for (int i = 0;i<arrData.length();i++){
                            JSONObject objData = arrData.optJSONObject(i);
                            VideoCommentBean bean = gson.fromJson(objData.toString(), VideoCommentBean.class);
                            commentBeans.add(bean);
                        }
                        commentListViewAdapt = new VideoCommentListViewAdapt(commentBeans);
                        commentListView.setAdapter(commentListViewAdapt);
                        commentListViewAdapt.notifyDataSetChanged();
                    }else{
                        Toast.makeText(MainActivity.this,message, Toast.LENGTH_SHORT).show();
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
     * 产品详情
     */
    private void loadGoodsDetailsDatas(String goodsId) {
        // Loads one goods record by id and, on code 1, stores it and fills the goods popup; the
        // popup's views must already be bound by getChildView for that layout.
        String url = "http://api.example:8285/rest/goods/detail?id="+goodsId;
        OkHttpUtils.getInstance(this).asyncGet(url,token, new OkHttpUtils.HttpCallBack() {
            @Override
            public void onSuccess(Request request, String s) {
                Log.i("+++++++++++++++++",s);
                try {
                    JSONObject jsonObject = new JSONObject(s);
                    int code = jsonObject.optInt("code");
                    String message = jsonObject.optString("message");
                    if (code==1){
                        JSONObject objData = jsonObject.optJSONObject("data");
                        Gson gson = new Gson();
                        goodsDetailsBean = gson.fromJson(objData.toString(),GoodsDetailsBean.class);
                        setUpGoodsDetailsDatas();
                    }else{
                        Toast.makeText(MainActivity.this,message,Toast.LENGTH_SHORT).show();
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

    private void setUpGoodsDetailsDatas() {
        tv_title.setText(goodsDetailsBean.goodsName);
        // The pattern keeps exactly two decimals and at least one integer digit: 12.5 becomes
        // "12.50", 0.5 becomes "0.50", and 1234.567 becomes "1234.57".
        DecimalFormat format = new DecimalFormat("#####0.00");
        String price = format.format(goodsDetailsBean.price);
        tv_price.setText("¥"+price);

        // Only the first price tier is shown, as a minimum quantity and its discount.
        if (goodsDetailsBean.products.size()>0){
            GoodsDetailsBean.Products products = goodsDetailsBean.products.get(0);
            // rate is divided by ten for the display: a rate of 85 gives 8.5, shown as 8.5折 above
            // min items.
            double discount = products.rate/10.00;
            tv_discount.setText("数量大于"+products.min+"时折扣为"+String.valueOf(discount)+"折");
        }

        // Shows only the first comment as a preview, and hides the whole comment block when the
        // goods has none.
        if(goodsDetailsBean.comments.size()>0){
            layout_comment.setVisibility(View.VISIBLE);
            GoodsDetailsBean.Comments comments = goodsDetailsBean.comments.get(0);
            tv_comment_time.setText(timeStampDate(comments.createTime,""));
            tv_comment_title.setText(comments.content);
            tv_comment_user.setText(comments.nickName);
        }else{
            layout_comment.setVisibility(View.GONE);
        }

        // The first storage entry's URL is loaded into the banner; with no entries the banner
        // keeps whatever image it held.
        if (goodsDetailsBean.storages.size()>0){
            GoodsDetailsBean.Storages goods_0 = goodsDetailsBean.storages.get(0);
            Picasso.with(this).load(goods_0.url).into(iv_banner);
        }
    }

    /**
     * 弹窗：发布
     */
    private void clickPublishPopView() {
        // Returns at once while any popup is visible. Otherwise it inflates the layout once only
        // to measure its wrapped height, builds a full-width popup of that height that dims the
        // rest of the screen to 0.7, and shows it from the bottom of the content view. This
        // activity is passed as the builder's ViewInterface, and getChildView binds the rows.
        if (popupWindow!=null && popupWindow.isShowing())return;
        View upView = LayoutInflater.from(this).inflate(R.layout.popup_publish, null);
        //测量View的宽高
        CommonUtil.measureWidthAndHeight(upView);
        popupWindow = new CommonPopupWindow.Builder(this)
                .setView(R.layout.popup_publish)
                .setWidthAndHeight(ViewGroup.LayoutParams.MATCH_PARENT, upView.getMeasuredHeight())
                .setBackGroundLevel(0.7f)
                .setAnimationStyle(R.style.AnimUp)
                .setViewOnclickListener(this)
                .create();
        popupWindow.showAtLocation((View) findViewById(android.R.id.content),Gravity.BOTTOM, 0, 0);
    }

    /**
     * 弹窗：产品详情
     */
    public void clickHomeGoodsPopView(String goodsId) {

        // The id is saved and the detail request starts before the open check, so both happen even
        // when a popup is already showing.
        this.goodsId = goodsId;
        loadGoodsDetailsDatas(goodsId);

        if (popupWindow!=null && popupWindow.isShowing())return;
        View upView = LayoutInflater.from(this).inflate(R.layout.popup_home_goods, null);
        //测量View的宽高
        CommonUtil.measureWidthAndHeight(upView);
        popupWindow = new CommonPopupWindow.Builder(this)
                .setView(R.layout.popup_home_goods)
                .setWidthAndHeight(ViewGroup.LayoutParams.MATCH_PARENT, upView.getMeasuredHeight())
                .setBackGroundLevel(0.7f)
                .setAnimationStyle(R.style.AnimUp)
                .setViewOnclickListener(this)
                .create();
        popupWindow.showAtLocation((View) findViewById(android.R.id.content),Gravity.BOTTOM, 0, 0);
    }

    /**
     * 弹窗：视频评论
     */
    public void clickCommentPopView(String goodsId) {

        // As in the goods popup, the id and the comment list load are updated before the open
        // check.
        this.goodsId = goodsId;
        loadVideoCommentListDatas(this.goodsId);

        if (popupWindow!=null && popupWindow.isShowing())return;
        View upView = LayoutInflater.from(this).inflate(R.layout.popup_video_comment, null);
        //测量View的宽高
        CommonUtil.measureWidthAndHeight(upView);
        popupWindow = new CommonPopupWindow.Builder(this)
                .setView(R.layout.popup_video_comment)
                .setWidthAndHeight(ViewGroup.LayoutParams.MATCH_PARENT, upView.getMeasuredHeight())
                .setBackGroundLevel(0.7f)
                .setAnimationStyle(R.style.AnimUp)
                .setViewOnclickListener(this)
                .create();
        popupWindow.showAtLocation((View) findViewById(android.R.id.content),Gravity.BOTTOM, 0, 0);
    }

    @Override
    public void getChildView(View view, int layoutResId) {
        // Binds the views of the popup being built, chosen by its layout id. The fields assigned
        // here (the goods text views, banner, comment block and commentListView) are the targets
        // that the HTTP callbacks write to later.
        switch (layoutResId){
            case R.layout.popup_publish:
                ImageView iv_close = (ImageView) view.findViewById(R.id.iv_close);
                iv_close.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        if (popupWindow!=null)
                            popupWindow.dismiss();
                    }
                });

                ((RelativeLayout)view.findViewById(R.id.layout_cell_0)).setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        // Each publish row opens its editor screen only when logged in and
                        // otherwise goes to login; the popup closes in both cases.
                        if (isLogin){
                            Intent intent = new Intent();
                            intent.setClass(MainActivity.this,PublishOpusActivity.class);
                            startActivity(intent);
                        }else{
                            clickLogin();
                        }
                        if (popupWindow!=null)
                            popupWindow.dismiss();
                    }
                });

                ((RelativeLayout)view.findViewById(R.id.layout_cell_1)).setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        if (isLogin){
                            Intent intent = new Intent();
                            intent.setClass(MainActivity.this,PublishServiceActivity.class);
                            startActivity(intent);
                        }else{
                            clickLogin();
                        }
                        if (popupWindow!=null)
                            popupWindow.dismiss();
                    }
                });

                ((RelativeLayout)view.findViewById(R.id.layout_cell_2)).setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        if (isLogin){
                            Intent intent = new Intent();
                            intent.setClass(MainActivity.this,PublishDemandActivity.class);
                            startActivity(intent);
                        }else{
                            clickLogin();
                        }
                        if (popupWindow!=null)
                            popupWindow.dismiss();
                    }
                });

                break;
            case R.layout.popup_home_goods:

                // These fields are overwritten each time a goods popup is built, so
                // setUpGoodsDetailsDatas always writes into the newest goods popup.
                tv_price = (TextView) view.findViewById(R.id.tv_price);
                tv_title = (TextView) view.findViewById(R.id.tv_title);
                tv_discount = (TextView) view.findViewById(R.id.tv_discount);
                iv_banner = (ImageView) view.findViewById(R.id.iv_banner);
                tv_comment_user = (TextView) view.findViewById(R.id.tv_comment_user);
                tv_comment_title = (TextView) view.findViewById(R.id.tv_comment_title);
                tv_comment_time = (TextView) view.findViewById(R.id.tv_comment_time);
                layout_comment = (LinearLayout) view.findViewById(R.id.layout_comment);

                RelativeLayout layout_bottom_collection = (RelativeLayout) view.findViewById(R.id.layout_bottom_collection);
                layout_bottom_collection.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {

                    }
                });

                RelativeLayout layout_bottom_shop = (RelativeLayout) view.findViewById(R.id.layout_bottom_shop);
                layout_bottom_collection.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {

                    }
                });

                RelativeLayout layout_buy = (RelativeLayout) view.findViewById(R.id.layout_buy);
                layout_buy.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        // Buying requires login; the goods id goes to the order screen as the
                        // goodsId extra.
                        if (isLogin){
                            Intent intent = new Intent();
                            intent.setClass(MainActivity.this,ConfirmOrderActivity.class);
                            intent.putExtra("goodsId",goodsId);
                            startActivity(intent);
                        }else{
                            clickLogin();
                        }
                        if (popupWindow!=null)
                            popupWindow.dismiss();
                    }
                });

                // The full comment list opens without a login check and receives the same goodsId
                // extra.
                TextView tv_comment_more = (TextView) view.findViewById(R.id.tv_comment_more);
                tv_comment_more.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        Intent intent = new Intent();
                        intent.setClass(MainActivity.this,GoodsCommentActivity.class);
                        intent.putExtra("goodsId",goodsId);
                        startActivity(intent);
                        if (popupWindow!=null)
                            popupWindow.dismiss();
                    }
                });

                break;
            case R.layout.popup_video_comment:

                // Binds the list that loadVideoCommentListDatas fills when its reply arrives.
                commentListView = (ListView) view.findViewById(R.id.list_view);

                EditText et_comment = (EditText) view.findViewById(R.id.et_comment);
                et_comment.setOnEditorActionListener(new TextView.OnEditorActionListener() {
                    @Override
                    public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                        boolean handled = false;
                        // Only the keyboard's send action is handled. Returning true consumes it,
                        // and any other action is left to the default behaviour.
                        if (actionId == EditorInfo.IME_ACTION_SEND) {
                            hideKeyboard(et_comment);
                            String text = String.valueOf(et_comment.getText());
                            // The field is cleared before the request starts. Empty input sends
                            // nothing and shows a prompt instead.
                            if (text.length()>0){
                                et_comment.setText("");
                                loadAddVideoCommentDatas(text, goodsId);
                            }else{
                                Toast.makeText(MainActivity.this,"请输入内容",Toast.LENGTH_SHORT).show();
                            }
                            handled = true;
                        }
                        return handled;
                    }
                });

                RelativeLayout layout_close = (RelativeLayout) view.findViewById(R.id.layout_close);
                layout_close.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        if (popupWindow!=null)
                            popupWindow.dismiss();
                    }
                });

                break;
        }
    }

    /**
     * Hides the soft keyboard using the window token of the given view, so the view must be
     * attached to a window.
     */
    public void hideKeyboard(View v) {
        InputMethodManager imm = (InputMethodManager)v.getContext().getSystemService(Context.INPUT_METHOD_SERVICE);
        imm.hideSoftInputFromWindow(v.getWindowToken(), 0);
    }

    /**
     * Opens the login screen and clears the saved isLogin and token. The in-memory isLogin and
     * token fields of this activity keep their values until it is created again.
     */
    public void clickLogin() {
        Intent intent = new Intent();
        intent.setClass(MainActivity.this, LoginActivity.class);
        startActivity(intent);

        preferencesUtil.putBoolean("userInfoFile", "isLogin",false);
        preferencesUtil.putString("userInfoFile", "token","");
    }

    @Override
    public void onClick(View view) {
        // Each tab sets index, switches the fragment and then sets its own status bar style: black
        // for home, white for demand and message, transparent for mine. Publish only opens its
        // popup.
        switch (view.getId()){
            case R.id.layout_tab_friend:
                index = 1;
                changeTabStatus(view.getId());
                clickWhiteColor();
                break;
            case R.id.layout_tab_home:
                index = 0;
                changeTabStatus(view.getId());
                clickBlackColor();
                break;
            case R.id.layout_tab_message:
                index = 2;
                changeTabStatus(view.getId());
                clickWhiteColor();
                break;
            case R.id.layout_tab_mine:
                index = 4;
                changeTabStatus(view.getId());
                setTranslucentStatus();
                break;
            case R.id.layout_tab_publish:
                clickPublishPopView();
                break;
        }
    }

    /**
     * setStatusBarColor first adds the light-status flag. Then SYSTEM_UI_FLAG_VISIBLE, which is 0,
     * replaces every flag, leaving light icons on a black bar.
     */
    public void clickBlackColor() {
        setStatusBarColor(getWindow(),getResources().getColor(R.color.blackColor),true);
        getWindow().getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_VISIBLE);
    }

    /**
     * Replaces all system UI flags with only the light-status flag: dark icons on a white bar.
     * This also clears the full-screen layout flag that the mine tab sets.
     */
    private void clickWhiteColor() {
        setStatusBarColor(getWindow(),getResources().getColor(R.color.whiteColor),true);
        getWindow().getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR);
    }

    /**
     * Sets the bar color from API 21 and the icon style from API 23. dark true ORs in the
     * light-status flag; dark false XORs it, which toggles the flag, so a set flag is cleared and
     * an unset flag becomes set.
     */
    public static void setStatusBarColor(Window window, int statusColor,boolean dark) {
        //android6.0以后可以对状态栏文字颜色和图标进行修改
        if (android.os.Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            window.setStatusBarColor(statusColor);
        }
        if (android.os.Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            int vis = window.getDecorView().getSystemUiVisibility();
            if (dark){
                window.getDecorView().setSystemUiVisibility(vis | View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR);
            }else{
                window.getDecorView().setSystemUiVisibility(vis ^ View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR);
            }
        }
    }

    /**
     * From API 21 the content is laid out under a transparent status bar with dark icons, after
     * clearing the translucent flag so the color applies. On API 19 and 20 only the translucent
     * flag is added.
     */
    public void setTranslucentStatus() {
        //5.0以上系统设置透明状态栏
        if (Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.LOLLIPOP) {
            Window window = getWindow();
            window.clearFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
            //内容延伸到状态栏下，状态栏使用深色文字
            window.getDecorView().setSystemUiVisibility(
                    View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN
                            | View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR);
            window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
            window.setStatusBarColor(Color.TRANSPARENT);
        }else if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
            //5.0以下系统状态栏设置透明
            getWindow().addFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
        }
    }


    /**
     * Shows the list it was built with. loadVideoCommentListDatas passes commentBeans itself, so
     * like toggles made on commentBeans appear after notifyDataSetChanged.
     */
    class VideoCommentListViewAdapt extends BaseAdapter{
        List<VideoCommentBean>list;
        public VideoCommentListViewAdapt(List<VideoCommentBean> list){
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
            // The row position doubles as the item id.
            return i;
        }

        @Override
        public View getView(final int i, View view, ViewGroup viewGroup) {
            ViewHolder viewHolder =null;
            // A new row is inflated only when no recycled view is offered; recycled rows reuse the
            // holder stored in their tag.
            if (view==null){
                view = View.inflate(MainActivity.this, R.layout.item_pop_video_comment,null);
                viewHolder = new ViewHolder();
                viewHolder.tv_time = (TextView) view.findViewById(R.id.tv_time);
                viewHolder.tv_like_num = (TextView) view.findViewById(R.id.tv_like_num);
                viewHolder.tv_comment = (TextView) view.findViewById(R.id.tv_comment);
                viewHolder.tv_user = (TextView) view.findViewById(R.id.tv_user);
                viewHolder.iv_like = (ImageView) view.findViewById(R.id.iv_like);
                viewHolder.iv_user = (LTRoundImageView) view.findViewById(R.id.iv_user);
                viewHolder.layout_like = (RelativeLayout) view.findViewById(R.id.layout_like);
                view.setTag(viewHolder);
            }else{
                viewHolder = (ViewHolder) view.getTag();
            }

            final VideoCommentBean bean = list.get(i);
            viewHolder.tv_comment.setText(bean.content);
            viewHolder.tv_user.setText(bean.nickName);
            viewHolder.tv_like_num.setText(String.valueOf(bean.supportNum));
            // Comment time is formatted by timeStampDate as a millisecond timestamp.
            viewHolder.tv_time.setText(timeStampDate(bean.createTime,""));
            // The avatar falls back to the mine_user image when loading fails.
            Picasso.with(MainActivity.this).load(bean.headImageUrl).error(R.mipmap.mine_user).into(viewHolder.iv_user);
            // support equal to 1 marks a comment the user has liked and shows the filled icon; any
            // other value shows the empty one.
            if (bean.support==1){
                viewHolder.iv_like.setImageResource(R.mipmap.pop_video_comment_like_1);
            }else{
                viewHolder.iv_like.setImageResource(R.mipmap.pop_video_comment_like_0);
            }

            // The listener is set again on every bind, so a recycled row always sends the id and
            // position of the bean it currently shows.
            viewHolder.layout_like.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    loadLikeCommentDatas(String.valueOf(bean.id),i);
                }
            });

            return view;
        }

        /**
         * Holds one row's child views so they are looked up only when the row is first inflated.
         */
        class ViewHolder{
            RelativeLayout layout_like;
            TextView tv_time,tv_comment,tv_user,tv_like_num;
            ImageView iv_like;
            LTRoundImageView iv_user;
        }
    }

    /**
     * 点赞评论
     */
    private void loadLikeCommentDatas(final String commentId, final int index) {
        // Toggles the like on the server. On code 1 it flips the local state: support 1 with
        // supportNum 5 becomes 0 and 4, and support 0 with supportNum 5 becomes 1 and 6. The index
        // must still point to the same bean in commentBeans, which holds as long as the list has
        // not been reloaded in between.
        String url = "http://api.example:8285/rest/goods/commentSupport";
        //请求参数
        JSONObject jsonObject = new JSONObject();
        try {
            jsonObject.put("commentId",commentId);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        OkHttpUtils.getInstance(this).asyncPost(url, jsonObject,token, new OkHttpUtils.HttpCallBack() {
            @Override
            public void onSuccess(Request request, String s) {
                Log.i("+++++++++++++++++",s);
                try {
                    JSONObject jsonObject = new JSONObject(s);
                    int code = jsonObject.optInt("code");
                    String message = jsonObject.optString("message");
                    if (code==1){
                        VideoCommentBean bean = commentBeans.get(index);
                        if (bean.support==1){
                            bean.support=0;
                            bean.supportNum--;
                        }else{
                            bean.support=1;
                            bean.supportNum++;
                        }
                        commentBeans.set(index,bean);
                        // Redraws the visible rows so the icon and count match the flipped bean.
                        commentListViewAdapt.notifyDataSetChanged();
                    }else{
                        Toast.makeText(MainActivity.this,message, Toast.LENGTH_SHORT).show();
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
     * 日期
     */
    public  String timeStampDate(long time, String format) {
        // Treats time as milliseconds since the epoch and formats it in the device's default time
        // zone with this fixed 24-hour pattern; for example, 0 in a UTC zone gives 1970-01-01
        // 00:00:00. The format parameter does not affect the output.
        SimpleDateFormat dateFormat= new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
        String date =dateFormat.format(time);
        return date;
    }
}
