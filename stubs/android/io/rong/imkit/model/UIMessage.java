/*
 * Stand-in for the RongCloud IM SDK (io.rong.*), which no registry serves: a message as the chat
 * screen shows it, handed to an item provider with its content.
 */
package io.rong.imkit.model;

import io.rong.imlib.model.Message;

public class UIMessage {

    private final Message message;

    private UIMessage(Message message) {
        this.message = message;
    }

    public static UIMessage obtain(Message message) {
        return new UIMessage(message);
    }

    public Message getMessage() {
        return message;
    }
}
