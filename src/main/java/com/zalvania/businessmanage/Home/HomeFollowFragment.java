/*
 * Shows a vertically paged video feed of followed items, fetched once when the view is created and
 * appended to urlList, which the adapter shares by reference. A PagerSnapHelper settles one item
 * at a time. When scrolling stops on a different position than currentPosition, all players are
 * released and the snapped holder's player is started. Follow, like and collect taps post to the
 * server and, on code 1, flip the matching flag in the bean and rebind; code 401 goes to
 * clickLogin. isShow, set by setUserVisibleHint or by the parent, decides whether binding starts
 * playback and whether changeVideo releases players.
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

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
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

/**
 * Extends BaseFragment so the parent pager can hold it next to the other home pages and use the
 * clickLogin handler the toggle requests rely on.
 */
public class HomeFollowFragment extends BaseFragment {

    private View view;
    private RecyclerView recyclerView;
    private VideoAdapter videoAdapter;
    private LinearLayoutManager layoutManager;
    private PagerSnapHelper snapHelper;
    /**
     * Same list object the adapter reads, so every change here (appends in the feed callback, set
     * in the toggle callbacks) must be followed by notifyDataSetChanged to reach the screen.
     */
    private List<HomeVideoBean> urlList;

    /**
     * isLogin and token are read once in onCreateView from the userInfoFile store, so a login made
     * after the view exists is not sent until the view is created again.
     */
    public SharedPreferencesUtil preferencesUtil;
    public boolean isLogin;
    public String token;

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        view = inflater.inflate(R.layout.fragment_home_follow, container, false);
        preferencesUtil = new SharedPreferencesUtil(getActivity());
        isLogin = preferencesUtil.getBoolean("userInfoFile", "isLogin", false);
        token = preferencesUtil.getString("userInfoFile", "token", "");
        // Must exist before initViews, because the adapter keeps this exact reference; assigning a
        // new list later would leave the adapter showing the old one.
        urlList = new ArrayList<>();

