/*
 * Stand-in for the RongCloud IM SDK (io.rong.*), which no registry serves. The IM cloud service
 * is not rebuilt: connecting with a non-empty token succeeds, startPrivateChat starts the
 * conversation intent (rong://<package>/conversation/private?targetId=..&title=..), and
 * sendMessage reports the message attached and sent and keeps it in its conversation
 * (getMessages). Registered message types (by their @MessageTag name) and item providers (by the
 * content type of their @ProviderTag) are kept for the chat screen: decodeMessageContent and
 * getMessageTemplate.
 */
package io.rong.imkit;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;

import java.lang.reflect.Constructor;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import io.rong.imkit.model.ProviderTag;
import io.rong.imkit.widget.provider.IContainerItemProvider;
import io.rong.imlib.IRongCallback;
import io.rong.imlib.MessageTag;
import io.rong.imlib.RongIMClient;
import io.rong.imlib.model.Message;
import io.rong.imlib.model.MessageContent;

public class RongIM {

    private static final RongIM instance = new RongIM();
    private static String currentUserId;
    private static final Map<String, Class<? extends MessageContent>> messageTypes = new HashMap<>();
    private static final Map<Class<?>, IContainerItemProvider.MessageProvider<?>> templates = new HashMap<>();
    private final List<Message> sentMessages = new ArrayList<>();

    public static RongIM getInstance() {
        return instance;
    }

    /** 连接IM服务，token为空时失败 */
    public static void connect(String token, RongIMClient.ConnectCallback callback) {
        if (token == null || token.isEmpty()) {
            callback.onError(RongIMClient.ErrorCode.RC_CONN_TOKEN_INCORRECT);
            return;
        }
        // The token itself serves as the user id; the SDK reports the user id the server bound to
        // the token.
        currentUserId = token;
        callback.onSuccess(token);
    }

    /** 注册自定义消息类型（以其@MessageTag的名称） */
    public static void registerMessageType(Class<? extends MessageContent> type) {
        MessageTag tag = type.getAnnotation(MessageTag.class);
        if (tag == null) {
            throw new IllegalArgumentException(type.getName() + " has no @MessageTag");
        }
        synchronized (messageTypes) {
            messageTypes.put(tag.value(), type);
        }
    }

    /** 注册消息的展示模板（绘制其@ProviderTag所指的消息类型） */
    public static void registerMessageTemplate(IContainerItemProvider.MessageProvider<?> provider) {
        ProviderTag tag = provider.getClass().getAnnotation(ProviderTag.class);
        if (tag == null) {
            throw new IllegalArgumentException(provider.getClass().getName() + " has no @ProviderTag");
        }
        synchronized (templates) {
            templates.put(tag.messageContent(), provider);
        }
    }

    /** The registered provider that draws this content type, or null. */
    @SuppressWarnings("unchecked")
    public <T extends MessageContent> IContainerItemProvider.MessageProvider<T> getMessageTemplate(Class<T> type) {
        synchronized (templates) {
            return (IContainerItemProvider.MessageProvider<T>) templates.get(type);
        }
    }

    /**
     * A received content of a registered type, rebuilt from its bytes by the type's byte[]
     * constructor; null when no type of that name is registered.
     */
    public MessageContent decodeMessageContent(String objectName, byte[] data) {
        Class<? extends MessageContent> type;
        synchronized (messageTypes) {
            type = messageTypes.get(objectName);
        }
        if (type == null) {
            return null;
        }
        try {
            Constructor<? extends MessageContent> constructor = type.getDeclaredConstructor(byte[].class);
            constructor.setAccessible(true);
            return constructor.newInstance((Object) data);
        } catch (ReflectiveOperationException e) {
            throw new IllegalStateException(e);
        }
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

    /**
     * Callbacks run before this returns and pushContent and pushData are ignored; the SDK answers
     * after the server does and uses both for push notices.
     */
    public void sendMessage(Message message, String pushContent, String pushData, IRongCallback.ISendMessageCallback callback) {
        boolean connected = currentUserId != null;
        if (connected) {
            synchronized (sentMessages) {
                sentMessages.add(message);
            }
        }
        if (callback == null) {
            return;
        }
        callback.onAttached(message);
        if (connected) {
            callback.onSuccess(message);
        } else {
            callback.onError(message, RongIMClient.ErrorCode.RC_NET_UNAVAILABLE);
        }
    }

    /** The messages sent to this conversation target, oldest first. */
    public List<Message> getMessages(String targetId) {
        List<Message> list = new ArrayList<>();
        synchronized (sentMessages) {
            for (Message message : sentMessages) {
                if (message.getTargetId().equals(targetId)) {
                    list.add(message);
                }
            }
        }
        return list;
    }
}
