package com.amap.api.location;

import android.content.Context;
import android.location.Address;
import android.location.Geocoder;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.os.Handler;
import android.os.Looper;

import java.io.IOException;
import java.util.List;

/**
 * Stand-in for the AMap location SDK: the location client. It takes fixes from the platform
 * LocationManager (GPS and network providers; under Robolectric its ShadowLocationManager), fills
 * the address fields with android.location.Geocoder when one is present, and delivers them to the
 * listener on the main thread. startLocation first delivers the newest last known fix, or an
 * AMapLocation with a non-zero error code when there is none; later fixes follow as they arrive.
 * All clients ask one Geocoder per application, getGeocoder(context): under Robolectric a test
 * gives it addresses with shadowOf(AMapLocationClient.getGeocoder(context)).setFromLocation(list).
 */
public class AMapLocationClient {

    private static final String[] PROVIDERS = {LocationManager.GPS_PROVIDER, LocationManager.NETWORK_PROVIDER};
    private static Context geocoderContext;
    private static Geocoder geocoder;

    private final Context context;
    private final LocationManager locationManager;
    private final Handler handler = new Handler(Looper.getMainLooper());
    private AMapLocationListener listener;
    private AMapLocationClientOption option = new AMapLocationClientOption();
    private boolean started;

    private final LocationListener platformListener = new LocationListener() {
        @Override
        public void onLocationChanged(Location location) {
            deliver(location);
        }
    };

    public AMapLocationClient(Context context) {
        this.context = context.getApplicationContext();
        locationManager = (LocationManager) this.context.getSystemService(Context.LOCATION_SERVICE);
    }

    public static Geocoder getGeocoder(Context context) {
        Context app = context.getApplicationContext();
        if (geocoder == null || geocoderContext != app) {
            geocoder = new Geocoder(app);
            geocoderContext = app;
        }
        return geocoder;
    }

    public void setLocationListener(AMapLocationListener listener) {
        this.listener = listener;
    }

    public void setLocationOption(AMapLocationClientOption option) {
        this.option = option;
    }

    public void startLocation() {
        if (started) {
            return;
        }
        started = true;
        Location last = null;
        try {
            for (String provider : PROVIDERS) {
                if (locationManager.getAllProviders().contains(provider)) {
                    locationManager.requestLocationUpdates(provider, option.getInterval(), 0,
                            platformListener, Looper.getMainLooper());
                    Location known = locationManager.getLastKnownLocation(provider);
                    if (known != null && (last == null || known.getTime() > last.getTime())) {
                        last = known;
                    }
                }
            }
        } catch (SecurityException e) {
            // no location permission: reported below as a failure
        }
        final Location first = last;
        handler.post(new Runnable() {
            @Override
            public void run() {
                deliver(first);
            }
        });
    }

    public void stopLocation() {
        started = false;
        handler.removeCallbacksAndMessages(null);
        locationManager.removeUpdates(platformListener);
    }

    public void onDestroy() {
        stopLocation();
        listener = null;
    }

    private void deliver(Location location) {
        if (!started || listener == null) {
            return;
        }
        if (location == null) {
            listener.onLocationChanged(new AMapLocation(AMapLocation.ERROR_NO_FIX));
            return;
        }
        Address place = null;
        if (Geocoder.isPresent()) {
            try {
                List<Address> places = getGeocoder(context).getFromLocation(location.getLatitude(), location.getLongitude(), 1);
                if (places != null && !places.isEmpty()) {
                    place = places.get(0);
                }
            } catch (IOException e) {
                // no address for this fix
            }
        }
        listener.onLocationChanged(new AMapLocation(location, place));
    }
}
