/*
 * Pairs a product id with how many the user picked; selectNum is a plain int with no bounds check,
 * so zero or negative values are stored as given.
 */
package com.ralrarix.customer.model;

/**
 * 购物车缓存的商品
 */
public class CartModel {

    /** 商品id */
    private String id;
    /** 选择数量 */
    private int selectNum;

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public int getSelectNum() {
        return selectNum;
    }

    public void setSelectNum(int selectNum) {
        this.selectNum = selectNum;
    }
}
