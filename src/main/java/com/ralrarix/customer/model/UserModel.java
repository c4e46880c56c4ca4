/*
 * Holds only the user's id, as a string that is neither parsed nor validated.
 */
package com.ralrarix.customer.model;

/**
 * 用户
 */
public class UserModel {

    private String userId;

    public String getUserId() {
        return userId;
    }

    public void setUserId(String userId) {
        this.userId = userId;
    }
}
