/*
 * Shows a vertically paging feed of local-city videos. onCreateView reads the token from shared
 * preferences, builds a RecyclerView whose PagerSnapHelper settles on one item at a time, and
 * requests the list, appending each parsed HomeVideoBean to urlList. VideoAdapter holds that same
 * urlList, so every callback changes the list and then calls notifyDataSetChanged to rebind. The
 * scroll listener keeps currentPosition and starts the player of the item that settled, while
 * isShow, set in setUserVisibleHint, decides whether binding may start playback. Follow, like and
 * collect taps post to the server; on code 1 they flip the item's 0/1 flag locally, and on 401
 * they call clickLogin.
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

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class HomeCityFragment extends BaseFragment {

    private View view;
    private RecyclerView recyclerView;
    private LinearLayoutManager layoutManager;
    private PagerSnapHelper snapHelper;

    private VideoAdapter videoAdapter;
    /**
     * Adapter position of the item that last settled after a scroll. It starts at 0, so settling
     * on the first item does not restart it, and onBindViewHolder reads it to choose which rebound
     * item plays.
     */
    private int currentPosition;
    /**
     * The adapter holds this same list object, so any add or set here shows up once
     * notifyDataSetChanged is called.
     */
    private List<HomeVideoBean> urlList;

    public boolean isLogin;
    public SharedPreferencesUtil preferencesUtil;
    /**
     * Sent with every request in this fragment; it is an empty string when nothing is stored under
     * "token".
     */
    public String token;

    /**
     * Copy of the last setUserVisibleHint value. It stays false until that call arrives, so no
     * item starts playing on bind before then.
     */
    public boolean isShow = false;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container
            , Bundle savedInstanceState) {
        view = inflater.inflate(R.layout.fragment_home_city, container, false);

        // Preferences must be read before loadCityListDatas runs, because that request sends the
        // token.
        preferencesUtil = new SharedPreferencesUtil(getActivity());
        isLogin = preferencesUtil.getBoolean("userInfoFile", "isLogin", false);
        token = preferencesUtil.getString("userInfoFile", "token", "");

        // Created before initViews because the adapter keeps this exact reference; assigning a new
        // list later would leave the adapter showing the old one.
        urlList = new ArrayList<>();

        // Order matters: initViews creates recyclerView, snapHelper, layoutManager and
        // videoAdapter, which addListener and the load callback both use.
        initViews();
        addListener();
        loadCityListDatas();

        return view;
    }

    //设置View
    private void initViews() {
        recyclerView = (RecyclerView) view.findViewById(R.id.recyclerView);
        // The snap helper makes each fling or drag come to rest on exactly one item, which gives
        // page-by-page scrolling; the scroll listener later asks it which view is snapped.
        snapHelper = new PagerSnapHelper();
        snapHelper.attachToRecyclerView(recyclerView);
        videoAdapter = new VideoAdapter(urlList);
        layoutManager = new LinearLayoutManager(getActivity()
                , LinearLayoutManager.VERTICAL, false);
        recyclerView.setLayoutManager(layoutManager);
        recyclerView.setAdapter(videoAdapter);
    }
    //获取同城视频列表
    private void loadCityListDatas() {
        // Only a mask is logged, showing whether a token exists without printing it.
        Log.i("i","token:"+(token != null && token.length() > 0 ? "***" : ""));
        OkHttpUtils.getInstance(getActivity()).asyncGet("http://api.example:8285/rest/home/cityGoods", token, new OkHttpUtils.HttpCallBack() {
            @Override
            public void onSuccess(Request request, String result) {
                Log.i("同城视频+++++++++++++++++", result);
                try {
                    JSONObject datas = new JSONObject(result);
                    int code = datas.optInt("code");
                    String message = datas.optString("message");
                    // Code 1 means success. Each element of "data" is turned back into a JSON
                    // string and parsed by Gson into a HomeVideoBean. Entries are appended, not
                    // replaced, so a second load adds to what is already shown.
                    if (code == 1) {
                        JSONArray jsonArray = datas.optJSONArray("data");
                        Gson gson = new Gson();
                        for (int i = 0; i < jsonArray.length(); i++){
                            HomeVideoBean homeVideoBean = gson.fromJson(jsonArray.optJSONObject(i).toString(), HomeVideoBean.class);
                            urlList.add(homeVideoBean);
                        }
                        // A single notify after the loop rebinds every item at once, instead of
                        // once per added row.
                        videoAdapter.notifyDataSetChanged();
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
    //用户关注
    private void loadAddFollowDatas(String otherId, int position) {
        Log.i("i","token:"+(token != null && token.length() > 0 ? "***" : ""));
        // The request body is a one-field JSON object holding the other user's id.
        JSONObject jsonObject = new JSONObject();
        try {
            jsonObject.put("otherId", otherId);
        } catch (JSONException e) {
            e.printStackTrace();
        }

        OkHttpUtils.getInstance(getActivity()).asyncPost("http://api.example:8285/rest/follow/attention", jsonObject, token, new OkHttpUtils.HttpCallBack() {
            @Override
            public void onSuccess(Request request, String result) {
                Log.i("+++++++++++++++++", result);
                try {
                    JSONObject datas = new JSONObject(result);
                    int code = datas.optInt("code");
                    String message = datas.optString("message");
                    if (code == 1) {
                        // position is the adapter index captured when the follow tap listener was
                        // bound. The flag toggles: 1 becomes 0, and any other value becomes 1. The
                        // same object is set back, and the notify rebinds so iv_follow is hidden
                        // when the flag is 1.
                        HomeVideoBean homeVideoBean = urlList.get(position);
                        if (homeVideoBean.follow == 1){
                            homeVideoBean.follow = 0;
                        } else {
                            homeVideoBean.follow = 1;
                        }
                        urlList.set(position, homeVideoBean);
                        videoAdapter.notifyDataSetChanged();
                    } else if (code == 401) {
                        clickLogin();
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
    //视频点赞
    private void loadAddVideoLikeDatas(String pid, int position) {
        Log.i("i","token:"+(token != null && token.length() > 0 ? "***" : ""));
        // Same flow as the follow request, keyed by the video id as "pid". On success it toggles
        // support, which switches the like icon on rebind.
        JSONObject jsonObject = new JSONObject();
        try {
            jsonObject.put("pid", pid);
        } catch (JSONException e) {
            e.printStackTrace();
        }

        OkHttpUtils.getInstance(getActivity()).asyncPost("http://api.example:8285/rest/goods/support", jsonObject, token, new OkHttpUtils.HttpCallBack() {
            @Override
            public void onSuccess(Request request, String result) {
                Log.i("+++++++++++++++++", result);
                try {
                    JSONObject datas = new JSONObject(result);
                    int code = datas.optInt("code");
                    String message = datas.optString("message");
                    if (code == 1) {
                        HomeVideoBean homeVideoBean = urlList.get(position);
                        if (homeVideoBean.support == 1){
                            homeVideoBean.support = 0;
                        } else {
                            homeVideoBean.support = 1;
                        }
                        urlList.set(position, homeVideoBean);
                        videoAdapter.notifyDataSetChanged();
                    } else if (code == 401) {
                        clickLogin();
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
    //视频收藏
    private void loadAddVideoCollectDatas(String pid, int position) {
        Log.i("i","token:"+(token != null && token.length() > 0 ? "***" : ""));
        // Same flow as the like request, sent to the collect endpoint. On success it toggles ct,
        // which switches the collection icon on rebind.
        JSONObject jsonObject = new JSONObject();
        try {
            jsonObject.put("pid", pid);
        } catch (JSONException e) {
            e.printStackTrace();
        }

        OkHttpUtils.getInstance(getActivity()).asyncPost("http://api.example:8285/rest/goods/collect", jsonObject, token, new OkHttpUtils.HttpCallBack() {
            @Override
            public void onSuccess(Request request, String result) {
                Log.i("+++++++++++++++++", result);
                try {
                    JSONObject datas = new JSONObject(result);
                    int code = datas.optInt("code");
                    String message = datas.optString("message");
                    if (code == 1) {
                        HomeVideoBean homeVideoBean = urlList.get(position);
                        if (homeVideoBean.ct == 1){
                            homeVideoBean.ct = 0;
                        } else {
                            homeVideoBean.ct = 1;
                        }
                        urlList.set(position, homeVideoBean);
                        videoAdapter.notifyDataSetChanged();
                    } else if (code == 401) {
                        clickLogin();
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

    //添加监听
    private void addListener() {
        // Playback is switched only when scrolling comes to rest, not during onScrolled, so a
        // player starts once per page change.
        recyclerView.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(RecyclerView recyclerView, int newState) {
                switch (newState) {
                    case RecyclerView.SCROLL_STATE_IDLE:
                        // The snap helper returns the view it aligned. When the list is empty
                        // there is no such view, and getChildAdapterPosition then returns
                        // NO_POSITION, which is handled just below.
                        View closeView = snapHelper.findSnapView(layoutManager);
                        int position = recyclerView.getChildAdapterPosition(closeView);
                        Log.i("i", "----------播放停止滚动" + position);
                        if (position == RecyclerView.NO_POSITION) {
                            Toast.makeText(getActivity(), "暂无视频数据", Toast.LENGTH_SHORT).show();
                            return;
                        }
                        // Example: currentPosition is 0 and the user swipes to 1. All players are
                        // released, the holder at 1 starts, and currentPosition becomes 1. A drag
                        // that springs back to 1 leaves the position unchanged, so nothing
                        // restarts.
                        if (currentPosition != position) {
                            MyVideoPlayer.releaseAllVideos();//释放
                            RecyclerView.ViewHolder holder = recyclerView.getChildViewHolder(closeView);
                            // The snapped view's holder should always be a VideoViewHolder. The
                            // check keeps a null or foreign holder from being cast.
                            if (holder != null && holder instanceof VideoAdapter.VideoViewHolder) {
                                ((VideoAdapter.VideoViewHolder) holder).mp_video.startVideo();//开始播放
                            }
                        }
                        // Updated even when unchanged, so later rebinds in onBindViewHolder start
                        // the same page.
                        currentPosition = position;
                        break;
                    // The settling and dragging states are only logged; they do not change
                    // playback.
                    case RecyclerView.SCROLL_STATE_SETTLING:
                        Log.i("i", "----------播放惯性滑动" + recyclerView.getChildAdapterPosition(snapHelper.findSnapView(layoutManager)));
                        break;
                    case RecyclerView.SCROLL_STATE_DRAGGING:
                        Log.i("i", "----------播放拖动" + recyclerView.getChildAdapterPosition(snapHelper.findSnapView(layoutManager)));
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
        // Players are released when the fragment is destroyed, so none keeps running after the
        // screen is gone.
        MyVideoPlayer.releaseAllVideos();
        Log.i("i","onDestroy------");
    }

    @Override
    public void onPause() {
        super.onPause();
        Log.i("i","onPause------");
    }

    //相当于Fragment的onResume
    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        super.setUserVisibleHint(isVisibleToUser);
        Log.i("i","--------setUserVisibleHint"+isVisibleToUser);
        isShow = isVisibleToUser;
        if (isVisibleToUser) {
            if (recyclerView != null && urlList.size() > 0) {
                // With isShow now true, rebinding lets onBindViewHolder start the item at 0 or at
                // currentPosition.
                videoAdapter.notifyDataSetChanged();
            }
        } else {
            // When the fragment is hidden, every player is released.
            MyVideoPlayer.releaseAllVideos();
        }
    }

    /**
     * Repeats the visibility branch of setUserVisibleHint using the stored isShow value, without
     * changing it.
     */
    public void changeVideo() {
        if (isShow) {
            if (recyclerView != null && urlList.size() > 0) {
                videoAdapter.notifyDataSetChanged();
            }
        } else {
            MyVideoPlayer.releaseAllVideos();
        }
    }

    @Override
    public void onStart() {
        super.onStart();
        Log.i("i","onStart------");
    }

    /**
     * Binds each HomeVideoBean to one full-page item holding the video player, the author,
     * counters and action buttons.
     */
    class VideoAdapter extends RecyclerView.Adapter<VideoAdapter.VideoViewHolder>{

        private List<HomeVideoBean> list;

        public VideoAdapter(List<HomeVideoBean> urlList) {
            // Keeps the fragment's list reference, so changes made by the fragment show here after
            // a notify.
            this.list = urlList;
            Log.i("i","----------VideoAdapter");
        }

        @Override
        public VideoViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            Log.i("i","----------onCreateViewHolder");
            View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_home_video, parent, false);
            return new VideoViewHolder(view);
        }

        @Override
        public void onBindViewHolder(VideoViewHolder holder, int position) {
            HomeVideoBean homeVideoBean = list.get(position);

            // pic is handed to the player as its source, together with an index label such as
            // "第2个视频" for position 2.
            holder.mp_video.setUp(homeVideoBean.pic, "第" + position + "个视频", MyVideoPlayer.SCREEN_NORMAL);

            // Both branches require isShow. Example: with isShow true and currentPosition 3, a
            // full rebind starts item 3, and item 0 also starts whenever it is bound.
            if(position == 0 && isShow){//page=0开始播放，其余默认暂停
                holder.mp_video.startVideo();
                Log.i("i","----------播放2"+position);
            } else if(position == currentPosition && isShow) {//滑动播放
                holder.mp_video.startVideo();
                Log.i("i","----------播放3"+position);
            }

            // When the avatar URL is missing, the pending Picasso load is cancelled, so a recycled
            // holder cannot later receive the previous user's picture.
            if (homeVideoBean.headImageUrl != null && homeVideoBean.headImageUrl.length() > 0) {
                Picasso.with(getActivity()).load(homeVideoBean.headImageUrl).error(R.mipmap.mine_user).into(holder.iv_user);
            } else {
                Picasso.with(getActivity()).cancelRequest(holder.iv_user);
                holder.iv_user.setImageResource(R.mipmap.mine_user);
            }
            holder.tv_user.setText(homeVideoBean.nickName);
            holder.tv_title.setText(homeVideoBean.content);
            holder.tv_share.setText(String.valueOf(homeVideoBean.share));
            holder.tv_like.setText(String.valueOf(homeVideoBean.supportNum));
            holder.tv_eye.setText(String.valueOf(homeVideoBean.playNum));
            holder.tv_comment.setText(String.valueOf(homeVideoBean.commentNum));
            //按钮状态
            if (homeVideoBean.follow == 1) {
                holder.iv_follow.setVisibility(View.GONE);
            } else {
                holder.iv_follow.setVisibility(View.VISIBLE);
            }
            if (homeVideoBean.support == 1) {
                holder.iv_like.setImageResource(R.mipmap.home_like_1);
            } else {
                holder.iv_like.setImageResource(R.mipmap.home_like);
            }
            if (homeVideoBean.ct == 1) {
                holder.iv_collection.setImageResource(R.mipmap.home_collection_1);
            } else {
                holder.iv_collection.setImageResource(R.mipmap.home_collection_0);
            }
            //地址显示
            if (homeVideoBean.address != null && homeVideoBean.address.length() > 0) {
                holder.tv_address.setText(homeVideoBean.address);
                holder.layout_address.setVisibility(View.VISIBLE);
            } else {
                holder.tv_address.setText("");
                holder.layout_address.setVisibility(View.GONE);
            }
            //商城显示
            if (homeVideoBean.type == 2) {
                holder.layout_mall.setVisibility(View.VISIBLE);
            } else {
                holder.layout_mall.setVisibility(View.INVISIBLE);
            }

            //封面显示
            Glide.with(getActivity()).load(homeVideoBean.graph).into(holder.mp_video.thumbImageView);

            Log.i("i","----------onBindViewHolder"+position);

            // Listeners are created again on every bind, capturing this item and its position, so
            // a recycled holder acts on the item it currently shows.
            holder.iv_user.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Intent intent = new Intent();
                    intent.putExtra("otherId", String.valueOf(homeVideoBean.userId));
                    intent.setClass(getActivity(), OtherHomePageActivity.class);
                    startActivity(intent);
                }
            });

            // The cast needs the fragment to be hosted by MainActivity, which then shows the goods
            // popup for this video id.
            holder.layout_mall.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    ((MainActivity) getActivity()).clickHomeGoodsPopView(String.valueOf(homeVideoBean.id));
                }
            });
            holder.iv_follow.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    loadAddFollowDatas(String.valueOf(homeVideoBean.userId), position);
                }
            });
            // Uses the same MainActivity cast to open the comment popup for this video id.
            holder.layout_comment.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    ((MainActivity) getActivity()).clickCommentPopView(String.valueOf(homeVideoBean.id));
                }
            });
            holder.iv_like.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    loadAddVideoLikeDatas(String.valueOf(homeVideoBean.id), position);
                }
            });
            holder.iv_collection.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    loadAddVideoCollectDatas(String.valueOf(homeVideoBean.id), position);
                }
            });
        }

        @Override
        public int getItemCount() {
            // The count is read from the shared list, so rows appended by the load callback appear
            // after the notify.
            return list.size();
        }

        /**
         * Looks up every child view once per inflated item, so binding only sets values.
         */
        class VideoViewHolder extends RecyclerView.ViewHolder{
            public View rootView;
            public MyVideoPlayer mp_video;
            public RelativeLayout layout_comment,layout_mall,layout_address;
            public TextView tv_title,tv_address,tv_user,tv_comment,tv_eye,tv_like,tv_share;
            public LTRoundImageView iv_user;
            public ImageView iv_follow,iv_like,iv_collection;

            public VideoViewHolder(View rootView) {
                super(rootView);
                this.rootView = rootView;
                // Each cast must match the view type declared under that id in item_home_video; a
                // mismatch throws when the holder is created.
                this.mp_video = (MyVideoPlayer)rootView.findViewById(R.id.mp_video);
                this.layout_comment = (RelativeLayout)rootView.findViewById(R.id.layout_comment);
                this.layout_mall = (RelativeLayout)rootView.findViewById(R.id.layout_mall);
                this.layout_address = (RelativeLayout)rootView.findViewById(R.id.layout_address);

                this.tv_title = (TextView)rootView.findViewById(R.id.tv_title);
                this.tv_address = (TextView)rootView.findViewById(R.id.tv_address);
                this.tv_user = (TextView)rootView.findViewById(R.id.tv_user);
                this.tv_comment = (TextView)rootView.findViewById(R.id.tv_comment);
                this.tv_eye = (TextView)rootView.findViewById(R.id.tv_eye);
                this.tv_like = (TextView)rootView.findViewById(R.id.tv_like);
                this.tv_share = (TextView)rootView.findViewById(R.id.tv_share);

                this.iv_user = (LTRoundImageView)rootView.findViewById(R.id.iv_user);
                this.iv_follow = (ImageView)rootView.findViewById(R.id.iv_follow);
                this.iv_like = (ImageView)rootView.findViewById(R.id.iv_like);
                this.iv_collection = (ImageView)rootView.findViewById(R.id.iv_collection);

            }
        }
    }
}
