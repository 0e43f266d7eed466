/*
 * Stand-in for the RongCloud IM SDK (io.rong.*), which no registry serves: the content of a chat
 * message.
 */
package io.rong.imlib.model;

public abstract class MessageContent {

    public abstract byte[] encode();
}
