/*
 * Holds a message's title, content and time as plain strings; the time is never parsed here, so
 * its format is whatever the source provides.
 */
package com.ralrarix.customer.model;

/**
 * 消息
 */
public class MessageModel {

    /** 标题 */
    private String title;
    /** 内容 */
    private String content;
    /** 时间 */
    private String time;

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public String getContent() {
        return content;
    }

    public void setContent(String content) {
        this.content = content;
    }

    public String getTime() {
        return time;
    }

    public void setTime(String time) {
        this.time = time;
    }
}
