/*
 * Shows the users the current user follows, with a follow/unfollow button and a tap-to-chat action
 * on each row. onCreateView inflates the layout, finds the ListView and starts an async GET sent
 * with the inherited token; on a code of 1 the data array is mapped with Gson into MyFollowBean
 * objects, each marked as followed, and then the adapter is created and attached. Tapping a row's
 * status area posts that user's otherId to the follow-toggle call, and on success the bean's
 * isFollow flag is flipped and the list redrawn in place. The fragment and its adapter share the
 * same list, which the toggle callback edits by row index.
 */
package com.zalvania.businessmanage.Mine;

import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.google.gson.Gson;
import com.zalvania.businessmanage.Mine.Bean.MyFollowBean;
import com.zalvania.businessmanage.Public.BaseFragment;
import com.zalvania.businessmanage.R;
import com.zalvania.businessmanage.Utils.LTRoundImageView;
import com.zalvania.businessmanage.Utils.OkHttpUtils;
import com.squareup.picasso.Picasso;

import io.rong.imkit.utils.RouteUtils;
import io.rong.imlib.model.Conversation;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import okhttp3.Request;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class MyFollowFragment extends BaseFragment{

    private View view;

    /**
     * Null until the first successful load; the adapter holds this very list, so edits made here
     * show up on the next redraw.
     */
    private List<MyFollowBean> myFollowBeans; // list_view集合数据
    /**
     * Only set by setUpDatas, so it is null until a load has succeeded.
     */
    private MyFollowListViewAdapt adapt;
    private ListView listView;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Stored so initViews can find the ListView inside it.
        view = inflater.inflate(R.layout.fragment_my_follow, container, false);

        // Has to precede the request so the callback can attach the adapter to an existing
        // listView.
        initViews();
        // Asynchronous: the view is returned empty and the rows appear once the response arrives.
        loadMyFollowListDatas();

        return view;
    }

    private void initViews() {
        listView = (ListView) view.findViewById(R.id.list_view);
    }

    private void setUpDatas() {
        // Each load creates a new adapter around the newly built list.
        adapt =new MyFollowListViewAdapt(myFollowBeans);
        listView.setAdapter(adapt);
        adapt.notifyDataSetChanged();
    }

    // 获取我的关注 带token
    private void loadMyFollowListDatas() {
        // GET sent with the token; the error callback is empty, so a failed request leaves the
        // screen unchanged.
        OkHttpUtils.getInstance(getActivity()).asyncGet("http://shop-api.example:8285/rest/follow/follows", token, new OkHttpUtils.HttpCallBack() {
            //请求成功后回调
            @Override
            public void onSuccess(Request request, String object) {
                Log.i("我的关注+++++++++++++++++", object);
                try {
                    JSONObject result = new JSONObject(object);
                    // A missing code reads as 0, which falls to the toast branch with an empty
                    // message.
                    int code = result.optInt("code");
                    String message = result.optString("message");

                    if (code == 1) {
                        JSONArray datas = result.optJSONArray("data");
                        Gson gson = new Gson();
                        // A new list replaces any earlier one, so repeated loads do not duplicate
                        // rows.
                        myFollowBeans = new ArrayList<>();
                        for (int i = 0; i < datas.length(); i++) {
                            JSONObject object1 = datas.optJSONObject(i);
                            // Gson fills MyFollowBean from each element's JSON text, matching
                            // fields by name.
                            MyFollowBean bean = gson.fromJson(object1.toString(), MyFollowBean.class);
                            // Every entry in this response is someone the user already follows, so
                            // the flag starts at 1 and the row first shows 已关注.
                            bean.isFollow = 1;
                            myFollowBeans.add(bean);
                        }
                        // Called only after the loop, so the adapter always sees the complete
                        // list; an empty array gives an empty ListView.
                        setUpDatas();

                    } else if (getActivity() != null) {
                        Toast.makeText(getActivity(), message, Toast.LENGTH_SHORT).show();
                    }
                } catch (JSONException e) {
                    // Malformed JSON is just logged, leaving the previous list in place.
                    e.printStackTrace();
                }
            }
            //请求失败后回调
            @Override
            public void onError(Request request, IOException error) {
            }
        });
    }

    // 关注和取消关注接口;  post 带token
    private void loadDelFollowDatas(String otherId, final int position) {
        // Body holds one field, the followed user's id, for example {"otherId":"7"}.
        JSONObject params = new JSONObject();
        try {
            params.put("otherId", otherId);  // userId 用戶id
        } catch (JSONException e) {
            e.printStackTrace();
        }
        // One call serves both follow and unfollow; the direction is never sent, and the local
        // flag is flipped only after the server reports success.
        OkHttpUtils.getInstance(getActivity()).asyncPost("http://shop-api.example:8285/rest/follow/attention", params, token, new OkHttpUtils.HttpCallBack() {
            @Override
            public void onSuccess(Request request, String object) {
                Log.i("+++++++++++++++++", object);
                try {
                    JSONObject result = new JSONObject(object);
                    int code = result.optInt("code");
                    String message = result.optString("message");
                    Log.i("i", String.valueOf(result));

                    if (code == 1) {
                        // Looks up the bean by the position that getView captured for the tapped
                        // row.
                        MyFollowBean myFollowBean = myFollowBeans.get(position);
                        // 1 becomes 0 and anything else becomes 1. Example: tapping 已关注 on a row
                        // with isFollow 1 and getting code 1 back sets it to 0, so the row then
                        // shows 关注 with the white-text style.
                        if (myFollowBean.isFollow == 1) {
                            myFollowBean.isFollow = 0;
                        } else {
                            myFollowBean.isFollow = 1;
                        }
                        // The bean was already changed in place, so this stores the same object
                        // back.
                        myFollowBeans.set(position, myFollowBean);
                        // Triggers a rebind so getView re-reads isFollow and restyles the button.
                        adapt.notifyDataSetChanged();
                    } else if (getActivity() != null) {
                        Toast.makeText(getActivity(), message, Toast.LENGTH_SHORT).show();
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }

            @Override
            public void onError(Request request, IOException error) {
            }
        });
    }

    /**
     * Adapter over the followed-users list; each bean becomes one row with avatar, nickname,
     * remarks and a status button.
     */
    class MyFollowListViewAdapt extends BaseAdapter {

        List<MyFollowBean> list;

        public MyFollowListViewAdapt(List<MyFollowBean> list) {
            this.list = list;
        }

        @Override
        public int getCount() {
            return list.size();
        }

        @Override
        public Object getItem(int position) {
            return list.get(position);
        }

        @Override
        public long getItemId(int position) {
            // Position is used as the item id.
            return position;
        }

        @Override
        public View getView(final int position, View convertView, ViewGroup parent) {
            ViewHolder holder;
            // A new row is inflated and its child views cached in a holder; recycled rows take the
            // holder from their tag.
            if (convertView == null) {
                // No parent is given, so the ListView attaches the row itself.
                convertView = LayoutInflater.from(getActivity()).inflate(R.layout.item_my_follow, null);
                holder = new ViewHolder();
                holder.layout_item = (RelativeLayout) convertView.findViewById(R.id.layout_item);
                holder.layout_status = (RelativeLayout) convertView.findViewById(R.id.layout_status);
                holder.tv_status = (TextView) convertView.findViewById(R.id.tv_status);
                holder.tv_user = (TextView) convertView.findViewById(R.id.tv_user);
                holder.tv_des = (TextView) convertView.findViewById(R.id.tv_des);
                holder.iv_user = (LTRoundImageView) convertView.findViewById(R.id.iv_user);
                convertView.setTag(holder);
            } else {
                holder = (ViewHolder) convertView.getTag();
            }

            final MyFollowBean bean = list.get(position);
            // With a null or empty URL the pending load for this recycled image view is cancelled
            // and the default avatar is set, so an older image cannot arrive over this row.
            if (bean.otherHeadImageUrl != null && bean.otherHeadImageUrl.length() > 0) {
                // Failed downloads fall back to the same default avatar.
                Picasso.with(getActivity()).load(bean.otherHeadImageUrl).error(R.mipmap.mine_user).into(holder.iv_user);
            } else {
                Picasso.with(getActivity()).cancelRequest(holder.iv_user);
                holder.iv_user.setImageResource(R.mipmap.mine_user);
            }
            holder.tv_user.setText( bean.otherNickName );
            holder.tv_des.setText(bean.remarks);

            // All three style properties are set in both branches so a recycled row carries
            // nothing over from the row it showed before.
            if(bean.isFollow == 1) {
                holder.tv_status.setText("已关注");
                holder.tv_status.setTextColor(getResources().getColor(R.color.titleColor));
                holder.layout_status.setBackgroundResource(R.drawable.border_my_friends_btn_0);
            } else {
                holder.tv_status.setText("关注");
                holder.tv_status.setTextColor(getResources().getColor(R.color.whiteColor));
                holder.layout_status.setBackgroundResource(R.drawable.border_my_friends_btn_1);
            }

            // Rebound each time so the click uses this row's bean, not the one the view held
            // earlier.
            holder.layout_item.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    //启动单聊
                    Conversation.ConversationType conversationType = Conversation.ConversationType.PRIVATE;
                    // The chat target is the followed user's otherId, not the current user's id.
                    String id = String.valueOf(bean.otherId);
                    String destTitle = bean.otherNickName;
                    Bundle bundle = new Bundle();
                    // An empty nickname means no title is put in the bundle.
                    if (!TextUtils.isEmpty(destTitle)) {
                        bundle.putString("title", destTitle);
                    }
                    RouteUtils.routeToConversationActivity(getActivity(), conversationType, id, bundle);
                }
            });

            // Passes this row's otherId and position to the toggle call.
            holder.layout_status.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    loadDelFollowDatas(String.valueOf(bean.otherId), position);
                }
            });

            return convertView;
        }

        /**
         * Caches a row's child views so findViewById runs once per inflated row.
         */
        class ViewHolder {
            RelativeLayout layout_item;
            RelativeLayout layout_status;
            TextView tv_status;
            TextView tv_user;
            TextView tv_des;
            LTRoundImageView iv_user;
        }
    }
}
