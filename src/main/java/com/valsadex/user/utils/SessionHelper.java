/*
 * Opens one-to-one chats in the RongCloud IM kit. Each entry point first calls
 * LoginHelper.loginRongCloud and does its chat work only inside the success listener. One path
 * opens the private chat screen with a given string. The other sends a text message to the user
 * first and then takes the first path, which logs in again before opening the chat.
 */
package com.valsadex.user.utils;

import android.content.Context;

import io.rong.imkit.RongIM;
import io.rong.imlib.IRongCallback;
import io.rong.imlib.RongIMClient;
import io.rong.imlib.model.Conversation;
import io.rong.imlib.model.Message;
import io.rong.message.TextMessage;

public class SessionHelper {
    public static void startP2PSession(Context context, String user) {
        // Passes an empty string, so this is the three-argument form with nothing extra shown.
        startP2PSession(context, user, "");
    }

    public static void startP2PSession(Context context, String user, String message) {
        // The chat starts only from onLoginSuccess, so nothing here happens unless that callback
        // runs.
        LoginHelper.loginRongCloud(context, new LoginHelper.OnLoginSuccessListener() {
            @Override
            public void onLoginSuccess() {
                RongIM.getInstance().startPrivateChat(context, user, message);
            }

        });

    }

    public static void startP2PSessionWithMessage(Context context, String user, String message) {
        LoginHelper.loginRongCloud(context, new LoginHelper.OnLoginSuccessListener() {
            @Override
            public void onLoginSuccess() {
                // The send is asynchronous and is not awaited, so the chat screen may open before
                // the message is delivered.
                sendTextMessage(context, user, message);
                // Passes no message text, so the text reaches the conversation only as the message
                // sent just above.
                startP2PSession(context, user);
            }
        });
    }

    private static void sendTextMessage(Context context, String user, String message) {
        TextMessage textMessage = TextMessage.obtain(message);
        // Builds a private-conversation message whose target id is the user string.
        Message msg = Message.obtain(user, Conversation.ConversationType.PRIVATE, textMessage);
        // All three callback hooks are empty, so the outcome of the send is never reported back to
        // the caller.
        RongIM.getInstance().sendMessage(msg, null, null, new IRongCallback.ISendMessageCallback() {
                    @Override
                    public void onAttached(Message message) {

                    }

                    @Override
                    public void onSuccess(Message message) {

                    }

                    @Override
                    public void onError(Message message, RongIMClient.ErrorCode errorCode) {

                    }
                });
    }

}
