// Stand-in for AMap's location client (com.amap.api:location 11.1.001) for the members the app calls.
// The served client can be created under Robolectric but never delivers a fix: its positioning core
// needs the ARM-only native library libapssdk.so (NativeCore's System.loadLibrary("apssdk")) and
// AMap's location servers. This one delivers the device location from Android's LocationManager
// (its last known fix, then updates at the option's interval; under Robolectric the fix is what a
// test sets with ShadowLocationManager.simulateLocation), as an AMapLocation on the main thread.
// When the option asks for an address (the default), province, city, district, codes and address
// come from the reverse geocoder (GeocodeSearch). Without the location permission it delivers
// error 12, as the served client does. The served AMapLocation and AMapLocationClientOption are used.
package com.amap.api.location;

import android.content.Context;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;

import com.amap.api.services.core.LatLonPoint;
import com.amap.api.services.geocoder.GeocodeSearch;
import com.amap.api.services.geocoder.RegeocodeAddress;
import com.amap.api.services.geocoder.RegeocodeQuery;

import java.util.ArrayList;
import java.util.List;

public class AMapLocationClient {
    private final Context context;
    private final Handler mainHandler = new Handler(Looper.getMainLooper());
    private AMapLocationClientOption option = new AMapLocationClientOption();
    private final List<AMapLocationListener> listeners = new ArrayList<>();
    private boolean started;

    private final LocationListener platformListener = new LocationListener() {
        @Override
        public void onLocationChanged(Location location) {
            deliver(location);
        }

        @Override
        public void onStatusChanged(String provider, int status, Bundle extras) {
        }

        @Override
        public void onProviderEnabled(String provider) {
        }

        @Override
        public void onProviderDisabled(String provider) {
        }
    };

    public AMapLocationClient(Context context) throws Exception {
        if (context == null) {
            throw new IllegalArgumentException("Context参数不能为null");
        }
        this.context = context.getApplicationContext() != null ? context.getApplicationContext() : context;
    }

    public void setLocationOption(AMapLocationClientOption option) {
        if (option != null) {
            this.option = option;
        }
    }

    public void setLocationListener(AMapLocationListener listener) {
        if (listener != null && !listeners.contains(listener)) {
            listeners.add(listener);
        }
    }

    public void startLocation() {
        if (started) {
            return;
        }
        started = true;
        LocationManager manager = (LocationManager) context.getSystemService(Context.LOCATION_SERVICE);
        try {
            Location last = null;
            for (String provider : manager.getProviders(true)) {
                if (LocationManager.PASSIVE_PROVIDER.equals(provider)) {
                    continue;
                }
                Location fix = manager.getLastKnownLocation(provider);
                if (fix != null && (last == null || fix.getTime() > last.getTime())) {
                    last = fix;
                }
                manager.requestLocationUpdates(provider, option.getInterval(), 0f, platformListener, Looper.getMainLooper());
            }
            if (last != null) {
                deliver(last);
            }
        } catch (SecurityException e) {
            started = false;
            AMapLocation failed = new AMapLocation("lbs");
            failed.setErrorCode(AMapLocation.ERROR_CODE_FAILURE_LOCATION_PERMISSION);
            failed.setErrorInfo("缺少定位权限");
            post(failed);
        }
    }

    public void stopLocation() {
        started = false;
        LocationManager manager = (LocationManager) context.getSystemService(Context.LOCATION_SERVICE);
        manager.removeUpdates(platformListener);
    }

    public void onDestroy() {
        stopLocation();
        listeners.clear();
    }

    private void deliver(final Location fix) {
        if (!started) {
            return;
        }
        if (option.isOnceLocation()) {
            stopLocation();
        }
        final AMapLocation location = new AMapLocation(fix);
        if (!option.isNeedAddress()) {
            post(location);
            return;
        }
        new Thread(new Runnable() {
            @Override
            public void run() {
                try {
                    RegeocodeAddress address = new GeocodeSearch(context).getFromLocation(new RegeocodeQuery(
                            new LatLonPoint(fix.getLatitude(), fix.getLongitude()), 200, GeocodeSearch.GPS));
                    if (address != null) {
                        location.setCountry(address.getCountry());
                        location.setProvince(address.getProvince());
                        location.setCity(address.getCity());
                        location.setDistrict(address.getDistrict());
                        location.setCityCode(address.getCityCode());
                        location.setAdCode(address.getAdCode());
                        location.setAddress(address.getFormatAddress());
                    }
                } catch (Exception e) {
                    // The fix is delivered without address parts, as the served client does when
                    // its reverse geocoding fails.
                    e.printStackTrace();
                }
                post(location);
            }
        }, "AMapLocationClient").start();
    }

    private void post(final AMapLocation location) {
        mainHandler.post(new Runnable() {
            @Override
            public void run() {
                for (AMapLocationListener listener : new ArrayList<>(listeners)) {
                    listener.onLocationChanged(location);
                }
            }
        });
    }
}
