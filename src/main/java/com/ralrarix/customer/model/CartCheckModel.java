/*
 * Holds one line of a cart check or order: a product id with its quantity and unit price, both
 * kept as text and never computed with here.
 */
package com.ralrarix.customer.model;

/**
 * 购物车校验及下单的商品项
 */
public class CartCheckModel {

    private String productId;
    /** 数量 */
    private String quantity;
    /** 单价 */
    private String unitPrice;

    public String getProductId() {
        return productId;
    }

    public void setProductId(String productId) {
        this.productId = productId;
    }

    /**
     * This is a string, unlike CartModel's int selectNum, so callers convert it themselves.
     */
    public String getQuantity() {
        return quantity;
    }

    public void setQuantity(String quantity) {
        this.quantity = quantity;
    }

    public String getUnitPrice() {
        return unitPrice;
    }

    public void setUnitPrice(String unitPrice) {
        this.unitPrice = unitPrice;
    }
}
