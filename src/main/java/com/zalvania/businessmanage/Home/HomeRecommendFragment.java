/*
 * Shows a full-screen, vertically paging feed of recommended videos where the user can follow an
 * author, like a video or toggle its ct flag. onCreateView reads the login token from preferences,
 * builds the RecyclerView with a PagerSnapHelper, attaches the scroll listener and fetches the
 * first item. Fetched HomeVideoBean objects live in urlList, which the adapter holds by reference,
 * so each network callback changes that list and calls notifyDataSetChanged to rebind. Playback
 * depends on isShow and currentPosition: the snapped item starts when scrolling stops, and
 * MyVideoPlayer.releaseAllVideos stops playback when the fragment is hidden or destroyed.
 */
package com.zalvania.businessmanage.Home;

import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.PagerSnapHelper;
import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.Glide;
import com.google.gson.Gson;
import com.zalvania.businessmanage.Home.Bean.HomeVideoBean;
import com.zalvania.businessmanage.Mine.OtherHomePageActivity;
import com.zalvania.businessmanage.Public.BaseFragment;
import com.zalvania.businessmanage.Public.MainActivity;
import com.zalvania.businessmanage.R;
import com.zalvania.businessmanage.Utils.LTRoundImageView;
import com.zalvania.businessmanage.Utils.OkHttpUtils;
import com.zalvania.businessmanage.Utils.SharedPreferencesUtil;
import com.squareup.picasso.Picasso;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import okhttp3.Request;

import org.json.JSONException;
import org.json.JSONObject;

public class HomeRecommendFragment extends BaseFragment {
    private View view;

    public SharedPreferencesUtil preferencesUtil;
    public boolean isLogin;
    /**
     * Read once in onCreateView and sent with every request below; it is an empty string when
     * nothing is stored.
     */
    public String token;

    /**
     * Last value passed to setUserVisibleHint; onBindViewHolder starts playback only while this is
     * true, so nothing plays before the first visible hint.
     */
    public boolean isShow = false;
    /**
     * Feed items in display order; the adapter keeps this same instance, so the index passed to
     * the load methods addresses the row that was bound.
     */
    private List<HomeVideoBean> urlList;

    private RecyclerView recyclerView;
    private VideoAdapter videoAdapter;

    private PagerSnapHelper snapHelper;
    private LinearLayoutManager layoutManager;


    /**
     * Adapter position of the last snapped item; it starts at 0, which matches the autoplay of
     * position 0 on first bind.
     */
    private int currentPosition;

    public HomeRecommendFragment() {
    }


    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        view = inflater.inflate(R.layout.fragment_home_recommend, container, false);
        preferencesUtil = new SharedPreferencesUtil(getActivity());
        isLogin = preferencesUtil.getBoolean("userInfoFile", "isLogin", false);
        token = preferencesUtil.getString("userInfoFile", "token", "");

        // Must exist before initViews, because the adapter is built with this reference.
        urlList = new ArrayList<HomeVideoBean>();

