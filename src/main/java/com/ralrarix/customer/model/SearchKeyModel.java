/*
 * Wraps a single search history entry as one string, with no trimming or length check.
 */
package com.ralrarix.customer.model;

/**
 * 搜索历史
 */
public class SearchKeyModel {

    private String searchKey;

    public String getSearchKey() {
        return searchKey;
    }

    public void setSearchKey(String searchKey) {
        this.searchKey = searchKey;
    }
}
