/*
 * Stand-in for the RongCloud IM kit entry point (io.rong.imkit.RongIM); the vendor's SDK and server
 * cannot be had here. It talks to no server: connect() answers on the main thread, onSuccess with the
 * token itself as the user id, or RC_CONN_TOKEN_INCORRECT for an empty token. It keeps the user infos
 * and the conversations opened so far in memory. No messages are sent or received.
 */
package io.rong.imkit;

import android.app.Application;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import io.rong.imlib.RongIMClient;
import io.rong.imlib.model.Conversation;
import io.rong.imlib.model.UserInfo;

public class RongIM {
    private static final RongIM instance = new RongIM();
    private final Map<String, UserInfo> users = new HashMap<>();
    private final List<Conversation> conversations = new ArrayList<>();

    public static void init(Application application, String appKey, boolean enablePush) {
    }

    public static void connect(final String token, final RongIMClient.ConnectCallback callback) {
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                if (TextUtils.isEmpty(token)) {
                    callback.onError(RongIMClient.ConnectionErrorCode.RC_CONN_TOKEN_INCORRECT);
                    return;
                }
                callback.onDatabaseOpened(RongIMClient.DatabaseOpenStatus.DATABASE_OPEN_SUCCESS);
                callback.onSuccess(token);
            }
        });
    }

    public static RongIM getInstance() {
        return instance;
    }

    public void refreshUserInfoCache(UserInfo userInfo) {
        users.put(userInfo.getUserId(), userInfo);
    }

    public UserInfo getUserInfo(String userId) {
        return users.get(userId);
    }

    /** The conversations opened so far, newest first (filled by RouteUtils). */
    public List<Conversation> getConversationList() {
        return conversations;
    }
}
