/*
 * Holds one district's id and name as a plain bean, with no checks on either value.
 */
package com.ralrarix.customer.model;

/**
 * 区域
 */
public class AcreModel {

    private String id;
    /** 区名称 */
    private String districtName;

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public String getDistrictName() {
        return districtName;
    }

    public void setDistrictName(String districtName) {
        this.districtName = districtName;
    }
}
