/*
 * Shows a vertical, one-item-at-a-time feed of short videos handed over in the launching intent,
 * and lets the viewer follow the poster, like, collect, comment on and buy from each item. A
 * PagerSnapHelper settles the RecyclerView on one item, and when scrolling stops on a different
 * item the scroll listener calls MyVideoPlayer.releaseAllVideos and starts that item's player.
 * Item buttons send asynchronous OkHttpUtils requests whose callbacks, on code 1, flip a 0/1 flag
 * on the shared list entry and rebind the adapter. Goods, comment and publish sheets share one
 * CommonPopupWindow field, and getChildView binds their views into fields that later response
 * callbacks write into.
 */
package com.zalvania.businessmanage.Mine;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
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

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.PagerSnapHelper;
import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.Glide;
import com.google.gson.Gson;
import com.zalvania.businessmanage.Home.Bean.GoodsDetailsBean;
import com.zalvania.businessmanage.Home.Bean.HomeVideoBean;
import com.zalvania.businessmanage.Home.Bean.VideoCommentBean;
import com.zalvania.businessmanage.Home.ConfirmOrderActivity;
import com.zalvania.businessmanage.Home.GoodsCommentActivity;
import com.zalvania.businessmanage.Home.MyVideoPlayer;
import com.zalvania.businessmanage.Public.BaseActivity;
import com.zalvania.businessmanage.Publish.PublishDemandActivity;
import com.zalvania.businessmanage.Publish.PublishOpusActivity;
import com.zalvania.businessmanage.Publish.PublishServiceActivity;
import com.zalvania.businessmanage.R;
import com.zalvania.businessmanage.Utils.CommonPopupWindow;
import com.zalvania.businessmanage.Utils.CommonUtil;
import com.zalvania.businessmanage.Utils.LTRoundImageView;
import com.zalvania.businessmanage.Utils.OkHttpUtils;
import com.squareup.picasso.Picasso;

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
 * Implements CommonPopupWindow.ViewInterface so that each sheet built with
 * setViewOnclickListener(this) is passed back to getChildView together with its layout id.
 */
public class VideoActivity extends BaseActivity implements CommonPopupWindow.ViewInterface{

