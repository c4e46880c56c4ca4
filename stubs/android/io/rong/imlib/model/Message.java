package io.rong.imlib.model;

/**
 * Stand-in for the RongCloud IM library: a received message, its sender and text.
 */
public class Message {

    private final String senderUserId;
    private final String content;

    public Message(String senderUserId, String content) {
        this.senderUserId = senderUserId;
        this.content = content;
    }
}
