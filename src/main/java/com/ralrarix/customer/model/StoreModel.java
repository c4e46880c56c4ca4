/*
 * Holds one store's name, opening-hour strings, address, distances and collected flag, and carries
 * them between Android components as a Parcel. Getters and setters store values as given. Nothing
 * converts distance into distanceKm or checks that the hour fields are numeric. writeToParcel and
 * the protected Parcel constructor share one field order, CREATOR is how the platform reaches that
 * constructor, and StoreParser fills instances from JSON.
 */
package com.ralrarix.customer.model;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * 店铺
 */
public class StoreModel implements Parcelable {

    private String id;

    /** 店铺名称 */
    private String showName;

    /** 店铺营业开始时间的小时 */
    private String bhOpen;

    /** 店铺营业结束时间的小时 */
    private String bhClose;

    /** 店铺营业时间的分钟 */
    private String bhTimes;

    /** 店铺详细地址 */
    private String detailAddress;

    /** 店铺距离我的距离的m */
    private String distance;

    /** 店铺距离我的距离的km */
    private String distanceKm;

    /**
     * A primitive, so it defaults to false and never holds null, unlike the String fields above
     * it.
     */
    private boolean hasCollected;

    public String getShowName() {
        return showName;
    }

    public void setShowName(String showName) {
        this.showName = showName;
    }

    public String getBhOpen() {
        return bhOpen;
    }

    public void setBhOpen(String bhOpen) {
        this.bhOpen = bhOpen;
    }

    public String getBhClose() {
        return bhClose;
    }

    public void setBhClose(String bhClose) {
        this.bhClose = bhClose;
    }

    public String getBhTimes() {
        return bhTimes;
    }

    public void setBhTimes(String bhTime) {
        this.bhTimes = bhTime;
    }

    public String getDetailAddress() {
        return detailAddress;
    }

    public void setDetailAddress(String detailAddress) {
        this.detailAddress = detailAddress;
    }

    public String getDistance() {
        return distance;
    }

    public void setDistance(String distance) {
        this.distance = distance;
    }

    public String getDistanceKm() {
        return distanceKm;
    }

    public void setDistanceKm(String distanceKm) {
        this.distanceKm = distanceKm;
    }

    public boolean isHasCollected() {
        return hasCollected;
    }

    public void setHasCollected(boolean hasCollected) {
        this.hasCollected = hasCollected;
    }

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public StoreModel() {}

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // The strings go out first in a fixed order and the flag goes last. The Parcel constructor
        // reads in this same order, so any field added or moved here must be added or moved there
        // too.
        dest.writeString(this.id);
        dest.writeString(this.showName);
        dest.writeString(this.bhOpen);
        dest.writeString(this.bhClose);
        dest.writeString(this.bhTimes);
        dest.writeString(this.detailAddress);
        dest.writeString(this.distance);
        dest.writeString(this.distanceKm);
        // Written as one byte, 1 for true and 0 for false, to pair with readByte on the read side.
        dest.writeByte(this.hasCollected ? (byte) 1 : (byte) 0);
    }

    protected StoreModel(Parcel in) {
        this.id = in.readString();
        this.showName = in.readString();
        this.bhOpen = in.readString();
        this.bhClose = in.readString();
        this.bhTimes = in.readString();
        this.detailAddress = in.readString();
        this.distance = in.readString();
        this.distanceKm = in.readString();
        // Any nonzero byte becomes true, matching the 1 written for a collected store.
        this.hasCollected = in.readByte() != 0;
    }

    /**
     * newArray only allocates, so every slot starts as null until it is filled.
     */
    public static final Creator<StoreModel> CREATOR = new Creator<StoreModel>() {
        @Override
        public StoreModel createFromParcel(Parcel source) {
            return new StoreModel(source);
        }

        @Override
        public StoreModel[] newArray(int size) {
            return new StoreModel[size];
        }
    };
}
