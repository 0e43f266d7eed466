/*
 * Stand-in for the RongCloud IM SDK (io.rong.*), which no registry serves: the content of a chat
 * message, sent as the bytes of encode() and passed between screens as a Parcelable.
 */
package io.rong.imlib.model;

import android.os.Parcelable;

public abstract class MessageContent implements Parcelable {

    public abstract byte[] encode();
}
