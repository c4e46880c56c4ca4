/*
 * Holds one place offered when picking a point on a map: its name, description, address, latitude,
 * longitude and whether it is the chosen one. Plain getters and setters pass values through with
 * no checks.
 */
package com.ralrarix.customer.model;

/**
 * 地图选点的地点
 */
public class SelectLocationModel {

    /** 名称 */
    private String title;
    /** 描述 */
    private String snippet;
    /** 是否选中 */
    private boolean isSelected;
    /** 纬度 */
    private double latitude;
    /** 经度 */
    private double longitude;
    /** 地址 */
    private String address;

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public String getSnippet() {
        return snippet;
    }

    public void setSnippet(String snippet) {
        this.snippet = snippet;
    }

    public boolean isSelected() {
        return isSelected;
    }

    /**
     * Named setIsSelected rather than setSelected, so callers must use this exact name alongside
     * isSelected.
     */
    public void setIsSelected(boolean isSelected) {
        this.isSelected = isSelected;
    }

    /**
     * Both coordinates start at 0.0, so a place whose coordinates were never set reads as 0, 0.
     */
    public double getLatitude() {
        return latitude;
    }

    public void setLatitude(double latitude) {
        this.latitude = latitude;
    }

    public double getLongitude() {
        return longitude;
    }

    public void setLongitude(double longitude) {
        this.longitude = longitude;
    }

    public String getAddress() {
        return address;
    }

    public void setAddress(String address) {
        this.address = address;
    }
}