    /**
     * Video entries taken from the intent; this same list object is given to VideoAdapter, so any
     * flag the request callbacks flip here is drawn on the next rebind.
     */
    private List<HomeVideoBean> urlList;
    private RecyclerView recyclerView;
    private VideoAdapter videoAdapter;
    /**
     * Comments from the most recent list load; replaced as a whole on each load and indexed by row
     * position when a comment like succeeds.
     */
    private List<VideoCommentBean> commentBeans;
    private VideoCommentListViewAdapt commentListViewAdapt;
    private PagerSnapHelper snapHelper;
    /**
     * One slot shared by the publish, goods and comment sheets; each open method checks it first,
     * so only one sheet is shown at a time.
     */
    private CommonPopupWindow popupWindow;
    private LinearLayoutManager layoutManager;
    private ListView commentListView;
    private GoodsDetailsBean goodsDetailsBean;
    private TextView tv_price,tv_title,tv_discount;
    private TextView tv_comment_user,tv_comment_title,tv_comment_time;
    private ImageView iv_banner;
    /**
     * Adapter position of the item whose player was last started; seeded from the intent, read by
     * onBindViewHolder and updated when a scroll settles.
     */
    private int currentPosition;
    private LinearLayout layout_comment;
    /**
     * Item id of the goods or comment sheet opened last; buy, more comments and comment send all
     * read it when tapped, so opening either sheet overwrites it for the other.
     */
    private String goodsId;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Defaults to 0 when the intent has no "position" extra; the "list" extra is cast
        // unchecked, so the caller must put a serializable List of HomeVideoBean there.
        currentPosition = getIntent().getIntExtra("position",0);
        urlList = (List<HomeVideoBean>) getIntent().getSerializableExtra("list");
        // Views and the adapter must exist before the scroll listener is attached and before the
        // jump to the start item below.
        initViews();
        addListener();
        // Jumps to the requested item without animation; when it is bound, onBindViewHolder starts
        // its player because its position equals currentPosition.
        recyclerView.scrollToPosition(currentPosition);
        videoAdapter.notifyDataSetChanged();
    }

    /**
     * Inflates the layout, makes the back area close the screen, and attaches a vertical
     * LinearLayoutManager plus a PagerSnapHelper so that flings settle on a single full-height
     * item.
     */
    private void initViews() {
        setContentView(R.layout.activity_video);
        RelativeLayout layout_back = (RelativeLayout) findViewById(R.id.layout_back);
        layout_back.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                finish();
            }
        });

        recyclerView = (RecyclerView) findViewById(R.id.recyclerView);
        snapHelper = new PagerSnapHelper();
        // The helper must be attached to this RecyclerView, because the scroll listener asks it
        // for the snapped child through the same layoutManager.
        snapHelper.attachToRecyclerView(recyclerView);
        //设置Adapter
        videoAdapter = new VideoAdapter(urlList);
        layoutManager = new LinearLayoutManager(this, LinearLayoutManager.VERTICAL, false);
        recyclerView.setLayoutManager(layoutManager);
        recyclerView.setAdapter(videoAdapter);


    }

    /*添加/取消关注 接口*/
    private void loadAddFollowDatas(String storeId, final int item) {
        // Posts the poster's user id as otherId with the session token; one call serves both
        // follow and unfollow, and on code 1 the client flips its own follow flag instead of
        // reading a state back from the response.
        JSONObject json = new JSONObject();
        try {
            json.put("otherId",storeId);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        OkHttpUtils okHttpUtils = OkHttpUtils.getInstance(VideoActivity.this);
        okHttpUtils.asyncPost( "http://api.shop.example:8285/rest/follow/attention", json,token,new OkHttpUtils.HttpCallBack() {
            @Override
            public void onSuccess(Request request, String result) {
                Log.i("+++++++++++++++++",result);

                try {
                    JSONObject jsonObject = new JSONObject(result);
                    int code = jsonObject.optInt("code");
                    String message = jsonObject.optString("message");
                    // Only code 1 changes local state; 401 hands over to clickLogin and every
                    // other code just shows the server message.
                    if(code==1){

                        // item is the adapter position captured when the button was bound, so it
                        // indexes urlList directly.
                        HomeVideoBean videoBean = urlList.get(item);
                        // Example: follow 1 becomes 0 and the follow button reappears on rebind;
                        // any other value, not only 0, becomes 1.
                        if(videoBean.follow==1){
                            videoBean.follow = 0;
                        }else {
                            videoBean.follow = 1;
                        }

                        urlList.set(item,videoBean);
                        // Rebinding all visible holders re-runs setUp and the start check in
                        // onBindViewHolder, not just the icon and visibility updates.
                        videoAdapter.notifyDataSetChanged();

                    }else if(code==401){
                        clickLogin();

                    }else {
                        Toast.makeText(VideoActivity.this, message, Toast.LENGTH_SHORT).show();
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

    /*点赞/取消点赞 接口*/
    private void loadAddVideoLikeDatas(final String videoId, final int item) {
        // Same request pattern as follow, with the video id sent as pid to the like endpoint; the
        // support flag picks which heart icon onBindViewHolder draws.
        JSONObject json = new JSONObject();
        try {
            json.put("pid",videoId);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        OkHttpUtils okHttpUtils = OkHttpUtils.getInstance(VideoActivity.this);
        okHttpUtils.asyncPost( "http://api.shop.example:8285/rest/goods/support", json,token,new OkHttpUtils.HttpCallBack() {
            @Override
            public void onSuccess(Request request, String result) {
                Log.i("+++++++++++++++++",result);

                try {
                    JSONObject jsonObject = new JSONObject(result);
                    int code = jsonObject.optInt("code");
                    String message = jsonObject.optString("message");
                    if(code==1){

                        HomeVideoBean videoBean = urlList.get(item);
                        // Example: support 1 becomes 0 and the plain home_like icon returns on
                        // rebind; any other value becomes 1.
                        if(videoBean.support==1){
                            videoBean.support = 0;
                        }else {
                            videoBean.support = 1;
                        }

                        urlList.set(item,videoBean);
                        videoAdapter.notifyDataSetChanged();

                    }else if(code==401){
                        clickLogin();

                    }else {
                        Toast.makeText(VideoActivity.this, message, Toast.LENGTH_SHORT).show();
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

    /*收藏/取消收藏 接口*/
    private void loadAddVideoCollectDatas(final String videoId, final int item) {
        // Uses the same pid body as the like request but flips ct, which picks the collection icon
        // in onBindViewHolder.
        JSONObject json = new JSONObject();
        try {
            json.put("pid",videoId);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        OkHttpUtils okHttpUtils = OkHttpUtils.getInstance(VideoActivity.this);
        okHttpUtils.asyncPost( "http://api.shop.example:8285/rest/goods/collect", json,token,new OkHttpUtils.HttpCallBack() {
            @Override
            public void onSuccess(Request request, String result) {
                Log.i("+++++++++++++++++",result);

                try {
                    JSONObject jsonObject = new JSONObject(result);
                    int code = jsonObject.optInt("code");
                    String message = jsonObject.optString("message");
                    if(code==1){

                        HomeVideoBean videoBean = urlList.get(item);
                        // Example: ct 0 becomes 1 and home_collection_1 is drawn; ct 1 becomes 0
                        // and home_collection_0 is drawn.
                        if(videoBean.ct==1){
                            videoBean.ct = 0;
                        }else {
                            videoBean.ct = 1;
                        }

                        urlList.set(item,videoBean);
                        videoAdapter.notifyDataSetChanged();

                    }else if(code==401){
                        clickLogin();

                    }else {
                        Toast.makeText(VideoActivity.this, message, Toast.LENGTH_SHORT).show();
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
     * Only the idle state changes playback; the dragging and settling cases merely log the
     * position the helper would snap to.
     */
    private void addListener() {


        recyclerView.addOnScrollListener(new RecyclerView.OnScrollListener() {

            /**
             * 当RecyclerView的滑动状态发生改变时回调
             * @param recyclerView
             * @param newState
             */
            @Override
            public void onScrollStateChanged(RecyclerView recyclerView, int newState) {
                switch (newState) {
                    case RecyclerView.SCROLL_STATE_IDLE:

                        // findSnapView gives the child the helper would settle on, which after an
                        // idle scroll is the item filling the screen.
                        View view = snapHelper.findSnapView(layoutManager);
                        int currentPos = recyclerView.getChildAdapterPosition(view);
                        Log.i("i", "----------播放停止滚动" + currentPos);
                        // NO_POSITION means the snapped child could not be mapped to an adapter
                        // position, for example with an empty list, so a message is shown and
                        // nothing plays.
                        if (currentPos == RecyclerView.NO_POSITION) {
                            Toast.makeText(VideoActivity.this, "暂无视频数据", Toast.LENGTH_SHORT).show();
                            return;
                        } else {
                            // 停在新的位置时，释放其他视频并播放当前停留的视频
                            if (currentPosition != currentPos) {
                                MyVideoPlayer.releaseAllVideos();
                                // The holder is taken from the snapped view itself, so startVideo
                                // runs on the player that is actually on screen rather than one
                                // looked up by position.
                                RecyclerView.ViewHolder holderForAdapterPosition = recyclerView.getChildViewHolder(view);
                                if (holderForAdapterPosition != null && holderForAdapterPosition instanceof VideoAdapter.VideoViewHolder) {
                                    VideoAdapter.VideoViewHolder videoHolder = (VideoAdapter.VideoViewHolder) holderForAdapterPosition;
                                    videoHolder.mp_video.startVideo();
                                }
                            }
                            // Stored even when unchanged, so the next settle is compared with the
                            // item now showing.
                            currentPosition = currentPos;
                        }

                        break;
                    case RecyclerView.SCROLL_STATE_DRAGGING:
                        Log.i("i", "----------播放拖动" + recyclerView.getChildAdapterPosition(snapHelper.findSnapView(layoutManager)));
                        break;
                    case RecyclerView.SCROLL_STATE_SETTLING:
                        Log.i("i", "----------播放惯性滑动" + recyclerView.getChildAdapterPosition(snapHelper.findSnapView(layoutManager)));
                        break;
                }
            }

            /**
             * 当RecyclerView的已经滑动时回调
             * @param recyclerView
             * @param dx
             * @param dy
             */
            @Override
            public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
            }
        });
    }


    @Override
    public void onResume() {
        super.onResume();
        Log.i("i","onResume------");
    }

    @Override
    public void onStop() {
        super.onStop();
        Log.i("i","onStop------");
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Calls MyVideoPlayer.releaseAllVideos when the screen is destroyed, so a player started
        // from this feed is not left running after it.
        MyVideoPlayer.releaseAllVideos();
        Log.i("i","onDestroy------");
    }



    /*提交视频评论接口*/
    private void loadAddVideoCommentDatas(String content,final String videoId) {
        // Posts the text with the item id under goodsId; on code 1 the whole comment list is
        // fetched again rather than appended locally, so the sheet shows exactly what the server
        // returns.
        JSONObject json = new JSONObject();
        try {
            json.put("content",content);
            json.put("goodsId",videoId);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        OkHttpUtils okHttpUtils = OkHttpUtils.getInstance(VideoActivity.this);
        okHttpUtils.asyncPost( "http://api.shop.example:8285/rest/goods/comment", json,token,new OkHttpUtils.HttpCallBack() {
            @Override
            public void onSuccess(Request request, String result) {
                Log.i("提交评论+++++++++++++++++",result);

                try {
                    JSONObject jsonObject = new JSONObject(result);
                    int code = jsonObject.optInt("code");
                    String message = jsonObject.optString("message");
                    if(code==1){

                        loadVideoCommentListDatas(videoId);

                    }else if(code==401){
                        clickLogin();

                    }else {
                        Toast.makeText(VideoActivity.this, message, Toast.LENGTH_SHORT).show();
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

    /*获取视频评论列表接口*/
    private void loadVideoCommentListDatas(String videoId) {

        String urlPath = "http://api.shop.example:8285/rest/goods/ordinaryComments?id="+ videoId;
        Log.i("i", urlPath);
        OkHttpUtils okHttpUtils = OkHttpUtils.getInstance(VideoActivity.this);
        okHttpUtils.asyncGet( urlPath,token,new OkHttpUtils.HttpCallBack() {

            @Override
            public void onSuccess(Request request, String result) {
                Log.i("评论+++++++++++++++++",result);

                try {
                    JSONObject jsonObject = new JSONObject(result);
                    int code = jsonObject.optInt("code");
                    String message = jsonObject.optString("message");
                    if(code==1){

                        // Each element of data is turned back into a string and parsed by Gson
                        // into a VideoCommentBean, keeping the order of the array.
                        JSONArray jsonArray = jsonObject.optJSONArray("data");

                        Gson gson = new Gson();
                        commentBeans = new ArrayList<>();
                        for (int i = 0; i < jsonArray.length(); i++) {
                            VideoCommentBean commentBean = gson.fromJson(jsonArray.optJSONObject(i).toString(), VideoCommentBean.class);
                            commentBeans.add(commentBean);
                        }

                        // A fresh adapter is built on every load and set on commentListView, which
                        // getChildView assigns when the comment sheet is bound; that must have
                        // happened before this response is handled.
                        commentListViewAdapt = new VideoCommentListViewAdapt(commentBeans);
                        commentListView.setAdapter(commentListViewAdapt);

                        commentListViewAdapt.notifyDataSetChanged();

                    }else {
                        Toast.makeText(VideoActivity.this, message, Toast.LENGTH_SHORT).show();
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

    private void loadGoodsDetailsDatas(String goodsId) {

        // Fetches full goods details for the goods sheet; on code 1 the data object is parsed by
        // Gson into goodsDetailsBean and drawn right away.
        String urlPath = "http://api.shop.example:8285/rest/goods/detail?id="+ goodsId;

        OkHttpUtils okHttpUtils = OkHttpUtils.getInstance(VideoActivity.this);
        okHttpUtils.asyncGet( urlPath,token,new OkHttpUtils.HttpCallBack() {
            @Override
            public void onSuccess(Request request, String result) {
                Log.i("+++++++++++++++++",result);

                try {
                    JSONObject jsonObject = new JSONObject(result);
                    int code = jsonObject.optInt("code");
                    String message = jsonObject.optString("message");
                    if(code==1){

                        JSONObject data = jsonObject.optJSONObject("data");

                        Gson gson = new Gson();
                        goodsDetailsBean = gson.fromJson(data.toString(), GoodsDetailsBean.class);

                        // Writes into the goods sheet's views, so getChildView must already have
                        // assigned those fields when this response arrives.
                        setUpGoodsDetailsDatas();

                    }else {
                        Toast.makeText(VideoActivity.this, message, Toast.LENGTH_SHORT).show();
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
     * Fills the goods sheet from goodsDetailsBean; products, comments and storages must be
     * non-null lists, and only the first element of each one is shown.
     */
    private void setUpGoodsDetailsDatas() {

        tv_title.setText(goodsDetailsBean.goodsName);

        // Always two decimals, at least one integer digit and no grouping: 12.5 becomes "12.50"
        // and 0.3 becomes "0.30", shown after the ¥ sign.
        DecimalFormat format = new DecimalFormat("#####0.00");
        String price = format.format(goodsDetailsBean.price);
        tv_price.setText("¥"+price);

        if(goodsDetailsBean.products.size()>0){
            GoodsDetailsBean.Products product = goodsDetailsBean.products.get(0);
            // rate is divided by ten for display: a rate of 85 gives 8.5, so the text reads the
            // min quantity followed by "8.5折"; with no products the discount text is left as it
            // was.
            double rate = product.rate/10.0d;
            tv_discount.setText("数量大于"+product.min+"时折扣为"+String.valueOf(rate)+"折");
        }

        // With no comments the comment block is hidden; otherwise only the first comment's time,
        // text and author are shown.
        if(goodsDetailsBean.comments.size()>0){
            layout_comment.setVisibility(View.VISIBLE);
            GoodsDetailsBean.Comments comment = goodsDetailsBean.comments.get(0);
            tv_comment_time.setText(timeStampDate(comment.createTime,""));
            tv_comment_title.setText(comment.content);
            tv_comment_user.setText(comment.nickName);
        }else {
            layout_comment.setVisibility(View.GONE);
        }

        // The first storage url becomes the banner image; with no storages the banner keeps
        // whatever it already showed.
        if(goodsDetailsBean.storages.size()>0){
            GoodsDetailsBean.Storages storage = goodsDetailsBean.storages.get(0);
            Picasso.with(this).load(storage.url).into(iv_banner);
        }

    }

    /*发布弹窗*/
    private void clickPublishPopView() {
        // Returns early while any sheet is showing, so a second sheet never opens on top of the
        // first.
        if (popupWindow != null && popupWindow.isShowing()) return;
        // This copy is inflated only to be measured; the builder inflates its own from the
        // resource id, and the measured height sizes the popup while the width matches the parent.
        View popView = LayoutInflater.from(this).inflate(R.layout.popup_publish, null);
        CommonUtil.measureWidthAndHeight(popView);
        popupWindow = new CommonPopupWindow.Builder(this)
                .setView(R.layout.popup_publish)
                .setWidthAndHeight(ViewGroup.LayoutParams.MATCH_PARENT, popView.getMeasuredHeight())
                .setBackGroundLevel(0.7f)
                .setAnimationStyle(R.style.AnimUp)
                .setViewOnclickListener(this)
                .create();
        // Anchored at the bottom of the content root, with background level 0.7 and the AnimUp
        // animation style.
        popupWindow.showAtLocation((View) findViewById(android.R.id.content), Gravity.BOTTOM, 0, 0);

    }

    /*商品弹窗*/
    public void clickHomeGoodsPopView(String goodsId) {

        // goodsId is stored and the details requested before the showing check, so a tap while a
        // sheet is open still replaces goodsId and reloads data even though no new sheet opens.
        this.goodsId = goodsId;
        loadGoodsDetailsDatas(goodsId);
        if (popupWindow != null && popupWindow.isShowing()) return;
        View popView = LayoutInflater.from(this).inflate(R.layout.popup_home_goods, null);
        CommonUtil.measureWidthAndHeight(popView);
        popupWindow = new CommonPopupWindow.Builder(this)
                .setView(R.layout.popup_home_goods)
                .setWidthAndHeight(ViewGroup.LayoutParams.MATCH_PARENT, popView.getMeasuredHeight())
                .setBackGroundLevel(0.7f)
                .setAnimationStyle(R.style.AnimUp)
                .setViewOnclickListener(this)
                .create();
        popupWindow.showAtLocation((View) findViewById(android.R.id.content), Gravity.BOTTOM, 0, 0);

    }

    /*评论弹窗*/
    public void clickCommentPopView(String videoId) {
        // The video id is kept in goodsId, the same field the goods sheet uses, because comment
        // send reads the id from there.
        goodsId = videoId;
        // The request goes out before the sheet is built; the response fills commentListView,
        // which getChildView assigns while the sheet is created.
        loadVideoCommentListDatas(goodsId);
        if (popupWindow != null && popupWindow.isShowing()) return;
        View popView = LayoutInflater.from(this).inflate(R.layout.popup_video_comment, null);
        CommonUtil.measureWidthAndHeight(popView);
        popupWindow = new CommonPopupWindow.Builder(this)
                .setView(R.layout.popup_video_comment)
                .setWidthAndHeight(ViewGroup.LayoutParams.MATCH_PARENT, popView.getMeasuredHeight())
                .setBackGroundLevel(0.7f)
                .setAnimationStyle(R.style.AnimUp)
                .setViewOnclickListener(this)
                .create();
        popupWindow.showAtLocation((View) findViewById(android.R.id.content), Gravity.BOTTOM, 0, 0);

    }

    @Override
    public void getChildView(View view, int layoutResId) {
        // The popup builder calls this with the inflated sheet and its layout id; the switch wires
        // only the three layouts listed, and any other layout gets no wiring.
        switch (layoutResId) {
            case R.layout.popup_publish:
                final ImageView iv_close = (ImageView) view.findViewById(R.id.iv_close);
                iv_close.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        if(popupWindow!=null) popupWindow.dismiss();
                    }
                });
                RelativeLayout layout_cell_0 = (RelativeLayout)view.findViewById(R.id.layout_cell_0);
                layout_cell_0.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // Each publish cell opens its screen only when logged in and otherwise
                        // calls clickLogin; in both cases the sheet is dismissed afterwards.
                        if(isLogin){

                            Intent intent = new Intent();
                            intent.setClass(VideoActivity.this, PublishOpusActivity.class);
                            startActivity(intent);

                        }else {
                            clickLogin();
                        }
                        if(popupWindow!=null) popupWindow.dismiss();
                    }
                });

                RelativeLayout layout_cell_1 = (RelativeLayout)view.findViewById(R.id.layout_cell_1);
                layout_cell_1.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        if(isLogin){

                            Intent intent = new Intent();
                            intent.setClass(VideoActivity.this, PublishServiceActivity.class);
                            startActivity(intent);

                        }else {
                            clickLogin();
                        }
                        if(popupWindow!=null) popupWindow.dismiss();
                    }
                });

                RelativeLayout layout_cell_2 = (RelativeLayout)view.findViewById(R.id.layout_cell_2);
                layout_cell_2.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        if(isLogin){

                            Intent intent = new Intent();
                            intent.setClass(VideoActivity.this, PublishDemandActivity.class);
                            startActivity(intent);

                        }else {
                            clickLogin();
                        }
                        if(popupWindow!=null) popupWindow.dismiss();
                    }
                });

                break;

            case R.layout.popup_home_goods:

                // These views are kept in fields because setUpGoodsDetailsDatas writes to them
                // later, from the detail response.
                tv_price = (TextView) view.findViewById(R.id.tv_price);
                tv_title = (TextView) view.findViewById(R.id.tv_title);
                tv_discount = (TextView) view.findViewById(R.id.tv_discount);
                iv_banner = (ImageView) view.findViewById(R.id.iv_banner);

                tv_comment_user = (TextView) view.findViewById(R.id.tv_comment_user);
                tv_comment_title = (TextView) view.findViewById(R.id.tv_comment_title);
                tv_comment_time = (TextView) view.findViewById(R.id.tv_comment_time);

                layout_comment = (LinearLayout)view.findViewById(R.id.layout_comment);

                RelativeLayout layout_buy = (RelativeLayout) view.findViewById(R.id.layout_buy);
                layout_buy.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {

                        // Buying needs a login; goodsId is read at tap time, so it carries the id
                        // of whichever sheet was opened most recently.
                        if(isLogin){

                            Intent intent = new Intent();
                            intent.setClass(VideoActivity.this, ConfirmOrderActivity.class);
                            intent.putExtra("goodsId",goodsId);
                            startActivity(intent);

                        }else {
                            clickLogin();
                        }
                        if(popupWindow!=null) popupWindow.dismiss();
                    }
                });

                TextView tv_comment_more = (TextView) view.findViewById(R.id.tv_comment_more);
                tv_comment_more.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {

                        // The full comment list opens without a login check, again keyed by
                        // goodsId.
                        Intent intent = new Intent();
                        intent.setClass(VideoActivity.this, GoodsCommentActivity.class);
                        intent.putExtra("goodsId",goodsId);
                        startActivity(intent);

                        if(popupWindow!=null) popupWindow.dismiss();
                    }
                });
                break;

            case R.layout.popup_video_comment:
                // Assigned each time a comment sheet is bound; loadVideoCommentListDatas sets a
                // new adapter on it.
                commentListView = (ListView) view.findViewById(R.id.list_view);

                EditText et_comment = (EditText)view.findViewById(R.id.et_comment);
                et_comment.setOnEditorActionListener(new TextView.OnEditorActionListener() {

                    @Override
                    public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                        boolean flag=false;
                        // Only the IME send action is handled and consumed; for any other action
                        // false is returned so the default handling goes on.
                        if (actionId == EditorInfo.IME_ACTION_SEND) {
                            /************ 隐藏软键盘 begin ********************/
                            hideKeyboard(et_comment);
                            /************ 隐藏软键盘 end ********************/


                            String text = String.valueOf(et_comment.getText());
                            // Example: an empty field shows a prompt and nothing is sent; "nice"
                            // clears the field and is posted under the current goodsId.
                            if(text.length()>0){

                                et_comment.setText("");

                                loadAddVideoCommentDatas(text,goodsId);

                            }else {
                                Toast.makeText(VideoActivity.this, "请输入内容", Toast.LENGTH_SHORT).show();
                            }


                            flag=true;
                        }
                        return flag;
                    }
                });
                break;
        }

    }

    /*隐藏软件盘*/
    @Override
    public void hideKeyboard(View view) {
        // Hides the soft keyboard of the window that holds the given view, passing no flags.
        InputMethodManager inputManager = (InputMethodManager) view.getContext()
                .getSystemService(Context.INPUT_METHOD_SERVICE);
        inputManager.hideSoftInputFromWindow(view.getWindowToken(), 0);
    }

    /**
     * Pages of the video feed; holds the same list object as urlList, so entries flipped by the
     * request callbacks appear on the next rebind.
     */
    class VideoAdapter extends RecyclerView.Adapter<VideoAdapter.VideoViewHolder> {
        private List<HomeVideoBean> list;

        //构造方法传入对象集合
        public VideoAdapter(List<HomeVideoBean> list) {
            this.list = list;
            Log.i("i","----------VideoAdapter");
        }

        @Override
        public VideoViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            Log.i("i","----------onCreateViewHolder");
            //创建RecyclerView子项引入的布局
            View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_home_video, parent, false);
            return new VideoViewHolder(view);
        }

        @Override
        public void onBindViewHolder(final VideoViewHolder holder, final int position) {
            //将数据绑定到子项
            final HomeVideoBean mediaInfoBean = list.get(position);
            // The pic field is the first setUp argument and the title is built from the position,
            // for example position 3 gives "第3个视频".
            holder.mp_video.setUp(mediaInfoBean.pic, "第" + position + "个视频", MyVideoPlayer.SCREEN_NORMAL);

            // Item 0 and the item at currentPosition start when bound; every later change of item
            // is handled by the scroll listener.
            if (position == 0 || position == currentPosition) {
                holder.mp_video.startVideo();
                Log.i("i","----------播放1" + position);
            }

            // The head image is loaded only for a non-empty url, with mine_user as the error
            // image.
            if(mediaInfoBean.headImageUrl!=null && mediaInfoBean.headImageUrl.length()>0)
                Picasso.with(VideoActivity.this)
                    .load(mediaInfoBean.headImageUrl)
                    .error(R.mipmap.mine_user)
                    .into(holder.iv_user);

            holder.tv_user.setText(mediaInfoBean.nickName);
            holder.tv_title.setText(mediaInfoBean.content);

            holder.tv_share.setText(String.valueOf(mediaInfoBean.share));
            holder.tv_like.setText(String.valueOf(mediaInfoBean.supportNum));
            holder.tv_eye.setText(String.valueOf(mediaInfoBean.playNum));
            holder.tv_comment.setText(String.valueOf(mediaInfoBean.commentNum));

            // follow 1 hides the follow button; any other value shows it.
            if(mediaInfoBean.follow==1){

                holder.iv_follow.setVisibility(View.GONE);
            }else {

                holder.iv_follow.setVisibility(View.VISIBLE);
            }

            if(mediaInfoBean.support==1){

                holder.iv_like.setImageResource(R.mipmap.home_like_1);
            }else {

                holder.iv_like.setImageResource(R.mipmap.home_like);
            }

            if(mediaInfoBean.ct==1){

                holder.iv_collection.setImageResource(R.mipmap.home_collection_1);
            }else {

                holder.iv_collection.setImageResource(R.mipmap.home_collection_0);
            }

            // A null or empty address clears the text and collapses the row with GONE.
            if(mediaInfoBean.address!=null && mediaInfoBean.address.length()>0){

                holder.tv_address.setText(mediaInfoBean.address);
                holder.layout_address.setVisibility(View.VISIBLE);
            }else {
                holder.tv_address.setText("");
                holder.layout_address.setVisibility(View.GONE);
            }

            // Only type 2 shows the mall entry; for other types it is INVISIBLE, so it keeps its
            // space in the layout but cannot be seen.
            if(mediaInfoBean.type==2){

                holder.layout_mall.setVisibility(View.VISIBLE);
            }else {
                holder.layout_mall.setVisibility(View.INVISIBLE);
            }


            //为视频播放设置显示图片
            Glide.with(VideoActivity.this).load(mediaInfoBean.graph).into(holder.mp_video.thumbImageView);
            Log.i("i","----------onBindViewHolder" + position);

            // Opens the poster's page, passing userId as a string in the otherId extra.
            holder.iv_user.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    Intent intent = new Intent();
                    intent.putExtra("otherId",String.valueOf(mediaInfoBean.userId));
                    intent.setClass(VideoActivity.this, OtherHomePageActivity.class);
                    startActivity(intent);
                }
            });


            // The mall entry opens the goods sheet keyed by this video's id, the same id used for
            // comments, likes and collects.
            holder.layout_mall.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    clickHomeGoodsPopView(String.valueOf(mediaInfoBean.id));
                }
            });

            // position is the one bound now; the request callbacks use it to index urlList when
            // they flip the flag.
            holder.iv_follow.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    loadAddFollowDatas(String.valueOf(mediaInfoBean.userId),position);
                }
            });

            holder.layout_comment.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    clickCommentPopView(String.valueOf(mediaInfoBean.id));
                }
            });

            holder.iv_like.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    loadAddVideoLikeDatas(String.valueOf(mediaInfoBean.id),position);
                }
            });

            holder.iv_collection.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    loadAddVideoCollectDatas(String.valueOf(mediaInfoBean.id),position);
                }
            });





        }

        @Override
        public int getItemCount() {//返回RecyclerView子项个数
            return list.size();
        }

        /**
         * Looks up the views of item_home_video once per holder, so binding does no further
         * lookups.
         */
        class VideoViewHolder extends RecyclerView.ViewHolder {

            public View rootView;
            public MyVideoPlayer mp_video;
            public RelativeLayout layout_mall;
            public RelativeLayout layout_address;
            public TextView tv_title,tv_address,tv_user;
            public ImageView iv_follow,iv_like,iv_collection;
            public TextView tv_share,tv_like,tv_eye,tv_comment;
            public RelativeLayout layout_comment;
            public LTRoundImageView iv_user;

            public VideoViewHolder(View view) {
                super(view);
                rootView = view;
                mp_video = (MyVideoPlayer) view.findViewById(R.id.mp_video);
                layout_comment = (RelativeLayout) view.findViewById(R.id.layout_comment);
                layout_mall = (RelativeLayout) view.findViewById(R.id.layout_mall);
                layout_address = (RelativeLayout) view.findViewById(R.id.layout_address);
                tv_title = (TextView) view.findViewById(R.id.tv_title);
                tv_address = (TextView) view.findViewById(R.id.tv_address);
                tv_user = (TextView) view.findViewById(R.id.tv_user);
                iv_follow = (ImageView) view.findViewById(R.id.iv_follow);
                iv_like = (ImageView) view.findViewById(R.id.iv_like);
                iv_collection = (ImageView) view.findViewById(R.id.iv_collection);

                iv_user = (LTRoundImageView)view.findViewById(R.id.iv_user);

                tv_share = (TextView) view.findViewById(R.id.tv_share);
                tv_like = (TextView) view.findViewById(R.id.tv_like);
                tv_eye = (TextView) view.findViewById(R.id.tv_eye);
                tv_comment = (TextView) view.findViewById(R.id.tv_comment);
            }
        }

    }

    @Override
    public String timeStampDate(long timeStamp, String formats) {
        // The timestamp is read as milliseconds since the epoch and printed with a fixed pattern
        // in the device's default time zone, so 0 prints as 1970-01-01 00:00:00 in UTC.
        SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
        String timeConversion = sdf.format(timeStamp);
        return timeConversion;
    }

    /*视频评论列表*/
    class VideoCommentListViewAdapt extends BaseAdapter {
        /**
         * The list this adapter draws; it is the object commentBeans held when the adapter was
         * built, so like updates made through commentBeans show after notifyDataSetChanged.
         */
        List<VideoCommentBean> list;
        public VideoCommentListViewAdapt(List<VideoCommentBean> list) {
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
            // The row position doubles as the id.
            return i;
        }

        @Override
        public View getView(final int i, View view, ViewGroup viewGroup) {
            ViewHolder viewHolder;
            // A recycled row gets its ViewHolder back from the tag; a new row is inflated and its
            // views are looked up once.
            if (view == null) {
                view = LayoutInflater.from(VideoActivity.this).inflate(R.layout.item_pop_video_comment, null);
                viewHolder = new ViewHolder();
                viewHolder.tv_time = (TextView)view.findViewById(R.id.tv_time);
                viewHolder.tv_like_num = (TextView)view.findViewById(R.id.tv_like_num);
                viewHolder.tv_comment = (TextView)view.findViewById(R.id.tv_comment);
                viewHolder.tv_user = (TextView)view.findViewById(R.id.tv_user);
                viewHolder.iv_like = (ImageView)view.findViewById(R.id.iv_like);
                viewHolder.iv_user = (LTRoundImageView) view.findViewById(R.id.iv_user);

                view.setTag(viewHolder);
            }else {
                viewHolder  = (ViewHolder)view.getTag();
            }

            final VideoCommentBean commentBean = list.get(i);

            viewHolder.tv_comment.setText(commentBean.content);
            viewHolder.tv_user.setText(commentBean.nickName);
            viewHolder.tv_like_num.setText(String.valueOf(commentBean.supportNum));

            // createTime goes through timeStampDate, so it must be in milliseconds.
            viewHolder.tv_time.setText(timeStampDate(commentBean.createTime,""));

            Picasso.with(VideoActivity.this)
                    .load(commentBean.headImageUrl)
                    .error(R.mipmap.mine_user)
                    .into(viewHolder.iv_user);

            // support 1 shows the filled like icon; any other value shows the empty one.
            if(commentBean.support==1){
                viewHolder.iv_like.setImageResource(R.mipmap.pop_video_comment_like_1);
            }else {
                viewHolder.iv_like.setImageResource(R.mipmap.pop_video_comment_like_0);
            }

            viewHolder.iv_like.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View c) {

                    // i is the row position, which is also the index into commentBeans that the
                    // like callback uses.
                    loadLikeCommentDatas(String.valueOf(commentBean.id),i);
                }
            });


            return view;
        }

        /**
         * Caches one comment row's views and is stored as that row's tag.
         */
        class ViewHolder {
            TextView tv_time;
            TextView tv_like_num;
            TextView tv_comment,tv_user;
            ImageView iv_like;
            LTRoundImageView iv_user;
        }
    }

    /*评论点赞接口*/
    private void loadLikeCommentDatas(String commentId, final int item) {
        // Posts the comment id to the comment like endpoint; on code 1 the local support flag and
        // the like count change together.
        JSONObject json = new JSONObject();
        try {
            json.put("commentId",commentId);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        OkHttpUtils okHttpUtils = OkHttpUtils.getInstance(VideoActivity.this);
        okHttpUtils.asyncPost( "http://api.shop.example:8285/rest/goods/commentSupport", json,token,new OkHttpUtils.HttpCallBack() {
            @Override
            public void onSuccess(Request request, String result) {
                Log.i("+++++++++++++++++",result);

                try {
                    JSONObject jsonObject = new JSONObject(result);
                    int code = jsonObject.optInt("code");
                    String message = jsonObject.optString("message");
                    if(code==1){


                        // Example: support 0 with supportNum 4 becomes 1 and 5; a second
                        // successful press gives 0 and 4.
                        VideoCommentBean commentBean = commentBeans.get(item);
                        if(commentBean.support==1){
                            commentBean.support = 0;
                            commentBean.supportNum--;
                        }else {
                            commentBean.support = 1;
                            commentBean.supportNum++;
                        }

                        commentBeans.set(item,commentBean);
                        commentListViewAdapt.notifyDataSetChanged();

                    }else {
                        // Any other code, 401 included, only shows the server message here.
                        Toast.makeText(VideoActivity.this, message, Toast.LENGTH_SHORT).show();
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
