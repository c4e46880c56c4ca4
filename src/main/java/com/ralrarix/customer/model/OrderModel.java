/*
 * Summarises an order for a list row: creation time, status code and its display text, item count,
 * total amount and the products. The count is an int that defaults to 0, while the amount stays
 * text.
 */
package com.ralrarix.customer.model;

import java.util.ArrayList;

/**
 * 我的订单列表项
 */
public class OrderModel {

    private String id;
    /** 下单时间 */
    private String createDate;
    /** 订单状态 */
    private String status;
    /** 状态描述 */
    private String statusDesc;
    /** 商品总数 */
    private int totalQuantity;
    /** 总金额 */
    private String totalAmount;
    /** 订单商品 */
    private ArrayList<ProductModel> products;

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public String getCreateDate() {
        return createDate;
    }

    public void setCreateDate(String createDate) {
        this.createDate = createDate;
    }

    /**
     * status and statusDesc are separate fields, so setting one never updates the other.
     */
    public String getStatus() {
        return status;
    }

    public void setStatus(String status) {
        this.status = status;
    }

    public String getStatusDesc() {
        return statusDesc;
    }

    public void setStatusDesc(String statusDesc) {
        this.statusDesc = statusDesc;
    }

    public int getTotalQuantity() {
        return totalQuantity;
    }

    public void setTotalQuantity(int totalQuantity) {
        this.totalQuantity = totalQuantity;
    }

    public String getTotalAmount() {
        return totalAmount;
    }

    public void setTotalAmount(String totalAmount) {
        this.totalAmount = totalAmount;
    }

    /**
     * Returns the stored list without copying, and null if it was never set.
     */
    public ArrayList<ProductModel> getProducts() {
        return products;
    }

    public void setProducts(ArrayList<ProductModel> products) {
        this.products = products;
    }
}
