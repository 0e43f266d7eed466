/*
 * Stand-in for the RongCloud IM SDK (io.rong.*), which no registry serves: names a message content
 * type (value, e.g. "ST:ProDes") and how it is stored (flag); RongIM.registerMessageType reads it.
 */
package io.rong.imlib;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

@Retention(RetentionPolicy.RUNTIME)
@Target(ElementType.TYPE)
public @interface MessageTag {

    /** Kept in the conversation and counted as unread. */
    int ISCOUNTED = 3;

    String value();

    int flag();
}
