package com.belnevex.pro.hudongba.service;

import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.location.Location;
import android.os.Bundle;
import android.os.IBinder;

import com.amap.api.location.AMapLocation;
import com.amap.api.location.e;
import com.amap.api.location.f;
import com.amap.api.maps2d.model.LatLng;
import com.amap.api.services.core.LatLonPoint;
import com.amap.api.services.geocoder.b;
import com.amap.api.services.geocoder.c;
import com.amap.api.services.geocoder.d;
import com.belnevex.pro.hudongba.app.MainApplication;
import com.belnevex.pro.hudongba.utils.CommonUtils;
import com.belnevex.pro.hudongba.utils.AppStore;

public class GetLocationService extends Service {
    private f locationClient;
    private LocationListener locationListener;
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
        if (!CommonUtils.isNetworkAvailable(this)) {
            return;
        }
        locationClient = f.a(context);
        locationListener = new LocationListener();
        locationClient.a("", 5000L, 10.0F, locationListener);
    }

    private class LocationListener implements e {
        @Override
        public void onProviderDisabled(String arg0) {
            broadcastLocation("", "", "3");
            locationClient.a(this);
            locationClient.a();
        }

        @Override
        public void onProviderEnabled(String arg0) {
            broadcastLocation("", "", "3");
        }

        @Override
        public void onStatusChanged(String arg0, int arg1, Bundle arg2) {
            broadcastLocation("", "", "3");
        }

        @Override
        public void onLocationChanged(Location arg0) {
            broadcastLocation("", "", "3");
        }

        @Override
        public void a(AMapLocation location) {
            String lcity = location.c();
            String lprovince = location.b();
            locationClient.a(this);
            locationClient.a();
            if (CommonUtils.isNullOrEmpty(lprovince)) {
                lprovince = lcity;
            }
            broadcastLocation(lcity, lprovince, "2");
            LatLng latLngNow = new LatLng(location.getLatitude(), location.getLongitude());
            reverseGeocode(latLngNow);
            AppStore.latitude = String.valueOf(latLngNow.latitude);
            AppStore.longitude = String.valueOf(latLngNow.longitude);
            AppStore.locationCode = location.e();
            MainApplication.sChannel = location.c();
            location.f();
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

        b geocoderSearch = new b(
                this);
        geocoderSearch.a(new b.a() {

            @Override
            public void a(d result, int rCode) {
                if (rCode == 0) {
                    if (result != null && result.a() != null && result.a().a() != null) {
                        AppStore.formatAddress = result.a().a();
                    }
                }
            }

            @Override
            public void a(com.amap.api.services.geocoder.a result, int rCode) {

            }
        });

        // latLonType 输入类型不同，转换后的坐标系就不同 GPS原生坐标系 或者 GCJ-02国测局坐标系
        c query = new c(point, 200.0F,
                "autonavi");
        geocoderSearch.b(query);

    }
}