        // Order matters: initViews creates recyclerView, snapHelper and videoAdapter, which
        // addListener and the feed callback both use.
        initViews();
        addListener();
        loadFollowListDatas();
        Log.i("i", "changeVideo---2--"+String.valueOf(urlList.size()));
        return view;
    }

    private void initViews() {
        recyclerView = view.findViewById(R.id.recyclerView);
        snapHelper = new PagerSnapHelper();
        // Snaps the list so exactly one item settles after each drag or fling; the scroll listener
        // relies on findSnapView to learn which item that is.
        snapHelper.attachToRecyclerView(recyclerView);
        videoAdapter = new VideoAdapter(urlList);
        layoutManager = new LinearLayoutManager(getActivity(), RecyclerView.VERTICAL, false);
        recyclerView.setLayoutManager(layoutManager);
        recyclerView.setAdapter(videoAdapter);
    }

    /** 关注视频数据 */
    private void loadFollowListDatas() {
        // Logs only whether a token is present, never its value.
        Log.i("i", "token set:" + (token != null && token.length() > 0));
        // Fetches the followed feed with the saved token; the response is an envelope with code,
        // message and a data array.
        OkHttpUtils.getInstance(getActivity()).asyncGet("http://api.example:8285/rest/home/followGoods", token, new OkHttpUtils.HttpCallBack() {
            @Override
            public void onSuccess(Request request, String responseBody) {
                Log.i("关注视频+++++++++++++++++", responseBody);
                try {
                    JSONObject object = new JSONObject(responseBody);
                    int code = object.optInt("code");
                    String message = object.optString("message");

                    // Code 1 is success; any other code is treated as an error whose message is
                    // toasted.
                    if (code == 1){
                        JSONArray array = object.optJSONArray("data");
                        Gson gson = new Gson();
                        // Each element is re-serialised and mapped to HomeVideoBean by Gson, then
                        // appended rather than replacing the list; a data array of 3 items takes
                        // urlList from 0 to 3, so getItemCount becomes 3 after the notify.
                        for (int i=0;i<array.length();i++){
                            JSONObject object1 = array.optJSONObject(i);
                            HomeVideoBean bean = gson.fromJson(object1.toString(), HomeVideoBean.class);
                            urlList.add(bean);
                        }
                        Log.i("i", "changeVideo---2--"+String.valueOf(urlList.size()));
                        videoAdapter.notifyDataSetChanged();
                    }else if (getActivity() != null) {
                        Toast.makeText(getActivity(), message, Toast.LENGTH_SHORT).show();
                    }

                } catch (JSONException e) {
                    // A malformed body only prints the stack trace; urlList keeps whatever it had.
                    e.printStackTrace();
                }
            }

            // Transport failures leave urlList as it is and show nothing.
            @Override
            public void onError(Request request, IOException e) {

            }
        });
    }

    /** 点击添加关注商家 */
    private void loadAddFollowDatas(final String otherId, final int posion) {
        Log.i("i", "token set:" + (token != null && token.length() > 0));
        JSONObject object = new JSONObject();
        try {
            // put declares JSONException; if it were thrown, the body would go out without
            // otherId.
            object.put("otherId", otherId);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        OkHttpUtils.getInstance(getActivity()).asyncPost("http://api.example:8285/rest/follow/attention", object, token, new OkHttpUtils.HttpCallBack() {
            @Override
            public void onSuccess(Request request, String responseBody) {
                Log.i("+++++++++++++++++", responseBody);
                try {
                    JSONObject object = new JSONObject(responseBody);
                    int code = object.optInt("code");
                    String message = object.optString("message");

                    // Flips follow: exactly 1 becomes 0 and any other value becomes 1. For
                    // example, 0 becomes 1, and the rebind then hides iv_follow for that row.
                    if (code == 1){
                        HomeVideoBean bean = urlList.get(posion);
                        if (bean.follow == 1){
                            bean.follow = 0;
                        }else {
                            bean.follow = 1;
                        }
                        urlList.set(posion, bean);
                        // A full rebind is used, so every bound row runs onBindViewHolder again,
                        // including its playback check.
                        videoAdapter.notifyDataSetChanged();
                    }else if (code == 401){
                        clickLogin();
                    }else if (getActivity() != null) {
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

    /** 点赞商品 */
    private void loadAddVideoLikeDatas(final String pid, final int posion) {
        Log.i("i", "token set:" + (token != null && token.length() > 0));
        JSONObject object = new JSONObject();
        try {
            object.put("pid", pid);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        OkHttpUtils.getInstance(getActivity()).asyncPost("http://api.example:8285/rest/goods/support", object, token, new OkHttpUtils.HttpCallBack() {
            @Override
            public void onSuccess(Request request, String responseBody) {
                Log.i("+++++++++++++++++", responseBody);
                try {
                    JSONObject object = new JSONObject(responseBody);
                    int code = object.optInt("code");
                    String message = object.optString("message");

                    // Only code 1 changes local state, so the icon never changes unless the server
                    // accepted the like.
                    if (code == 1){
                        HomeVideoBean bean = urlList.get(posion);
                        if (bean.support == 1){
                            bean.support = 0;
                        }else {
                            bean.support = 1;
                        }
                        urlList.set(posion, bean);
                        videoAdapter.notifyDataSetChanged();
                    }else if (code == 401){
                        clickLogin();
                    }else if (getActivity() != null) {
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

    /** 收藏商品 */
    private void loadAddVideoCollectDatas(final String pid, final int posion) {
        Log.i("i", "token set:" + (token != null && token.length() > 0));
        JSONObject object = new JSONObject();
        try {
            object.put("pid", pid);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        OkHttpUtils.getInstance(getActivity()).asyncPost("http://api.example:8285/rest/goods/collect", object, token, new OkHttpUtils.HttpCallBack() {
            @Override
            public void onSuccess(Request request, String responseBody) {
                Log.i("+++++++++++++++++", responseBody);
                try {
                    JSONObject object = new JSONObject(responseBody);
                    int code = object.optInt("code");
                    String message = object.optString("message");

                    // The flag is changed only after the server reports success, so a failed
                    // request leaves the icon unchanged.
                    if (code == 1){
                        HomeVideoBean bean = urlList.get(posion);
                        if (bean.ct == 1){
                            bean.ct = 0;
                        }else {
                            bean.ct = 1;
                        }
                        urlList.set(posion, bean);
                        videoAdapter.notifyDataSetChanged();
                    }else if (code == 401){
                        clickLogin();
                    }else if (getActivity() != null) {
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
     * Last adapter position the list settled on. It starts at 0, which matches the first item, so
     * the first settle on item 0 does not restart playback that onBindViewHolder already began.
     */
    private int currentPosition ;
    private void addListener() {
        recyclerView.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrolled(@NonNull RecyclerView recyclerView, int dx, int dy) {

            }
            @Override
            public void onScrollStateChanged(@NonNull RecyclerView recyclerView, int newState) {
                // Only SCROLL_STATE_IDLE acts; the dragging and settling branches just log the
                // snap position.
                switch (newState) {
                    case RecyclerView.SCROLL_STATE_DRAGGING:
                        Log.i("i", "----------播放拖动" + recyclerView.getChildAdapterPosition(snapHelper.findSnapView(layoutManager)));
                        break;
                    case RecyclerView.SCROLL_STATE_IDLE:
                        // With no children findSnapView returns null and getChildAdapterPosition
                        // then yields NO_POSITION, which is how an empty feed reaches the toast
                        // below.
                        View view = snapHelper.findSnapView(layoutManager);
                        int position = recyclerView.getChildAdapterPosition(view);
                        Log.i("i", "----------播放停止滚动" + position);
                        // Returning here keeps currentPosition unchanged when no item is snapped.
                        if (position == RecyclerView.NO_POSITION) {
                            Toast.makeText(getActivity(), "暂无视频数据", Toast.LENGTH_SHORT).show();
                            return;
                        }
                        // For example, settling from 0 to 1 releases all players, starts holder 1
                        // and records 1; settling again on the same item skips both steps, so its
                        // video is not restarted.
                        if (currentPosition != position) {
                            MyVideoPlayer.releaseAllVideos();
                            RecyclerView.ViewHolder holder = recyclerView.getChildViewHolder(view);
                            // getChildViewHolder returns this adapter's holder type, and the
                            // instanceof check also rules out null before the cast.
                            if (holder != null && holder instanceof VideoAdapter.VideoViewHolder) {
                                ((VideoAdapter.VideoViewHolder) holder).mp_video.startVideo();
                            }
                        }
                        // Updated after the comparison so the check above always sees the previous
                        // position.
                        currentPosition = position;
                        break;
                    case RecyclerView.SCROLL_STATE_SETTLING:
                        Log.i("i", "----------播放惯性滑动" + recyclerView.getChildAdapterPosition(snapHelper.findSnapView(layoutManager)));
                        break;
                }
            }
        });
    }

    @Override
    public void onResume() {
        super.onResume();
        Log.i("i", "onResume------");
    }

    @Override
    public void onStart() {
        super.onStart();
        Log.i("i", "onStart------");
    }

    @Override
    public void onStop() {
        super.onStop();
        Log.i("i", "onStop------");
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Releases players when the fragment is destroyed so playback does not outlive it.
        MyVideoPlayer.releaseAllVideos();
        Log.i("i", "onDestroy------");
    }

    @Override
    public void onPause() {
        super.onPause();
        Log.i("i", "onPause------");
    }

    /**
     * Written by setUserVisibleHint and directly by HomeFragment before it calls changeVideo; read
     * by onBindViewHolder to decide whether to start playback.
     */
    public boolean isShow = false;
    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        super.setUserVisibleHint(isVisibleToUser);
        Log.i("i", "--------setUserVisibleHint"+isVisibleToUser);
        isShow = isVisibleToUser;
        // On becoming visible with data, a full rebind lets onBindViewHolder start the current
        // item. The recyclerView check skips this when the hint arrives before onCreateView has
        // run.
        if (isVisibleToUser) {
            if (recyclerView != null && urlList.size() > 0 ){
                videoAdapter.notifyDataSetChanged();
            }
        } else {
            MyVideoPlayer.releaseAllVideos();
        }
    }

    /** 可见时刷新列表重新播放，不可见时释放视频 */
    public void changeVideo() {
        Log.i("i", "changeVideo---1");
        if (isShow) {
            if (recyclerView != null && urlList.size() > 0 ){
                videoAdapter.notifyDataSetChanged();
                Log.i("i", "changeVideo---3");
            }
            Log.i("i", "changeVideo---2--"+String.valueOf(urlList.size()));
        } else {
            MyVideoPlayer.releaseAllVideos();
            Log.i("i", "changeVideo---2--"+String.valueOf(urlList.size()));
        }
    }

    /**
     * Inner, not static, because binding reads the fragment's isShow and currentPosition and calls
     * its request methods.
     */
    class VideoAdapter extends RecyclerView.Adapter<VideoAdapter.VideoViewHolder>{

        private List<HomeVideoBean> list;

        public VideoAdapter(List<HomeVideoBean> urlList) {
            this.list = urlList;
            Log.i("i", "----------VideoAdapter");
        }

        @NonNull
        @Override
        public VideoViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
            Log.i("i", "----------onCreateViewHolder");
            View rootView = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_home_video, parent, false);
            return new VideoViewHolder(rootView);
        }

        @Override
        public void onBindViewHolder(@NonNull VideoViewHolder holder, final  int position) {
            final HomeVideoBean bean = list.get(position);
            Log.i("i", "----------播放1"+position);
            // Sets up each row's player with bean.pic as its source and a title built from the
            // position.
            holder.mp_video.setUp(bean.pic , "第" + position + "个视频", MyVideoPlayer.SCREEN_NORMAL);
            // While visible, binding starts item 0 and the item at currentPosition; every other
            // row is only set up and waits for the scroll listener.
            if (position == 0 && isShow){
                holder.mp_video.startVideo();
                Log.i("i", "----------播放2"+position);
            } else if (position == currentPosition && isShow) {
                holder.mp_video.startVideo();
                Log.i("i", "----------播放3"+position);
            }

            if (bean.headImageUrl != null && bean.headImageUrl.length() > 0){
                // Falls back to the mine_user image if the avatar load fails.
                Picasso.with(getActivity())
                        .load(bean.headImageUrl)
                        .error(R.mipmap.mine_user)
                        .into(holder.iv_user);
            } else {
                // With no avatar URL, any pending load on this recycled view is cancelled first,
                // so an earlier row's image cannot replace the default icon afterwards.
                Picasso.with(getActivity()).cancelRequest(holder.iv_user);
                holder.iv_user.setImageResource(R.mipmap.mine_user);
            }
            holder.tv_user.setText(bean.nickName);
            holder.tv_title.setText(bean.content);
            holder.tv_share.setText(String.valueOf(bean.share));
            holder.tv_like.setText(String.valueOf(bean.supportNum));
            holder.tv_eye.setText(String.valueOf(bean.playNum));
            holder.tv_comment.setText(String.valueOf(bean.commentNum));
            // Each flag counts as on only when it equals 1; any other value shows the off state.
            if (bean.follow == 1){
                holder.iv_follow.setVisibility(View.GONE);
            }else {
                holder.iv_follow.setVisibility(View.VISIBLE);
            }
            if (bean.support == 1){
                holder.iv_like.setImageResource(R.mipmap.home_like_1);
            }else {
                holder.iv_like.setImageResource(R.mipmap.home_like);
            }
            if (bean.ct == 1){
                holder.iv_collection.setImageResource(R.mipmap.home_collection_1);
            }else {
                holder.iv_collection.setImageResource(R.mipmap.home_collection_0);
            }


            if (bean.address != null && bean.address.length() > 0){
                holder.tv_address.setText(bean.address);
                holder.layout_address.setVisibility(View.VISIBLE);
            }else {
                // The text is cleared as well as hidden so a recycled holder never carries an old
                // address.
                holder.tv_address.setText("");
                holder.layout_address.setVisibility(View.GONE);
            }

            // Type 2 shows the mall entry. Other types use INVISIBLE, so the entry keeps its space
            // in the layout.
            if (bean.type == 2){
                holder.layout_mall.setVisibility(View.VISIBLE);
            }else {
                holder.layout_mall.setVisibility(View.INVISIBLE);
            }

            // Glide loads bean.graph into the player's thumbnail view.
            Glide.with(getActivity()).load(bean.graph).into(holder.mp_video.thumbImageView);
            Log.i("i", "----------onBindViewHolder"+position);

            // Opens OtherHomePageActivity with the author's userId as otherId.
            holder.iv_user.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Intent intent = new Intent();
                    intent.putExtra("otherId", String.valueOf(bean.userId));
                    intent.setClass(getActivity(), OtherHomePageActivity.class);
                    startActivity(intent);
                }
            });

            holder.layout_mall.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    ((MainActivity)getActivity()).clickHomeGoodsPopView(String.valueOf(bean.id));
                }
            });

            // The position passed to the toggle requests is the one captured at this bind, and
            // their callbacks index urlList with it.
            holder.iv_follow.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    loadAddFollowDatas(String.valueOf(bean.userId), position);
                }
            });

            holder.layout_comment.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    ((MainActivity)getActivity()).clickCommentPopView(String.valueOf(bean.id));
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
            return list.size();
        }

        class VideoViewHolder extends RecyclerView.ViewHolder {

            public View rootView;
            public MyVideoPlayer mp_video;
            public TextView tv_title, tv_address, tv_user, tv_comment, tv_eye, tv_share, tv_like;
            public LTRoundImageView iv_user;
            public ImageView iv_follow, iv_like, iv_collection;
            public RelativeLayout layout_comment, layout_mall, layout_address;

            /**
             * Looks up each child view once per holder so rebinding only sets values.
             */
            public VideoViewHolder(View itemView) {
                super(itemView);
                rootView = itemView;
                mp_video = itemView.findViewById(R.id.mp_video);
                layout_comment = itemView.findViewById(R.id.layout_comment);
                layout_mall = itemView.findViewById(R.id.layout_mall);
                layout_address = itemView.findViewById(R.id.layout_address);
                tv_title = itemView.findViewById(R.id.tv_title);
                tv_address = itemView.findViewById(R.id.tv_address);
                tv_user = itemView.findViewById(R.id.tv_user);
                iv_user = itemView.findViewById(R.id.iv_user);
                iv_follow = itemView.findViewById(R.id.iv_follow);
                iv_like = itemView.findViewById(R.id.iv_like);
                iv_collection = itemView.findViewById(R.id.iv_collection);
                tv_comment = itemView.findViewById(R.id.tv_comment);
                tv_eye = itemView.findViewById(R.id.tv_eye);
                tv_like = itemView.findViewById(R.id.tv_like);
                tv_share = itemView.findViewById(R.id.tv_share);
            }
        }
    }

}
