/*
 * Shows the chat conversation list by embedding the messaging library's ConversationListFragment
 * into the layout's container view. onCreateView inflates fragment_message and swaps a new list
 * fragment into R.id.container through the child fragment manager. The file also holds a ListView
 * adapter over Conversation objects. For each row it shows the latest message text, the sent time,
 * the sender name and the portrait, and a tap opens a private conversation screen. initViews and
 * setUpDatas connect that adapter to beanList, and initViews needs view from onCreateView.
 */
package com.zalvania.businessmanage.Message;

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

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.FragmentTransaction;

import com.zalvania.businessmanage.Public.BaseFragment;
import com.zalvania.businessmanage.R;
import com.zalvania.businessmanage.Utils.LTRoundImageView;
import com.squareup.picasso.Picasso;

import io.rong.imkit.conversationlist.ConversationListFragment;
import io.rong.imkit.utils.RouteUtils;
import io.rong.imlib.model.Conversation;
import io.rong.message.TextMessage;

import java.util.List;

public class MessageFragment extends BaseFragment {
    private View view;
    private MessageListViewAdapt adapt;
    private ListView listView;

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        view = inflater.inflate(R.layout.fragment_message, container, false);

        // The child fragment manager ties the embedded list to this fragment's lifecycle. replace
        // clears whatever already sits in the container, so a re-created view holds one list
        // fragment rather than a stacked pair. commit schedules the change instead of running it
        // at once.
        ConversationListFragment fragment = new ConversationListFragment();
        FragmentTransaction transaction = getChildFragmentManager().beginTransaction();
        transaction.replace(R.id.container, fragment);
        transaction.commit();
        return view;
    }


    /**
     * Looks up list_view inside view, so it only works after onCreateView has assigned view.
     */
    private void initViews() {
        listView = (ListView) view.findViewById(R.id.list_view);
    }
    /**
     * Needs listView from initViews and a non-null beanList. The adapter keeps a reference to that
     * same list object, so later changes to it appear after notifyDataSetChanged.
     */
    private void setUpDatas() {
        adapt=new MessageListViewAdapt(beanList);
        listView.setAdapter(adapt);
        adapt.notifyDataSetChanged();
    }

    /**
     * Conversations that the adapter renders. As a field it starts as null until it is assigned.
     */
    List<Conversation> beanList;

    /**
     * Row ids are plain positions, so an id follows the slot rather than the conversation when the
     * list changes.
     */
    class MessageListViewAdapt extends BaseAdapter {
        List<Conversation> list;
        public MessageListViewAdapt(List<Conversation> Ilist){
            list=Ilist;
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
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            ViewHolder viewHolder;
            // item_message is inflated only for a fresh row. A recycled row reuses the ViewHolder
            // stored in its tag, which skips the findViewById lookups. With a null root, the row's
            // own root layout params are not applied.
            if (convertView == null) {
                convertView = LayoutInflater.from(getActivity()).inflate(R.layout.item_message, null);
                viewHolder = new ViewHolder();
                viewHolder.layout_item=(RelativeLayout)convertView.findViewById(R.id.layout_item);
                viewHolder.tv_message=(TextView) convertView.findViewById(R.id.tv_message);
                viewHolder.tv_time=(TextView) convertView.findViewById(R.id.tv_time);
                viewHolder.tv_name=(TextView) convertView.findViewById(R.id.tv_name);
                viewHolder.iv_user=(LTRoundImageView)convertView.findViewById(R.id.iv_user);
                convertView.setTag(viewHolder);
            }else{
                viewHolder = (ViewHolder) convertView.getTag();
            }
            final Conversation bean=list.get(position);

            Log.i("i","消息-----"+bean.getLatestMessage().getJSONDestructInfo().toString());


            // The cast to TextMessage is what gives access to the message text through getContent.
            TextMessage messageContent = (TextMessage) bean.getLatestMessage();
            viewHolder.tv_message.setText(messageContent.getContent());



            // Shows the sent time as its raw number, with no date formatting.
            viewHolder.tv_time.setText(String.valueOf(bean.getSentTime()));
            viewHolder.tv_name.setText(bean.getSenderUserName());
            // Picasso is asked to load only when the portrait URL has at least one character.
            if(bean.getPortraitUrl().length()>0){
                Picasso.with(getActivity())
                        .load(bean.getPortraitUrl())
                        .into(viewHolder.iv_user);
            }

            // A new listener is set on every bind, so a tap uses this row's bean and not the bean
            // of the row this view was recycled from.
            viewHolder.layout_item.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // The conversation type is fixed to PRIVATE whatever the listed conversation's
                    // own type is. The title extra is added only when the sender name is
                    // non-empty.
                    Conversation.ConversationType type=Conversation.ConversationType.PRIVATE;
                    String targetId=bean.getTargetId();
                    String title=bean.getSenderUserName();
                    Bundle bundle=new Bundle();
                    if(!TextUtils.isEmpty(title)){
                        bundle.putString("title",title);
                    }

                    RouteUtils.routeToConversationActivity(getActivity(),type,targetId,bundle);
                }
            });

            return convertView;
        }

        /**
         * Caches a row's child views so that they are looked up once per inflated row.
         */
        class ViewHolder {
            RelativeLayout layout_item;
            TextView tv_message;
            TextView tv_time;
            TextView tv_name;
            LTRoundImageView iv_user;
        }
    }
}
