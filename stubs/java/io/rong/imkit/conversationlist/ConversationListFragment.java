/*
 * Stand-in for the RongCloud IM kit's conversation list: an androidx Fragment with a ListView built in
 * code that lists the conversations opened so far (RongIM's list), one row "title (target id)" each;
 * tapping a row opens that conversation again. There are no messages, unread counts or portraits.
 */
package io.rong.imkit.conversationlist;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ListView;

import androidx.fragment.app.Fragment;

import java.util.ArrayList;
import java.util.List;

import io.rong.imkit.RongIM;
import io.rong.imkit.utils.RouteUtils;
import io.rong.imlib.model.Conversation;

public class ConversationListFragment extends Fragment {
    private ListView listView;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        listView = new ListView(getActivity());
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                Conversation conversation = RongIM.getInstance().getConversationList().get(position);
                Bundle bundle = new Bundle();
                bundle.putString("title", conversation.getSenderUserName());
                RouteUtils.routeToConversationActivity(getActivity(), conversation.getConversationType(),
                        conversation.getTargetId(), bundle);
            }
        });
        return listView;
    }

    @Override
    public void onResume() {
        super.onResume();
        List<String> rows = new ArrayList<>();
        for (Conversation conversation : RongIM.getInstance().getConversationList()) {
            rows.add(conversation.getSenderUserName() + " (" + conversation.getTargetId() + ")");
        }
        listView.setAdapter(new ArrayAdapter<>(getActivity(), android.R.layout.simple_list_item_1, rows));
    }
}
