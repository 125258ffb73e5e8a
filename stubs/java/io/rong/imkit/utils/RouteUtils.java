/*
 * Stand-in for the RongCloud IM kit's router (io.rong.imkit.utils.RouteUtils): records the conversation
 * in RongIM's list (newest first, one entry per target) and opens the stand-in conversation screen,
 * passing the Bundle (its "title") plus the target id and the conversation type.
 */
package io.rong.imkit.utils;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import java.util.List;

import io.rong.imkit.RongIM;
import io.rong.imkit.conversation.RongConversationActivity;
import io.rong.imlib.model.Conversation;

public class RouteUtils {

    public static void routeToConversationActivity(Context context, Conversation.ConversationType type,
                                                   String targetId, Bundle bundle) {
        List<Conversation> list = RongIM.getInstance().getConversationList();
        for (int i = list.size() - 1; i >= 0; i--) {
            if (list.get(i).getConversationType() == type && list.get(i).getTargetId().equals(targetId)) {
                list.remove(i);
            }
        }
        list.add(0, new Conversation(type, targetId, bundle.getString("title")));

        Intent intent = new Intent(context, RongConversationActivity.class);
        intent.putExtras(bundle);
        intent.putExtra("targetId", targetId);
        intent.putExtra("conversationType", type.name());
        if (!(context instanceof Activity)) {
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        }
        context.startActivity(intent);
    }
}
