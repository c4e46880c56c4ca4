package io.rong.imlib;

import io.rong.imlib.model.Message;

/**
 * Stand-in for the RongCloud IM client library: the connect callback, its error-code type and the
 * received-message listener. The stand-in is the service too: receive(message) hands a message
 * to the listener as if it had just arrived (on the caller's thread; it returns the listener's
 * answer, false when none is set).
 */
public class RongIMClient {

    private static OnReceiveMessageListener receiveMessageListener;

    public enum ErrorCode {
    }

    public static abstract class ConnectCallback {
        public abstract void onSuccess(String userId);

        public abstract void onError(ErrorCode errorCode);

        public abstract void onTokenIncorrect();
    }

    public interface OnReceiveMessageListener {
        boolean onReceived(Message message, int left);
    }

    public static void setOnReceiveMessageListener(OnReceiveMessageListener listener) {
        receiveMessageListener = listener;
    }

    public static boolean receive(Message message) {
        return receiveMessageListener != null && receiveMessageListener.onReceived(message, 0);
    }
}
