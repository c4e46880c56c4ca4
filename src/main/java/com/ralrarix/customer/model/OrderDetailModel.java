/*
 * Gathers one order's details: number, pickup code, creation time, remark, total amount, the
 * nested delivery address and the list of ordered products. Every field is null until set, and the
 * getters hand back the stored objects themselves.
 */
package com.ralrarix.customer.model;

import java.util.ArrayList;

/**
 * 订单详情
 */
public class OrderDetailModel {

    private String id;
    /** 订单号 */
    private String number;
    /** 取货码 */
    private String takenCode;
    /** 下单时间 */
    private String createDate;
    /** 备注 */
    private String remark;
    /** 收货地址 */
    private AddressModel address;
    /** 订单商品 */
    private ArrayList<ProductModel> products;
    /** 总金额 */
    private String totalAmount;

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public String getNumber() {
        return number;
    }

    public void setNumber(String number) {
        this.number = number;
    }

    public String getTakenCode() {
        return takenCode;
    }

    public void setTakenCode(String takenCode) {
        this.takenCode = takenCode;
    }

    public String getCreateDate() {
        return createDate;
    }

    public void setCreateDate(String createDate) {
        this.createDate = createDate;
    }

    public String getRemark() {
        return remark;
    }

    public void setRemark(String remark) {
        this.remark = remark;
    }

    /**
     * Returns the same AddressModel that was set, so edits made through it change this order's
     * address.
     */
    public AddressModel getAddress() {
        return address;
    }

    public void setAddress(AddressModel address) {
        this.address = address;
    }

    /**
     * The stored list itself is returned, not a copy, so adding or removing items through it
     * changes this order.
     */
    public ArrayList<ProductModel> getProducts() {
        return products;
    }

    public void setProducts(ArrayList<ProductModel> products) {
        this.products = products;
    }

    /**
     * The amount is kept as text, so any arithmetic needs parsing first.
     */
    public String getTotalAmount() {
        return totalAmount;
    }

    public void setTotalAmount(String totalAmount) {
        this.totalAmount = totalAmount;
    }
}
