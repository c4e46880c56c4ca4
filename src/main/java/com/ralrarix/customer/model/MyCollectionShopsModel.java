/*
 * Describes one saved shop with its name, address and opening hours as text, plus a selection flag
 * used in edit mode.
 */
package com.ralrarix.customer.model;

/**
 * 收藏的店铺
 */
public class MyCollectionShopsModel {

    private String id;
    /** 店铺名称 */
    private String showName;
    /** 店铺详细地址 */
    private String detailAddress;
    /** 营业时间 */
    private String bhTimes;
    /** 编辑状态下是否选中 */
    private boolean isSelected;

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public String getShowName() {
        return showName;
    }

    public void setShowName(String showName) {
        this.showName = showName;
    }

    public String getDetailAddress() {
        return detailAddress;
    }

    public void setDetailAddress(String detailAddress) {
        this.detailAddress = detailAddress;
    }

    public String getBhTimes() {
        return bhTimes;
    }

    public void setBhTimes(String bhTimes) {
        this.bhTimes = bhTimes;
    }

    /**
     * Defaults to false on each new instance and changes only through setIsSelected, so a freshly
     * built list starts with nothing selected.
     */
    public boolean isSelected() {
        return isSelected;
    }

    public void setIsSelected(boolean isSelected) {
        this.isSelected = isSelected;
    }
}
