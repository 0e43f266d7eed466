/*
 * Stand-in for the RongCloud IM SDK (io.rong.*), which no registry serves: the item providers that
 * draw one message type in the chat screen (registered with RongIM.registerMessageTemplate).
 */
package io.rong.imkit.widget.provider;

import android.content.Context;
import android.text.Spannable;
import android.view.View;
import android.view.ViewGroup;

import io.rong.imkit.model.UIMessage;
import io.rong.imlib.model.MessageContent;

public interface IContainerItemProvider {

    abstract class MessageProvider<T extends MessageContent> implements IContainerItemProvider {

        /** The view of one message item, before any message is bound to it. */
        public abstract View newView(Context context, ViewGroup group);

        /** Shows the message in a view made by newView. */
        public abstract void bindView(View view, int position, T content, UIMessage message);

        /** The one-line text of the message in the conversation list. */
        public abstract Spannable getContentSummary(T content);

        public abstract void onItemClick(View view, int position, T content, UIMessage message);
    }
}
