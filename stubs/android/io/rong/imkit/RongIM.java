/*
 * Stand-in for the RongCloud IM SDK (io.rong.*), which no registry serves. The IM cloud service
 * is not rebuilt: connecting with a non-empty token succeeds, startPrivateChat starts the
 * conversation intent (rong://<package>/conversation/private?targetId=..&title=..), and
 * sendMessage reports the message attached and sent.
 */
package io.rong.imkit;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;

import io.rong.imlib.IRongCallback;
import io.rong.imlib.RongIMClient;
import io.rong.imlib.model.Message;

public class RongIM {

    private static final RongIM instance = new RongIM();
    private static String currentUserId;

    public static RongIM getInstance() {
        return instance;
    }

    /** 连接IM服务，token为空时失败 */
    public static void connect(String token, RongIMClient.ConnectCallback callback) {
        if (token == null || token.isEmpty()) {
            callback.onError(RongIMClient.ErrorCode.RC_CONN_TOKEN_INCORRECT);
            return;
        }
        currentUserId = token;
        callback.onSuccess(token);
    }

    public void startPrivateChat(Context context, String targetId, String title) {
        Uri uri = Uri.parse("rong://" + context.getPackageName()).buildUpon()
                .appendPath("conversation").appendPath("private")
                .appendQueryParameter("targetId", targetId)
                .appendQueryParameter("title", title).build();
        Intent intent = new Intent(Intent.ACTION_VIEW, uri);
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        context.startActivity(intent);
    }

    public void sendMessage(Message message, String pushContent, String pushData, IRongCallback.ISendMessageCallback callback) {
        if (callback == null) {
            return;
        }
        callback.onAttached(message);
        if (currentUserId == null) {
            callback.onError(message, RongIMClient.ErrorCode.RC_NET_UNAVAILABLE);
        } else {
            callback.onSuccess(message);
        }
    }
}