        // initViews must run first, since addListener needs recyclerView and the fetch callback
        // uses videoAdapter.
        initViews();
        addListener();
        loadRecommendListDatas();
        return view;
    }

    //Viewpager切换页面
    // view 第一次的时候是null，所以第一次实际上未切换。
    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        // This can be called before onCreateView, when recyclerView and urlList are still null.
        super.setUserVisibleHint(isVisibleToUser);
        Log.i("i","--------setUserVisibleHint" + isVisibleToUser);
        isShow = isVisibleToUser;
        if (isVisibleToUser) {//isVisibleToUser是true表示：该Fragment对用户可见
            // The recyclerView check comes first so urlList is not read on an early call;
            // rebinding reruns onBindViewHolder, which now starts the video at position 0 or
            // currentPosition because isShow is true.
            if (recyclerView != null && urlList.size() > 0) {
                videoAdapter.notifyDataSetChanged();
            }
        } else {//不可见的时候停止播放。
            MyVideoPlayer.releaseAllVideos();
        }
    }


    /**
     * Applies the stored isShow the way setUserVisibleHint applies a new hint, so a caller can
     * replay or stop the current video without a visibility change.
     */
    public void changeVideo(){
        if (isShow) {//isShow是true表示：该Fragment对用户可见
            if (recyclerView != null && urlList.size() > 0) {
                videoAdapter.notifyDataSetChanged();
            }
        } else {//不可见的时候停止播放。
            MyVideoPlayer.releaseAllVideos();
        }
    }

    private void initViews() {


        recyclerView = (RecyclerView) view.findViewById(R.id.recyclerView);
        //使用PagerSnapHelper ， RecyclerView 滑动后会直接固定在那个位置上面，更像ViewPager
        snapHelper = new PagerSnapHelper();
        snapHelper.attachToRecyclerView(recyclerView);
        videoAdapter = new VideoAdapter(urlList);
        // Vertical and not reversed; findSnapView in the scroll listener needs this same
        // layoutManager to find the centred page.
        layoutManager = new LinearLayoutManager(getActivity(), LinearLayoutManager.VERTICAL, false);
        recyclerView.setLayoutManager(layoutManager);
        recyclerView.setAdapter(videoAdapter);
    }

    /**
     * GETs one recommendation with the token; on code 1 the "data" object is mapped by Gson into a
     * single HomeVideoBean and appended, so each call adds at most one row. Any other code shows
     * the server message, and only while an activity is attached. JSON errors are only printed and
     * onError does nothing, so a failed call leaves the list unchanged.
     */
    private void loadRecommendListDatas() {
        Log.i("i","token:" + (token == null || token.isEmpty() ? "empty" : "set"));

        OkHttpUtils.getInstance(getActivity()).asyncGet("http://api.shop.example:8285/rest/home/hot", token, new OkHttpUtils.HttpCallBack() {

            @Override
            public void onSuccess(Request request, String response) {
                Log.i("推荐视频+++++++++++++++++", response);

                try {
                    JSONObject object = new JSONObject(response);
                    int code = object.optInt("code");
                    String msg = object.optString("message");
                    if (code == 1) {
                        JSONObject objectData = object.optJSONObject("data");
                        Gson gson = new Gson();
                        HomeVideoBean homeVideoBean = gson.fromJson(objectData.toString(), HomeVideoBean.class);
                        urlList.add(homeVideoBean);
                        // Rebinds every visible row, which can also start playback through
                        // onBindViewHolder.
                        videoAdapter.notifyDataSetChanged();
                    }else if (getActivity() != null) {
                        Toast.makeText(getActivity(), msg, Toast.LENGTH_SHORT).show();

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
     * POSTs {"otherId": userId} to the follow endpoint; index is the row position captured when
     * the follow button was bound.
     */
    private void loadAddFollowDatas(String userId, final int index) {
        Log.i("i","token:" + (token == null || token.isEmpty() ? "empty" : "set"));
        JSONObject obj = new JSONObject();
        try {
            obj.put("otherId", userId);
        } catch (JSONException e) {
            e.printStackTrace();
        }

        OkHttpUtils.getInstance(getActivity()).asyncPost("http://api.shop.example:8285/rest/follow/attention", obj, token, new OkHttpUtils.HttpCallBack() {

            @Override
            public void onSuccess(Request request, String response) {
                Log.i("+++++++++++++++++", response);

                try {
                    JSONObject object = new JSONObject(response);
                    int code = object.optInt("code");
                    String msg = object.optString("message");
                    if (code == 1) {
                        HomeVideoBean homeVideoBean = urlList.get(index);
                        // Any value other than 1 becomes 1, so 0 becomes 1 and 1 becomes 0; the
                        // rebind then hides or shows iv_follow.
                        if (homeVideoBean.follow == 1) {
                            homeVideoBean.follow = 0;
                        } else {
                            homeVideoBean.follow = 1;
                        }
                        urlList.set(index, homeVideoBean);
                        videoAdapter.notifyDataSetChanged();
                    } else if (code == 401) {
                        clickLogin();
                    } else if (getActivity() != null) {
                        Toast.makeText(getActivity(), msg, Toast.LENGTH_SHORT).show();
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
     * POSTs {"pid": videoId} to the support endpoint and, on code 1, flips the row's support flag
     * between 0 and 1; codes and errors are handled as in loadAddFollowDatas.
     */
    private void loadAddVideoLikeDatas(String videoId, final int index) {
        Log.i("i","token:" + (token == null || token.isEmpty() ? "empty" : "set"));
        JSONObject obj = new JSONObject();
        try {
            obj.put("pid", videoId);
        } catch (JSONException e) {
            e.printStackTrace();
        }

        OkHttpUtils.getInstance(getActivity()).asyncPost("http://api.shop.example:8285/rest/goods/support", obj, token, new OkHttpUtils.HttpCallBack() {

            @Override
            public void onSuccess(Request request, String response) {
                Log.i("+++++++++++++++++", response);

                try {
                    JSONObject object = new JSONObject(response);
                    int code = object.optInt("code");
                    String msg = object.optString("message");
                    if (code == 1) {
                        HomeVideoBean homeVideoBean = urlList.get(index);
                        // Example: support 0 becomes 1 and the rebind shows home_like_1; a second
                        // successful tap turns it back to 0 and home_like.
                        if (homeVideoBean.support == 1) {
                            homeVideoBean.support = 0;
                        } else {
                            homeVideoBean.support = 1;
                        }

                        urlList.set(index, homeVideoBean);
                        videoAdapter.notifyDataSetChanged();
                    } else if (code == 401) {
                        clickLogin();
                    } else if (getActivity() != null) {
                        Toast.makeText(getActivity(), msg, Toast.LENGTH_SHORT).show();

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
     * POSTs {"pid": videoId} to the collect endpoint and, on code 1, flips the row's ct flag,
     * which picks the home_collection_1 or home_collection_0 icon on rebind.
     */
    private void loadAddVideoCollectDatas(String videoId, final int index) {
        Log.i("i","token:" + (token == null || token.isEmpty() ? "empty" : "set"));
        JSONObject obj = new JSONObject();
        try {
            obj.put("pid", videoId);
        } catch (JSONException e) {
            e.printStackTrace();
        }

        OkHttpUtils.getInstance(getActivity()).asyncPost("http://api.shop.example:8285/rest/goods/collect", obj, token, new OkHttpUtils.HttpCallBack() {

            @Override
            public void onSuccess(Request request, String response) {
                Log.i("+++++++++++++++++", response);

                try {
                    JSONObject object = new JSONObject(response);
                    int code = object.optInt("code");
                    String msg = object.optString("message");
                    if (code == 1) {
                        HomeVideoBean homeVideoBean = urlList.get(index);
                        if (homeVideoBean.ct == 1) {
                            homeVideoBean.ct = 0;
                        } else {
                            homeVideoBean.ct = 1;
                        }

                        urlList.set(index, homeVideoBean);
                        videoAdapter.notifyDataSetChanged();
                    } else if (code == 401) {
                        clickLogin();
                    } else if (getActivity() != null) {
                        Toast.makeText(getActivity(), msg, Toast.LENGTH_SHORT).show();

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
     * Starts a video only when a fling or drag settles on a page, not while scrolling is in
     * progress.
     */
    private void addListener() {
        //监听物体滑动过程中，自动播放视频
        recyclerView.addOnScrollListener(new RecyclerView.OnScrollListener() {
            /**
             * @param recyclerView
             * @param newState  RecyclerView 当前的滑动状态
             */
            @Override
            public void onScrollStateChanged(RecyclerView recyclerView, int newState) {
                switch (newState) {
                    //当RecyclerView停止滑动时
                    case RecyclerView.SCROLL_STATE_IDLE:
                        //加载数据。
                        loadRecommendListDatas();
                        // findSnapView returns the child the snap helper centres; the position is
                        // NO_POSITION when no child maps to an adapter item, for example while the
                        // list is empty.
                        View view = snapHelper.findSnapView(layoutManager);
                        int position = recyclerView.getChildAdapterPosition(view);
                        Log.i("i", "----------播放停止滚动" + position);
                        if (position == RecyclerView.NO_POSITION) {
                            Toast.makeText(getActivity(), "暂无视频数据", Toast.LENGTH_SHORT).show();
                            return;
                        } else {
                            // Only a new page restarts playback: swiping from 0 to 1 gives
                            // currentPosition 0 ≠ 1, so all players are released and item 1
                            // starts; settling back on the same page leaves the current video
                            // playing.
                            if (currentPosition != position) {
                                MyVideoPlayer.releaseAllVideos();
                                //判断当前页面是否存在VideoAdapter的ViewHolder，如果是则执行播放视频操作
                                RecyclerView.ViewHolder viewHolder = recyclerView.getChildViewHolder(view);
                                if (viewHolder != null && viewHolder instanceof VideoAdapter.VideoViewHolder) {
                                    ((VideoAdapter.VideoViewHolder) viewHolder).mp_video.startVideo();
                                }
                            }
                            // Saved so a later rebind from notifyDataSetChanged autoplays this
                            // page too.
                            currentPosition = position;
                        }
                        break;
                    //正在拖拽时
                    case RecyclerView.SCROLL_STATE_DRAGGING:
                        // Dragging and settling only log the centred position; playback changes
                        // wait for the idle state.
                        Log.i("i", "----------播放拖动" + recyclerView.getChildAdapterPosition(snapHelper.findSnapView(layoutManager)));

                        break;
                    //列表自动滚动时
                    case RecyclerView.SCROLL_STATE_SETTLING:
                        Log.i("i", "----------播放惯性滑动" + recyclerView.getChildAdapterPosition(snapHelper.findSnapView(layoutManager)));
                        break;
                }
            }

            @Override
            public void onScrolled(RecyclerView recyclerView, int dx, int dy) {


            }


        });
    }

    @Override
    public void onResume() {
        super.onResume();


        Log.i("i", "onResume------");
    }

    @Override
    public void onStop() {
        super.onStop();


        Log.i("i", "onStop------");
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Releases every player so playback does not outlive the fragment.
        MyVideoPlayer.releaseAllVideos();

        Log.i("i", "onDestroy------");
    }


    @Override
    public void onPause() {
        super.onPause();


        Log.i("i", "onPause------");
    }


    @Override
    public void onStart() {
        super.onStart();

        Log.i("i", "onStart------");
    }


    /**
     * Binds each HomeVideoBean to an item_home_video row; list is the fragment's urlList, so it
     * needs no update method of its own.
     */
    class VideoAdapter extends RecyclerView.Adapter<VideoAdapter.VideoViewHolder> {

        private List<HomeVideoBean> list;

        public VideoAdapter(List<HomeVideoBean> list) {
            this.list = list;



            Log.i("i", "----------VideoAdapter");
        }


        @Override
        public VideoViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            Log.i("i", "----------onCreateViewHolder");
            View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_home_video, parent, false);
            return new VideoViewHolder(view);
        }


        @Override
        public void onBindViewHolder(VideoViewHolder holder, final int position) {
            final HomeVideoBean bean = list.get(position);
            // bean.pic is the player's source and the title is built from the position, e.g.
            // "第3个视频" for position 3.
            holder.mp_video.setUp(bean.pic, "第" + position + "个视频", MyVideoPlayer.SCREEN_NORMAL);
            //页面可见时，第一个视频或当前视频自动播放
            if((position == 0 || position == currentPosition) && isShow){

                holder.mp_video.startVideo();
                Log.i("i", "----------播放1" + position);
            }

            // With no avatar URL, the pending Picasso request for this recycled view is cancelled
            // first so an earlier row's image cannot arrive later and replace the default.
            if(bean.headImageUrl != null && bean.headImageUrl.length() > 0){

                Picasso.with(getActivity()).load(bean.headImageUrl).error(R.mipmap.mine_user).into(holder.iv_user);

            } else {
                Picasso.with(getActivity()).cancelRequest(holder.iv_user);
                holder.iv_user.setImageResource(R.mipmap.mine_user);
            }

            holder.tv_user.setText(bean.nickName);

            holder.tv_title.setText(bean.content);
            holder.tv_share.setText(String.valueOf(bean.share));
            holder.tv_like.setText(String.valueOf(bean.supportNum));
            holder.tv_eye.setText(String.valueOf(bean.playNum));
            holder.tv_comment.setText(String.valueOf(bean.commentNum));

            // A followed author (follow == 1) hides the follow button, so it can only be tapped
            // while not following.
            if(bean.follow == 1){
                holder.iv_follow.setVisibility(View.GONE);
            }else{
                holder.iv_follow.setVisibility(View.VISIBLE);
            }

            if(bean.support == 1){
                holder.iv_like.setImageResource(R.mipmap.home_like_1);
            }else{
                holder.iv_like.setImageResource(R.mipmap.home_like);
            }

            if(bean.ct == 1){
                holder.iv_collection.setImageResource(R.mipmap.home_collection_1);
            }else{
                holder.iv_collection.setImageResource(R.mipmap.home_collection_0);

            }


            // The text is cleared as well as hidden so a recycled row never shows the previous
            // row's address.
            if(bean.address != null && bean.address.length()>0 ){
                holder.tv_address.setText(bean.address);
                holder.layout_address.setVisibility(View.VISIBLE);
            }else{
                holder.tv_address.setText("");
                holder.layout_address.setVisibility(View.GONE);

            }

            // Only type 2 shows the mall entry; other types use INVISIBLE, so the entry keeps its
            // space in the layout.
            if(bean.type == 2){
                holder.layout_mall.setVisibility(View.VISIBLE);
            }else{
                holder.layout_mall.setVisibility(View.INVISIBLE);
            }
            // Loads bean.graph as the player's thumbnail shown before playback.
            Glide.with(getActivity())
                    .load(bean.graph)
                    .into(holder.mp_video.thumbImageView);


            Log.i("i", "----------onBindViewHolder"+position);
            // Listeners are set again on every bind, capturing this bean and position and
            // replacing those of the row's previous item.
            holder.iv_user.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Intent intent = new Intent();
                    intent.putExtra("otherId", String.valueOf(bean.userId));
                    intent.setClass(getActivity(), OtherHomePageActivity.class);
                    startActivity(intent);
                }
            });


            // The cast requires the host activity to be MainActivity, which shows the goods popup
            // for this video id.
            holder.layout_mall.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    ((MainActivity) getActivity()).clickHomeGoodsPopView(String.valueOf(bean.id));

                }
            });


            holder.iv_follow.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {

                    // The bind-time position stays valid because the shown code only appends to
                    // urlList, never inserting or removing rows.
                    loadAddFollowDatas(String.valueOf(bean.userId), position);
                }
            });

            // Same MainActivity cast; opens the comment popup for this video id.
            holder.layout_comment.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    ((MainActivity) getActivity()).clickCommentPopView(String.valueOf(bean.id));
                }
            });

            holder.iv_like.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    loadAddVideoLikeDatas(String.valueOf(bean.id), position);
                }
            });

            holder.iv_collection.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    loadAddVideoCollectDatas(String.valueOf(bean.id), position);

                }
            });

        }


        @Override
        public int getItemCount() {
            // Reads the shared list directly, so the count follows each append once
            // notifyDataSetChanged is called.
            return list.size();
        }

        /**
         * Looks up every child view once per created row, so binding only sets values on cached
         * references.
         */
        class VideoViewHolder extends RecyclerView.ViewHolder {

            public MyVideoPlayer mp_video;
            public View rootView;
            public RelativeLayout layout_comment ;
            public RelativeLayout layout_mall ;
            public RelativeLayout layout_address ;
            public TextView tv_title ;
            public TextView tv_address ;
            public LTRoundImageView iv_user ;
            public TextView tv_user ;
            public ImageView iv_follow ;
            public ImageView iv_like ;
            public ImageView iv_collection ;
            public TextView tv_comment ;
            public TextView tv_eye ;
            public TextView tv_like ;
            public TextView tv_share ;



            public VideoViewHolder(View itemView) {
                super(itemView);
                rootView = itemView;
                mp_video = (MyVideoPlayer) rootView.findViewById(R.id.mp_video);
                layout_comment = (RelativeLayout) rootView.findViewById(R.id.layout_comment);
                layout_mall = (RelativeLayout) rootView.findViewById(R.id.layout_mall);
                layout_address = (RelativeLayout) rootView.findViewById(R.id.layout_address);
                tv_title = (TextView) rootView.findViewById(R.id.tv_title);
                tv_address = (TextView) rootView.findViewById(R.id.tv_address);
                iv_user = (LTRoundImageView) rootView.findViewById(R.id.iv_user);
                tv_user = (TextView) rootView.findViewById(R.id.tv_user);
                iv_follow = (ImageView) rootView.findViewById(R.id.iv_follow);
                iv_like = (ImageView) rootView.findViewById(R.id.iv_like);
                iv_collection = (ImageView) rootView.findViewById(R.id.iv_collection);
                tv_comment = (TextView) rootView.findViewById(R.id.tv_comment);
                tv_eye = (TextView) rootView.findViewById(R.id.tv_eye);
                tv_like = (TextView) rootView.findViewById(R.id.tv_like);
                tv_share = (TextView) rootView.findViewById(R.id.tv_share);

            }

        }

    }


}
