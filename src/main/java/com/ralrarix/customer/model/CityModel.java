/*
 * Holds one city's id and name as a plain bean; neither field is checked or parsed.
 */
package com.ralrarix.customer.model;

/**
 * 城市
 */
public class CityModel {

    private String id;
    /** 城市名称 */
    private String cityName;

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public String getCityName() {
        return cityName;
    }

    public void setCityName(String cityName) {
        this.cityName = cityName;
    }
}
