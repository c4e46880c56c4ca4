package com.amap.api.location;

/**
 * Stand-in for the AMap location SDK: the callback that receives each fix (or failure) from
 * AMapLocationClient, on the main thread.
 */
public interface AMapLocationListener {
    void onLocationChanged(AMapLocation location);
}
