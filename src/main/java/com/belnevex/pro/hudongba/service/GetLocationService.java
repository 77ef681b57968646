/*
 * Gets one location fix with the AMap client when started, broadcasts the city and province, then
 * stores coordinates, area code and a reverse-geocoded address in shared static fields.
 * onStartCommand calls startLocation, which creates the client and listener. The first callback
 * stops and destroys the client, so the 5 s interval never yields a second fix. On success the
 * listener broadcasts, starts an asynchronous reverse geocode that later fills
 * AppStore.formatAddress, and writes the other values.
 */
package com.belnevex.pro.hudongba.service;

import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.os.IBinder;

import com.amap.api.location.AMapLocation;
import com.amap.api.location.AMapLocationClient;
import com.amap.api.location.AMapLocationClientOption;
import com.amap.api.location.AMapLocationListener;
import com.amap.api.maps2d.model.LatLng;
import com.amap.api.services.core.AMapException;
import com.amap.api.services.core.LatLonPoint;
import com.amap.api.services.geocoder.GeocodeResult;
import com.amap.api.services.geocoder.GeocodeSearch;
import com.amap.api.services.geocoder.RegeocodeQuery;
import com.amap.api.services.geocoder.RegeocodeResult;
import com.belnevex.pro.hudongba.app.MainApplication;
import com.belnevex.pro.hudongba.utils.CommonUtils;
import com.belnevex.pro.hudongba.utils.AppStore;

public class GetLocationService extends Service {
    /**
     * Recreated on each start; the listener uses this field to stop and destroy the client after
     * its first callback.
     */
    private AMapLocationClient locationClient;
    private LocationListener locationListener;
    /**
     * Action of the result broadcast, sent for both success (state "2") and failure (state "3").
     */
    private String locationSuccessAction = "com.belnevex.pro.hudongba.get_location_success";

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        startLocation(getApplicationContext());
        return super.onStartCommand(intent, flags, startId);
    }

    public void startLocation(Context context) {
        // Without a network nothing is requested and no broadcast is sent, so receivers waiting
        // for a result get none.
        if (!CommonUtils.isNetworkAvailable(this)) {
            return;
        }
        try {
            locationClient = new AMapLocationClient(context);
        } catch (Exception e) {
            e.printStackTrace();
            // A failure to create the client also ends without any broadcast.
            return;
        }
        locationListener = new LocationListener();
        AMapLocationClientOption option = new AMapLocationClientOption();
        option.setInterval(5000L);
        option.setNeedAddress(true);
        locationClient.setLocationOption(option);
        locationClient.setLocationListener(locationListener);
        locationClient.startLocation();
    }

    private class LocationListener implements AMapLocationListener {
        @Override
        public void onLocationChanged(AMapLocation location) {
            // 定位失败
            if (location.getErrorCode() != 0) {
                // Any non-zero error code reports failure with empty city and province, then
                // releases the client.
                broadcastLocation("", "", "3");
                locationClient.stopLocation();
                locationClient.onDestroy();
                return;
            }
            String lcity = location.getCity();
            String lprovince = location.getProvince();
            locationClient.stopLocation();
            locationClient.onDestroy();
            // Province falls back to the city; for example, a result with a city and an empty
            // province broadcasts the city in both extras.
            if (CommonUtils.isNullOrEmpty(lprovince)) {
                lprovince = lcity;
            }
            // The broadcast goes out before the coordinates and area code are written to AppStore
            // below.
            broadcastLocation(lcity, lprovince, "2");
            LatLng latLngNow = new LatLng(location.getLatitude(), location.getLongitude());
            reverseGeocode(latLngNow);
            AppStore.latitude = String.valueOf(latLngNow.latitude);
            AppStore.longitude = String.valueOf(latLngNow.longitude);
            AppStore.locationCode = location.getAdCode();
            // sChannel is set to the city from the same fix.
            MainApplication.sChannel = location.getCity();
        }
    }

    private void broadcastLocation(String city, String province, String state) {
        Intent intent = new Intent();
        intent.setAction(locationSuccessAction);
        intent.putExtra("city", city);
        intent.putExtra("province", province);
        intent.putExtra("state", state);
        sendBroadcast(intent);
    }

    /**
     * 逆地址编码
     *
     * @param latLngNow
     */
    public void reverseGeocode(LatLng latLngNow) {
        // 第一个参数表示一个Latlng，第二参数表示范围多少米，第三个参数表示是火系坐标系还是GPS原生坐标系
        LatLonPoint point = new LatLonPoint(latLngNow.latitude,
                latLngNow.longitude);

        GeocodeSearch geocoderSearch;
        try {
            geocoderSearch = new GeocodeSearch(
                    this);
        } catch (AMapException e) {
            e.printStackTrace();
            return;
        }
        geocoderSearch.setOnGeocodeSearchListener(new GeocodeSearch.OnGeocodeSearchListener() {

            @Override
            public void onRegeocodeSearched(RegeocodeResult result, int rCode) {
                // Only a successful code with a non-null formatted address overwrites
                // AppStore.formatAddress; failures keep the previous value.
                if (rCode == AMapException.CODE_AMAP_SUCCESS) {
                    if (result != null && result.getRegeocodeAddress() != null && result.getRegeocodeAddress().getFormatAddress() != null) {
                        AppStore.formatAddress = result.getRegeocodeAddress().getFormatAddress();
                    }
                }
            }

            @Override
            public void onGeocodeSearched(GeocodeResult result, int rCode) {

            }
        });

        // latLonType 输入类型不同，转换后的坐标系就不同 GPS原生坐标系 或者 GCJ-02国测局坐标系
        RegeocodeQuery query = new RegeocodeQuery(point, 200.0F,
                "autonavi");
        // Asynchronous query around the point with a 200 m radius; the listener set above receives
        // the result.
        geocoderSearch.getFromLocationAsyn(query);

    }
}
