/*
 * Carries the payment parameters for one order as thirteen separate strings, each with its own
 * getter and setter, none of them checked or converted.
 */
package com.ralrarix.customer.pay;

/**
 * 服务端返回的支付宝支付参数
 */
public class PayModel {

    private String inputCharset;
    private String body;
    private String itBPay;
    /**
     * notifyUrl is only stored; nothing in this class calls it.
     */
    private String notifyUrl;
    /**
     * outTradeNo is separate from OrderCreateCallbackModel's orderId, and neither class links the
     * two.
     */
    private String outTradeNo;
    private String partner;
    private String paymentType;
    private String sellerId;
    /**
     * service and paymentType are passed through as opaque codes.
     */
    private String service;
    private String subject;
    /**
     * The amount stays text, so it reaches the payment step exactly as received, with no rounding
     * through a floating-point type.
     */
    private String totalFee;
    /**
     * sign and signType are carried as received; nothing here computes or verifies the signature,
     * so it must arrive already made for the other fields.
     */
    private String sign;
    private String signType;

    public String getInputCharset() {
        return inputCharset;
    }

    public void setInputCharset(String inputCharset) {
        this.inputCharset = inputCharset;
    }

    public String getBody() {
        return body;
    }

    public void setBody(String body) {
        this.body = body;
    }

    public String getItBPay() {
        return itBPay;
    }

    public void setItBPay(String itBPay) {
        this.itBPay = itBPay;
    }

    public String getNotifyUrl() {
        return notifyUrl;
    }

    public void setNotifyUrl(String notifyUrl) {
        this.notifyUrl = notifyUrl;
    }

    public String getOutTradeNo() {
        return outTradeNo;
    }

    public void setOutTradeNo(String outTradeNo) {
        this.outTradeNo = outTradeNo;
    }

    public String getPartner() {
        return partner;
    }

    public void setPartner(String partner) {
        this.partner = partner;
    }

    public String getPaymentType() {
        return paymentType;
    }

    public void setPaymentType(String paymentType) {
        this.paymentType = paymentType;
    }

    public String getSellerId() {
        return sellerId;
    }

    public void setSellerId(String sellerId) {
        this.sellerId = sellerId;
    }

    public String getService() {
        return service;
    }

    public void setService(String service) {
        this.service = service;
    }

    public String getSubject() {
        return subject;
    }

    public void setSubject(String subject) {
        this.subject = subject;
    }

    public String getTotalFee() {
        return totalFee;
    }

    public void setTotalFee(String totalFee) {
        this.totalFee = totalFee;
    }

    public String getSign() {
        return sign;
    }

    public void setSign(String sign) {
        this.sign = sign;
    }

    public String getSignType() {
        return signType;
    }

    public void setSignType(String signType) {
        this.signType = signType;
    }
}
