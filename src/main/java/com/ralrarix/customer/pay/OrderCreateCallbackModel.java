/*
 * Holds the reply to creating or rebuying an order: the new order id, the pay type code and the
 * payment parameters.
 */
package com.ralrarix.customer.pay;

/**
 * 创建订单（或重新购买）的返回
 */
public class OrderCreateCallbackModel {

    private String orderId;
    /** 支付方式：1微信，2支付宝，3银联 */
    private String payType;
    /** 支付参数 */
    private PayModel request;

    public String getOrderId() {
        return orderId;
    }

    public void setOrderId(String orderId) {
        this.orderId = orderId;
    }

    public String getPayType() {
        return payType;
    }

    public void setPayType(String payType) {
        this.payType = payType;
    }

    /**
     * Null until set; the nested PayModel carries the payment fields.
     */
    public PayModel getRequest() {
        return request;
    }

    public void setRequest(PayModel request) {
        this.request = request;
    }
}
