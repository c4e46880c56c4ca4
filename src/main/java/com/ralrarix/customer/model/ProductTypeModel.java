/*
 * Describes one product category: its name, the name shown on the home page, the id of its parent
 * first-level category and the products listed under it on the home page, plus a selection flag.
 */
package com.ralrarix.customer.model;

import java.util.ArrayList;

/**
 * 商品分类
 */
public class ProductTypeModel {

    private String id;
    /** 分类名称 */
    private String name;
    /** 首页显示的分类名称 */
    private String cname;
    /** 所属一级分类id */
    private String cid;
    /** 首页分类下的商品 */
    private ArrayList<ProductModel> products;
    /** 是否选中 */
    private boolean isSelected;

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    /**
     * name and cname are independent; nothing here falls back from one to the other when one is
     * null.
     */
    public String getCname() {
        return cname;
    }

    public void setCname(String cname) {
        this.cname = cname;
    }

    public String getCid() {
        return cid;
    }

    public void setCid(String cid) {
        this.cid = cid;
    }

    public ArrayList<ProductModel> getProducts() {
        return products;
    }

    public void setProducts(ArrayList<ProductModel> products) {
        this.products = products;
    }

    /**
     * False on every new instance until setIsSelected is called.
     */
    public boolean isSelected() {
        return isSelected;
    }

    public void setIsSelected(boolean isSelected) {
        this.isSelected = isSelected;
    }
}
