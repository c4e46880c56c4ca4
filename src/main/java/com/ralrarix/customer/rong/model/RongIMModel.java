/*
 * Holds the IM connection token as a single string.
 */
package com.ralrarix.customer.rong.model;

/**
 * 融云IM的token
 */
public class RongIMModel {

    private String token;

    public String getToken() {
        return token;
    }

    public void setToken(String token) {
        this.token = token;
    }
}
