/*
 * Shows the current user's fans in a list and lets the user follow a fan back or open a private
 * chat with them. onCreateView inflates the layout, finds the ListView, then starts an async GET
 * sent with the inherited token. On a success code of 1 the response's data array is mapped with
 * Gson into MyFansBean objects, and only then is the adapter built and attached. Tapping a row's
 * status area posts that fan's userId to the follow-toggle call; on success the cached bean's
 * mutual flag is flipped and the adapter redrawn, so the row changes without reloading the list.
 * The fragment and its adapter share one list instance.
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
import com.zalvania.businessmanage.Mine.Bean.MyFansBean;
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

public class MyFansFragment extends BaseFragment{

    private View view;

    /**
     * Null until the first successful load; the adapter keeps this same list reference, so changes
     * made here in the toggle callback are what the adapter draws.
     */
    private List<MyFansBean> myFansBeans; // list_view集合数据
    /**
     * Created only in setUpDatas, so it stays null until the fan list has loaded once.
     */
    private MyFansListViewAdapt adapt;
    private ListView listView;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Kept in a field because initViews looks up the ListView from it.
        view = inflater.inflate(R.layout.fragment_my_fans, container, false);

        // Must run before the request so listView is already set when the callback calls
        // setUpDatas.
        initViews();
        // The request is asynchronous, so the view is returned with an empty list and filled in
        // later by the callback.
        loadMyFansListDatas();

        return view;
    }

    private void initViews() {
        listView = (ListView) view.findViewById(R.id.list_view);
    }

    private void setUpDatas() {
        // A new adapter is built on every load, wrapping the freshly built list.
        adapt =new MyFansListViewAdapt(myFansBeans);
        listView.setAdapter(adapt);
        adapt.notifyDataSetChanged();
    }

    // 获取我的粉丝 带token
    private void loadMyFansListDatas() {
        // GET sent with the token; the success callback parses the body and the error callback
        // does nothing, so a network failure leaves the list as it was.
        OkHttpUtils.getInstance(getActivity()).asyncGet("http://shop-api.example:8285/rest/follow/fans", token, new OkHttpUtils.HttpCallBack() {
            //请求成功后回调
            @Override
            public void onSuccess(Request request, String object) {
                Log.i("我的粉丝+++++++++++++++++", object);
                try {
                    JSONObject result = new JSONObject(object);
                    // optInt gives 0 when code is absent, so a reply without it takes the toast
                    // branch, and optString gives an empty message in that case.
                    int code = result.optInt("code");
                    String message = result.optString("message");

                    if (code == 1) {
                        JSONArray datas = result.optJSONArray("data");
                        Gson gson = new Gson();
                        // Replaced rather than appended, so a later load drops the previous
                        // entries.
                        myFansBeans = new ArrayList<>();
                        for (int i = 0; i < datas.length(); i++) {
                            JSONObject object1 = datas.optJSONObject(i);
                            // Each element is turned back into a JSON string and mapped by Gson
                            // onto MyFansBean's fields by name.
                            MyFansBean bean = gson.fromJson(object1.toString(), MyFansBean.class);
                            myFansBeans.add(bean);
                        }
                        // Runs after the whole array is read; an empty data array yields an empty
                        // list and an empty ListView.
                        setUpDatas();

                    } else if (getActivity() != null) {
                        Toast.makeText(getActivity(), message, Toast.LENGTH_SHORT).show();
                    }
                } catch (JSONException e) {
                    // A parse failure is only logged; the list and adapter keep their earlier
                    // state.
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
        // Request body is a single field, for example {"otherId":"42"} for a fan whose userId is
        // 42.
        JSONObject params = new JSONObject();
        try {
            params.put("otherId", otherId);  // userId 用戶id
        } catch (JSONException e) {
            e.printStackTrace();
        }
        Log.i("i", "互关接口参数：" + params);
        // The same call both follows and unfollows; the client does not say which, it only flips
        // its local flag once the server reports success.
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
                        // Uses the row index captured in getView when the button was bound.
                        MyFansBean myFansBean = myFansBeans.get(position);
                        // Flips the flag: 1 becomes 0 and any other value becomes 1. Example: a
                        // fan with mutual 0 is tapped, the server returns code 1, mutual becomes 1
                        // and the row then shows 已互关.
                        if (myFansBean.mutual == 1) {
                            myFansBean.mutual = 0;
                        } else {
                            myFansBean.mutual = 1;
                        }
                        // The bean was changed in place, so this writes the same reference back
                        // into its slot.
                        myFansBeans.set(position, myFansBean);
                        // Makes the ListView call getView again, which re-reads mutual and
                        // restyles the status button.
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
     * Adapter over the fan list; it reads the list the fragment passed in and builds one row view
     * per bean.
     */
    class MyFansListViewAdapt extends BaseAdapter {

        List<MyFansBean> list;

        public MyFansListViewAdapt(List<MyFansBean> list) {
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
            // The row's position doubles as its id.
            return position;
        }

        @Override
        public View getView(final int position, View convertView, ViewGroup parent) {
            ViewHolder holder;
            // Inflates and caches child views only for a new row; a recycled row reuses the holder
            // stored in its tag.
            if (convertView == null) {
                // Inflated with no parent, so the row is not attached here; the ListView adds it
                // itself.
                convertView = LayoutInflater.from(getActivity()).inflate(R.layout.item_my_fans, null);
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

            final MyFansBean bean = list.get(position);
            // A null or empty URL skips loading and shows the default avatar; cancelling first
            // stops an earlier load meant for this recycled image view from landing on this row
            // later.
            if (bean.headImageUrl != null && bean.headImageUrl.length() > 0) {
                // The same default avatar is shown if the download fails.
                Picasso.with(getActivity()).load(bean.headImageUrl).error(R.mipmap.mine_user).into(holder.iv_user);
            } else {
                Picasso.with(getActivity()).cancelRequest(holder.iv_user);
                holder.iv_user.setImageResource(R.mipmap.mine_user);
            }
            holder.tv_user.setText( bean.nickName );
            holder.tv_des.setText(bean.remarks);

            // Text, text colour and background all change together so a recycled row never keeps
            // the previous row's style.
            if(bean.mutual == 1) {  // 1:已互关 0:未互关
                holder.tv_status.setText("已互关");
                holder.tv_status.setTextColor(getResources().getColor(R.color.titleColor));
                holder.layout_status.setBackgroundResource(R.drawable.border_my_friends_btn_0);
            } else {
                holder.tv_status.setText("回关");
                holder.tv_status.setTextColor(getResources().getColor(R.color.whiteColor));
                holder.layout_status.setBackgroundResource(R.drawable.border_my_friends_btn_1);
            }

            // Set on every bind so the listener captures this row's bean rather than one from an
            // earlier use of the view.
            holder.layout_item.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    //启动单聊
                    Conversation.ConversationType conversationType = Conversation.ConversationType.PRIVATE;
                    // The fan's numeric userId becomes the string target id of the private
                    // conversation.
                    String id = String.valueOf(bean.userId);
                    String destTitle = bean.nickName;
                    Bundle bundle = new Bundle();
                    // The title is only passed when the nickname is non-empty; otherwise the
                    // bundle goes out with no title.
                    if (!TextUtils.isEmpty(destTitle)) {
                        bundle.putString("title", destTitle);
                    }
                    RouteUtils.routeToConversationActivity(getActivity(), conversationType, id, bundle);
                }
            });

            // Bound per row as well, so the toggle call gets this row's userId and position.
            holder.layout_status.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    loadDelFollowDatas(String.valueOf(bean.userId), position);
                }
            });

            return convertView;
        }

        /**
         * Holds the row's child views so they are looked up once per inflated row, not on each
         * bind.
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
