/*
 * Stand-in for the RongCloud IM SDK (io.rong.*), which no registry serves: error codes and the
 * connect callback.
 */
package io.rong.imlib;

public class RongIMClient {

    public enum ErrorCode {
        RC_CONN_TOKEN_INCORRECT, RC_NET_UNAVAILABLE
    }

    public interface ConnectCallback {
        void onSuccess(String userId);

        void onError(ErrorCode errorCode);
    }
}
