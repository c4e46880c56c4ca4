/*
 * Carries one delivery address (contact, phone, city, district, map-picked area, gender and
 * coordinates) and flattens it into a Parcel so it can be passed between components. writeToParcel
 * and the Parcel constructor must handle the ten strings in exactly the same order. CREATOR
 * rebuilds instances from that stream.
 */
package com.ralrarix.customer.model;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * 收货地址。Parcelable like ProductModel, since Intents carry it.
 */
public class AddressModel implements Parcelable {

    private String id;
    /** 联系人 */
    private String contactPerson;
    /** 联系电话 */
    private String phone;
    /** 详细地址 */
    private String detailAddress;
    /** 城市名称 */
    private String cityName;
    /** 区名称 */
    private String districtName;
    /** 地图选点的地址 */
    private String mapArea;
    /** 性别：M先生，F女士 */
    private String gender;
    /** 纬度 */
    private String latitude;
    /** 经度 */
    private String longitude;

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public String getContactPerson() {
        return contactPerson;
    }

    public void setContactPerson(String contactPerson) {
        this.contactPerson = contactPerson;
    }

    public String getPhone() {
        return phone;
    }

    public void setPhone(String phone) {
        this.phone = phone;
    }

    /** 订单详情里的联系电话，即phone */
    public String getContactPhone() {
        // This getter has no field of its own, so a later setPhone changes what both getters
        // return.
        return phone;
    }

    public String getDetailAddress() {
        return detailAddress;
    }

    public void setDetailAddress(String detailAddress) {
        this.detailAddress = detailAddress;
    }

    public String getCityName() {
        return cityName;
    }

    public void setCityName(String cityName) {
        this.cityName = cityName;
    }

    public String getDistrictName() {
        return districtName;
    }

    public void setDistrictName(String districtName) {
        this.districtName = districtName;
    }

    public String getMapArea() {
        return mapArea;
    }

    public void setMapArea(String mapArea) {
        this.mapArea = mapArea;
    }

    public String getGender() {
        return gender;
    }

    public void setGender(String gender) {
        this.gender = gender;
    }

    /**
     * Coordinates are kept as text, just as the map picker returns positionX and positionY as
     * strings, so no parsing happens in this class.
     */
    public String getLatitude() {
        return latitude;
    }

    public void setLatitude(String latitude) {
        this.latitude = latitude;
    }

    public String getLongitude() {
        return longitude;
    }

    public void setLongitude(String longitude) {
        this.longitude = longitude;
    }

    /**
     * Needed alongside the Parcel constructor so an address can be built field by field.
     */
    public AddressModel() {}

    @Override
    public int describeContents() {
        // No file descriptors are written, so no content flags are reported.
        return 0;
    }

    /**
     * The Parcel constructor reads the strings back in this same order.
     */
    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(this.id);
        dest.writeString(this.contactPerson);
        dest.writeString(this.phone);
        dest.writeString(this.detailAddress);
        dest.writeString(this.cityName);
        dest.writeString(this.districtName);
        dest.writeString(this.mapArea);
        dest.writeString(this.gender);
        dest.writeString(this.latitude);
        dest.writeString(this.longitude);
    }

    /**
     * A newly added field must be read here at the same position it is written in writeToParcel,
     * or every later field shifts; null strings survive the round trip as null.
     */
    protected AddressModel(Parcel in) {
        this.id = in.readString();
        this.contactPerson = in.readString();
        this.phone = in.readString();
        this.detailAddress = in.readString();
        this.cityName = in.readString();
        this.districtName = in.readString();
        this.mapArea = in.readString();
        this.gender = in.readString();
        this.latitude = in.readString();
        this.longitude = in.readString();
    }

    /**
     * Android finds this field by the name CREATOR when unparcelling; newArray only allocates,
     * leaving every slot null.
     */
    public static final Creator<AddressModel> CREATOR = new Creator<AddressModel>() {
        @Override
        public AddressModel createFromParcel(Parcel source) {
            return new AddressModel(source);
        }

        @Override
        public AddressModel[] newArray(int size) {
            return new AddressModel[size];
        }
    };
}
