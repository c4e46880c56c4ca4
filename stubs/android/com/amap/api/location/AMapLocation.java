package com.amap.api.location;

import android.location.Address;
import android.location.Location;

/**
 * Stand-in for the AMap location SDK: one fix. A platform Location plus an error code (0 for a
 * fix, ERROR_NO_FIX when no fix could be had) and the address fields taken from the Geocoder.
 */
public class AMapLocation extends Location {

    static final int ERROR_NO_FIX = 1;

    private int errorCode;
    private String address;
    private String province;
    private String city;
    private String district;
    private String street;
    private String poiName;

    AMapLocation(Location location, Address place) {
        super(location);
        if (place != null) {
            address = place.getMaxAddressLineIndex() >= 0 ? place.getAddressLine(0) : null;
            province = place.getAdminArea();
            city = place.getLocality();
            district = place.getSubLocality();
            street = place.getThoroughfare();
            poiName = place.getFeatureName();
        }
    }

    AMapLocation(int errorCode) {
        super("");
        this.errorCode = errorCode;
    }

    public int getErrorCode() {
        return errorCode;
    }

    public String getAddress() {
        return address;
    }

    public String getProvince() {
        return province;
    }

    public String getCity() {
        return city;
    }

    public String getDistrict() {
        return district;
    }

    public String getStreet() {
        return street;
    }

    public String getPoiName() {
        return poiName;
    }
}
