/*
 * Lets the user pick a place on an AMap 2D map and returns its coordinates, address text and
 * region names to the caller as an activity result. Each time the camera stops,
 * onCameraChangeFinish takes the map centre as the selection and reverse geocodes it into
 * province, city, district and city name. Unless a broadcast pick has just arrived, it also runs a
 * nearby POI search whose first hit fills the shown address and the region codes. Picks arrive
 * from the search screen in onActivityResult or as an EventGaodeLocation broadcast in
 * onLocationEvent; both end in reverseGeocodeAt, whose camera move leads back to
 * onCameraChangeFinish. Device location is a single fix, started by a handler message after the
 * map calls activate, and the shared flags hasInitialLocation, locationReceived, firstLocate and
 * firstCameraMove decide whether a fix moves the camera or adds a marker.
 */
package com.belnevex.pro.hudongba.activity.gaogemap;

import android.Manifest;
import android.annotation.SuppressLint;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.KeyEvent;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import app.api.service.entity.EventGaodeLocation;
import app.api.service.entity.GaodeSearchEntity;

import com.amap.api.location.AMapLocation;
import com.amap.api.location.AMapLocationClient;
import com.amap.api.location.AMapLocationClientOption;
import com.amap.api.location.AMapLocationListener;
import com.amap.api.maps2d.AMap;
import com.amap.api.maps2d.CameraUpdate;
import com.amap.api.maps2d.CameraUpdateFactory;
import com.amap.api.maps2d.LocationSource;
import com.amap.api.maps2d.MapView;
import com.amap.api.maps2d.model.BitmapDescriptorFactory;
import com.amap.api.maps2d.model.CameraPosition;
import com.amap.api.maps2d.model.LatLng;
import com.amap.api.maps2d.model.Marker;
import com.amap.api.maps2d.model.MarkerOptions;
import com.amap.api.maps2d.overlay.PoiOverlay;
import com.amap.api.services.core.AMapException;
import com.amap.api.services.core.LatLonPoint;
import com.amap.api.services.core.PoiItem;
import com.amap.api.services.core.SuggestionCity;
import com.amap.api.services.geocoder.GeocodeResult;
import com.amap.api.services.geocoder.GeocodeSearch;
import com.amap.api.services.geocoder.RegeocodeAddress;
import com.amap.api.services.geocoder.RegeocodeQuery;
import com.amap.api.services.geocoder.RegeocodeResult;
import com.amap.api.services.poisearch.PoiResult;
import com.amap.api.services.poisearch.PoiSearch;
import com.belnevex.pro.hudongba.R;
import com.belnevex.pro.hudongba.base.BaseFragmentActivity;
import com.belnevex.pro.hudongba.utils.CommonUtils;
import com.belnevex.pro.hudongba.utils.BroadcastManager;
import com.belnevex.pro.hudongba.utils.StringUtils;

import java.util.ArrayList;
import java.util.List;

import rx.Observable;
import rx.android.schedulers.AndroidSchedulers;

/**
 * 地图界面
 */

public class GaodeMapActivity extends BaseFragmentActivity implements View.OnClickListener, AMapLocationListener, AMap.InfoWindowAdapter, AMap.OnCameraChangeListener, AMap.OnMapClickListener, AMap.OnMapLongClickListener,AMap.OnMarkerClickListener ,LocationSource,PoiSearch.OnPoiSearchListener {
    private TextView titleText;
    private int optionType;
    private Observable<EventGaodeLocation> locationSubscription;
    /**
     * Set true by onLocationEvent and cleared by the 1000 message, which is posted 500 ms after
     * every camera stop; only camera stops inside that window skip the nearby search.
     */
    private boolean locationReceived;//是否收到定位结果
    private TextView sureButton;
    final protected int msgLoading = 222;
    final protected int msgShowAddressLayout = 223;
    final protected int msgReserved224 = 224;
    /**
     * Posted by activate(...) and handled by mainHandler; deactivate() removes it, so a pending
     * delayed start does not outlive a pause.
     */
    final protected int msgStartLocation = 144;
    final protected int msgReserved145 = 145;
    private TextView addressNameText;
    private TextView addressLocationText;
    private LinearLayout addressLayout;
    private LinearLayout locationLayout;
    private RelativeLayout limitedLayout;
    private MapView mapView;
    private AMap aMap;
    private LocationSource.OnLocationChangedListener locationChangedListener;
    private AMapLocationClient locationManager;
    /**
     * True when the launching Intent gave a non-zero lat and lon. While it is true, activate posts
     * the start message without delay, the handler skips starting the client, and
     * onLocationChanged adds no marker. The handler's start case clears it and every camera stop
     * sets it again.
     */
    private boolean hasInitialLocation;
    private String locationName;
    private boolean isModify;
    private TextView locationNameText;
    private TextView skipText;
    private LatLng selectedLatLng = null;
    private String addressName = "";//名称
    private String addressDistrict = "";//地区
    private String addressProvince = "";//省
    private String addressCity = "";//市
    private String fullAddress = "";
    private String cityName = "";
    /**
     * Cleared only when a device fix adds the marker, so device location marks the map at most
     * once per activity instance.
     */
    private boolean firstLocate = true;
    /**
     * Kept in step with the camera by onCameraChange(CameraPosition). Starts at 18, the zoom the geocode
     * callbacks use.
     */
    private float zoomLevel = 18;//缩放等级

    private LatLng centerLatLng = null;

    private int searchState = 0;
    private boolean hasPendingAction = false;

    /**
     * Created on the main thread during construction, so its cases run there and may touch views
     * and the location client; onDestroy removes all its messages.
     */
    @SuppressLint("HandlerLeak")
    private Handler mainHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case msgStartLocation: {
                    // With a position from the Intent the client is not started, so the map stays
                    // on that position instead of jumping to the device fix.
                    if (!hasInitialLocation) {
                        if (locationManager == null) {
                            try {
                                // deactivate() destroys and nulls the client, so a start after a
                                // pause builds a new one here; if construction throws, the break
                                // also skips the flag reset below.
                                locationManager = new AMapLocationClient(GaodeMapActivity.this);
                            } catch (Exception e) {
                                e.printStackTrace();
                                break;
                            }
                        }
                        AMapLocationClientOption option = new AMapLocationClientOption();
                        // 5000 ms interval, but onLocationChanged stops the client after the first
                        // accepted fix, so in practice one fix is used per start.
                        option.setInterval(5000);
                        locationManager.setLocationOption(option);
                        locationManager.setLocationListener(GaodeMapActivity.this);
                        locationManager.startLocation();
                    }
                    // From here on, hasInitialLocation is true only after the camera has settled
                    // somewhere (see onCameraChangeFinish(CameraPosition)).
                    hasInitialLocation = false;
                    break;
                }
                // Posted 500 ms after each camera stop; ends the window in which a broadcast pick
                // keeps the nearby search from running.
                case 1000:
                    locationReceived = false;
                    break;
                // Sent by searchNearbyPois once the first nearby result has been written into the
                // address texts.
                case msgShowAddressLayout: {
                    addressLayout.setVisibility(View.VISIBLE);
                    break;
                }
            }
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        this.setContentView(R.layout.activity_gaode_map);
        subscribeLocationEvent();
        parseIntent();
        initViews(savedInstanceState);
    }

    private List<View> viewList = new ArrayList<>();
    //当前地址的标示
    private String currentLocationFlag = "0";
    /**
     * Replaced wholesale by each successful nearby search; index 0 is flagged isFirstOne.
     */
    private List<GaodeSearchEntity> searchEntities = new ArrayList<>();
    //省市区的code
    private String provinceCode = "";
    private String cityCode = "";
    private String districtCode = "";

    /**
     * Reads the caller's starting point. Both lat and lon must be non-zero for it to count: lat 0
     * with lon 116.4 is ignored and the device fix decides the start. locationName may stay null;
     * initViews shows it only when non-empty. A "from" of "modify" changes what the delete button
     * does.
     */
    private void parseIntent() {
        Intent intent = getIntent();
        if (intent != null) {
            double lat = intent.getDoubleExtra("lat", (double) 0);
            double lon = intent.getDoubleExtra("lon", (double) 0);
            locationName = intent.getStringExtra("position");
            if (lat != 0 && lon != 0) {
                selectedLatLng = new LatLng(lat, lon);
                hasInitialLocation = true;
            }
            String from = intent.getStringExtra("from");
            if ("modify".equals(from)) {
                isModify = true;
            }
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        mapView.onResume();
        // Re-checked on every resume, so a permission granted in system settings through
        // go_setting takes effect when the user returns. When granted, initMapSettings() registers
        // the location source again, which is how location restarts after onPause destroyed the
        // client.
        if (CommonUtils.hasPermissions(this, new String[]{Manifest.permission.ACCESS_COARSE_LOCATION, Manifest.permission.ACCESS_FINE_LOCATION})) {
            permissionState = "0";
            if (locationLayout != null) {
                locationLayout.setVisibility(View.VISIBLE);
            }
            if (limitedLayout != null) {
                limitedLayout.setVisibility(View.GONE);
            }
            initMapSettings(); //地图设置
            if (sureButton != null) {
                sureButton.setBackgroundResource(R.drawable.btn_purple_selector_8r);
                sureButton.setEnabled(true);
            }
        } else {
            permissionState = "1";
            // The request dialog appears only on the first resume without permission; later
            // resumes just show the limited layout. The answer arrives in
            // onRequestPermissionsResult with request code 101.
            if (permissionFirstAsk) {
                CommonUtils.requestPermissionsWithDialog(alertDialog, this, "需要使用读取定位权限",
                        101, Manifest.permission.ACCESS_COARSE_LOCATION, Manifest.permission.ACCESS_FINE_LOCATION);
            }
            permissionFirstAsk = false;
            if (locationLayout != null) {
                locationLayout.setVisibility(View.GONE);
            }
            if (limitedLayout != null) {
                limitedLayout.setVisibility(View.VISIBLE);
            }
            if (sureButton != null) {
                sureButton.setEnabled(false);
                sureButton.setBackgroundResource(R.drawable.bg_purple_btn_focus_8r);
            }
        }
        overridePendingTransition(R.anim.push_right_in, R.anim.push_left_out);
    }

    @Override
    protected void onPause() {
        super.onPause();
        mapView.onPause();
        // Stops and destroys the location client and drops any pending start message; the nulled
        // listener makes onLocationChanged ignore late fixes.
        deactivate();
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        mapView.onSaveInstanceState(outState);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Cleared before the map is destroyed so no delayed start or flag-reset message runs
        // against a finished activity.
        mainHandler.removeCallbacksAndMessages(null);
        mapView.onDestroy();
        // Same event name as subscribeLocationEvent; the Observable stored there is the one
        // unregistered.
        BroadcastManager.getInstance().unregister("onEventBusGaodeLocation", locationSubscription);
    }

    /**
     * Registers for EventGaodeLocation broadcasts under "onEventBusGaodeLocation" and observes
     * them on the main thread, because onLocationEvent writes fields the map callbacks also read.
     * Errors are only printed.
     */
    private void subscribeLocationEvent() {
        locationSubscription = BroadcastManager.getInstance().register("onEventBusGaodeLocation", EventGaodeLocation.class);
        locationSubscription.observeOn(AndroidSchedulers.mainThread()).subscribe(this::onLocationEvent, Throwable::printStackTrace);
    }

    /**
     * Takes a pick made elsewhere: name, region codes and coordinates are stored directly, then
     * reverseGeocodeAt moves the camera there. fullAddress joins district and name with a space,
     * so district "A" and name "B" give "A B".
     */
    public void onLocationEvent(EventGaodeLocation eventGaodeContract) {
        addressName = eventGaodeContract.getAddressName();
        fullAddress = eventGaodeContract.getAddressDistrict() + " " + eventGaodeContract.getAddressName();
        provinceCode = eventGaodeContract.getProviceCode();
        cityCode = eventGaodeContract.getCityCode();
        districtCode = eventGaodeContract.getDistrictCode();
        selectedLatLng = new LatLng(eventGaodeContract.getLat(), eventGaodeContract.getLon());
        optionType = eventGaodeContract.getWitchOption();
        // Must be set before reverseGeocodeAt. The camera move it causes ends in
        // onCameraChangeFinish(CameraPosition), which skips the nearby search while this flag is true. That search
        // would otherwise replace the picked name and codes with the first nearby result.
        locationReceived = true;
        reverseGeocodeAt(selectedLatLng);
    }

    /**
     * Binds the title bar and address views. The MapView must receive onCreate with the saved
     * state before getMap() is called; aMap itself is only configured later in initMapSettings(),
     * once permission is known.
     */
    private void initViews(Bundle savedInstanceState) {
        LinearLayout leftView = (LinearLayout) findViewById(R.id.layout_title_bar_back);
        leftView.setVisibility(View.VISIBLE);
        TextView leftText = (TextView) findViewById(R.id.tv_title_bar_back_text);
        leftText.setVisibility(View.GONE);
        skipText = (TextView) findViewById(R.id.btn_title_bar_skip);
        skipText.setText("完成");
        sureButton = (TextView) findViewById(R.id.sure_address);
        sureButton.setOnClickListener(this);
        Button rightDeleteButton = (Button) findViewById(R.id.btn_title_bar_delete);
        skipText.setVisibility(View.GONE);
        rightDeleteButton.setVisibility(View.GONE);
        addressLayout = (LinearLayout) findViewById(R.id.address_layout);
        locationLayout = (LinearLayout) findViewById(R.id.location_layout);
        limitedLayout = (RelativeLayout) findViewById(R.id.limited_layout);
        titleText = (TextView) findViewById(R.id.tv_title_bar_title);
        titleText.setText("请输入地址");
        mapView = (MapView) findViewById(R.id.map);
        mapView.onCreate(savedInstanceState);
        addressNameText = (TextView) findViewById(R.id.address_name_tv);
        addressLocationText = (TextView) findViewById(R.id.address_location_tv);
        findViewById(R.id.search_tv).setOnClickListener(this);
        findViewById(R.id.go_setting).setOnClickListener(this);
        leftView.setOnClickListener(this);
        rightDeleteButton.setOnClickListener(this);
        locationNameText = (TextView) findViewById(R.id.tv_location_name);
        if (!StringUtils.isEmpty(locationName)) {
            locationNameText.setText(locationName);
        }
        aMap = mapView.getMap();
    }


    /**
     * 地图相关设置
     */
    private void initMapSettings() {
        // 注册定位源及地图相关监听
        aMap.setLocationSource(this);
        // Registering this as location source with my-location enabled is what lets the map call
        // activate(...) and deactivate() on this activity.
        aMap.setMyLocationEnabled(true);
        aMap.setOnMapLongClickListener(this);
        aMap.setOnMapClickListener(this);
        aMap.setOnMarkerClickListener(this);
        aMap.setInfoWindowAdapter(this);
        aMap.setOnCameraChangeListener(this);
        aMap.getUiSettings().setZoomControlsEnabled(false);
        aMap.getUiSettings().setMyLocationButtonEnabled(true);
        // A position from the Intent is marked and centred at once; without one, the first device
        // fix places the marker in onLocationChanged.
        if (hasInitialLocation) {
            addLocationMarker(selectedLatLng);
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.go_setting:
                Intent intent = new Intent();
                intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                // On GINGERBREAD and later this opens the app's details page in system settings;
                // FROYO and below use the old settings component with the package name as an
                // extra. onActivityResult ignores this request, and onResume re-reads the
                // permission when the user returns.
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.GINGERBREAD) {
                    intent.setAction("android.settings.APPLICATION_DETAILS_SETTINGS");
                    intent.setData(Uri.fromParts("package", getPackageName(), null));
                } else if (Build.VERSION.SDK_INT <= Build.VERSION_CODES.FROYO) {
                    intent.setAction(Intent.ACTION_VIEW);
                    intent.setClassName("com.android.settings", "com.android.settings.InstalledAppDetails");
                    intent.putExtra("com.android.settings.ApplicationPkgName", getPackageName());
                }
                startActivityForResult(intent, 101);
                break;
            case R.id.layout_title_bar_back:
                finishActivity();
                break;
            case R.id.search_tv://搜索
                // permissionState "1" means location permission was denied, so the search screen
                // is not opened.
                if (permissionState.equals("1")) {
                    showToast("定位权限被禁用\n你可以在(设置->应用管理->示例应用->权限管理)中配置权限", Toast.LENGTH_SHORT);
                    return;
                }
                Intent intent1 = new Intent(this, GaoDeSearchActivity.class);
                // The search screen is seeded with the current selection when one exists; its pick
                // comes back to onActivityResult with result code 10003.
                if (selectedLatLng != null) {
                    intent1.putExtra("lat", selectedLatLng.latitude);
                    intent1.putExtra("lon", selectedLatLng.longitude);
                }
                startActivityForResult(intent1, 10000);
                overridePendingTransition(R.anim.activity_bottom_in, R.anim.activity_top_out);
                break;
            case R.id.sure_address:
                finishWithSelection();
                break;
            case R.id.btn_title_bar_delete:
                // In modify mode delete only clears the local selection and stays on screen; with
                // selectedLatLng null, finishWithSelection() returns without a result until the
                // next camera stop sets a new one.
                if (isModify) {
                    locationName = "";
                    selectedLatLng = null;
                } else {
                    finishWithCleared();
                }
                break;
        }
    }

    /**
     * 激活定位
     */
    @Override
    public void activate(LocationSource.OnLocationChangedListener onLocationChangedListener) {
        // Called by the map with the listener for its my-location dot. The start message is
        // delayed by network type: 500 ms on Wi-Fi and 1000 ms on mobile data. With no active
        // network, or with a position from the Intent, it is sent at once. An active network of
        // any other type posts no start message.
        locationChangedListener = onLocationChangedListener;
        if (locationManager == null) {
            try {
                locationManager = new AMapLocationClient(this);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        boolean isWork;
        ConnectivityManager connectivityManager = (ConnectivityManager) getSystemService(CONNECTIVITY_SERVICE);
        NetworkInfo networkInfo = connectivityManager.getActiveNetworkInfo();
        isWork = networkInfo != null && !hasInitialLocation;
        if (isWork) { //有网络且没有传入位置时,按网络类型延迟开始定位
            if (networkInfo.getType() == ConnectivityManager.TYPE_WIFI) {
                mainHandler.sendEmptyMessageDelayed(msgStartLocation, 500);
            } else if (networkInfo.getType() == ConnectivityManager.TYPE_MOBILE) {
                mainHandler.sendEmptyMessageDelayed(msgStartLocation, 1000);
            }
        } else {
            mainHandler.sendEmptyMessage(msgStartLocation);
        }
    }

    /**
     * 停止定位
     */
    @Override
    public void deactivate() {
        // Inverse of activate(...). Nulling the listener makes onLocationChanged ignore late
        // fixes, and nulling the client makes the next start build a new one.
        locationChangedListener = null;
        mainHandler.removeMessages(msgStartLocation);
        if (locationManager != null) {
            locationManager.stopLocation();
            locationManager.onDestroy();
        }
        locationManager = null;
    }

    /**
     * 定位结果回调
     */
    @Override
    public void onLocationChanged(AMapLocation amapLocation) {
        // Acts only while activate(...) has supplied a listener. The first fix zooms to 17 and
        // centres on the device position, and the resulting camera stop triggers the reverse
        // geocode and nearby search. Only that first fix reaches the map's listener. The client is
        // stopped after each accepted fix, so location behaves as a one-shot request.
        if (locationChangedListener != null && amapLocation != null) {
            LatLng lastLatLng = new LatLng(amapLocation.getLatitude(), amapLocation.getLongitude());
            if (firstCameraMove) {
                aMap.moveCamera(CameraUpdateFactory.zoomTo(17.0F));
                aMap.moveCamera(CameraUpdateFactory.changeLatLng(new LatLng(amapLocation.getLatitude(), amapLocation.getLongitude())));
                locationChangedListener.onLocationChanged(amapLocation);
                firstCameraMove = false;
            }
            // Any camera stop before the fix arrives also sets hasInitialLocation and so
            // suppresses this marker.
            if (firstLocate && !hasInitialLocation) {
                firstLocate = false;
                addLocationMarker(lastLatLng);
            }
            locationManager.stopLocation();
        }
    }

    /**
     * getInfoWindow and getInfoContents build the same view from layout_map_marker, so a marker's
     * title looks the same whichever one the map uses; a fresh view is inflated on each call.
     */
    @Override
    public View getInfoWindow(Marker marker) {
        View infoContent = getLayoutInflater().inflate(R.layout.layout_map_marker, null);
        fillInfoWindow(marker, infoContent);
        return infoContent;
    }

    @Override
    public View getInfoContents(Marker marker) {
        View infoContent = getLayoutInflater().inflate(R.layout.layout_map_marker, null);
        fillInfoWindow(marker, infoContent);
        return infoContent;
    }

    /**
     * 自定义infoWindow窗口
     */
    public void fillInfoWindow(Marker marker, View view) {
        // A null title shows as empty text. Markers from addLocationMarker carry addressName as it
        // stood when their reverse geocode returned.
        String title = marker.getTitle();
        TextView titleUi = ((TextView) view.findViewById(R.id.tv_map_title_info));
        if (title != null) {
            titleUi.setText(title);
        } else {
            titleUi.setText("");
        }
    }

    /**
     * POI搜索结果回调
     */
    @Override
    public void onPoiSearched(PoiResult result, int rCode) {
        // rCode 1000 means success. With no POIs, every other outcome shows the same toast, except
        // a network error, which has its own message.
        if (rCode == AMapException.CODE_AMAP_SUCCESS) {
            // On success with POIs, everything on the map, including the location marker, is
            // cleared before the overlay is drawn, and the camera is then fitted to all results.
            if (result != null && result.getQuery() != null) {
                List<PoiItem> poiItems = result.getPois();
                List<SuggestionCity> districts = result.getSearchSuggestionCitys();
                if (poiItems != null && poiItems.size() > 0) {
                    if (aMap == null) {
                        return;
                    }
                    //清理之前的图标
                    aMap.clear();
                    PoiOverlay poiOverlay = new PoiOverlay(aMap, poiItems);
                    poiOverlay.removeFromMap();
                    poiOverlay.addToMap();
                    poiOverlay.zoomToSpan();
                } else if (districts != null && districts.size() > 0) {
                    CommonUtils.showToast(this, "没有搜索到该地址", Toast.LENGTH_SHORT);
                } else {
                    CommonUtils.showToast(this, "没有搜索到该地址", Toast.LENGTH_SHORT);
                }
            } else {
                CommonUtils.showToast(this, "没有搜索到该地址", Toast.LENGTH_SHORT);
            }
        } else if (rCode == AMapException.CODE_AMAP_CLIENT_NETWORK_EXCEPTION) {
            CommonUtils.showToast(this, R.string.send_error_later, Toast.LENGTH_SHORT);
        } else {
            CommonUtils.showToast(this, "没有搜索到该地址", Toast.LENGTH_SHORT);
        }
    }

    //逆地理编码成功后将地图移动到该位置
    public void reverseGeocodeAt(final LatLng latLng) {
        // Moves the map to a picked point without adding a marker. The selection is set at once,
        // but the camera moves only when the reverse geocode succeeds with a formatted address; on
        // failure the map stays put. The geocoded address is not read, and locationName takes
        // whatever addressName already holds.
        centerLatLng = latLng;
        LatLonPoint latLonPoint = new LatLonPoint(latLng.latitude, latLng.longitude);
        selectedLatLng = latLng;
        GeocodeSearch geocodeSearch;
        try {
            geocodeSearch = new GeocodeSearch(this);
        } catch (AMapException e) {
            e.printStackTrace();
            return;
        }
        geocodeSearch.setOnGeocodeSearchListener(new GeocodeSearch.OnGeocodeSearchListener() {
            @Override
            public void onRegeocodeSearched(RegeocodeResult regeocodeResult, int rCode) {
                // rCode 1000 with a non-empty address is the only case that moves the camera. Zoom 18
                // matches the initial zoomLevel.
                if (rCode == AMapException.CODE_AMAP_SUCCESS && regeocodeResult != null && regeocodeResult.getRegeocodeAddress() != null && regeocodeResult.getRegeocodeAddress().getFormatAddress() != null) {
                    locationName = addressName;
                    selectedLatLng = latLng;
                    CameraUpdate update = CameraUpdateFactory.newLatLngZoom(latLng, 18.0F);
                    aMap.animateCamera(update);
                    aMap.invalidate();
                }
            }

            @Override
            public void onGeocodeSearched(GeocodeResult geocodeResult, int rCode) {

            }
        });
        // Reverse geocode within a 200-metre radius of the point, using AMap's own coordinate type
        // "autonavi".
        RegeocodeQuery query = new RegeocodeQuery(latLonPoint, 200.0F, "autonavi");
        geocodeSearch.getFromLocationAsyn(query);
    }

    //在指定位置添加标记并移动地图
    public void addLocationMarker(final LatLng latLng) {
        // Like reverseGeocodeAt, but on success it clears the map and adds one marker centred on
        // the point (anchor 0.5, 0.5) before moving the camera. If GeocodeSearch cannot be built,
        // neither marker nor camera move happens, although selectedLatLng has already changed.
        centerLatLng = latLng;
        final MarkerOptions markerOptions = new MarkerOptions();
        markerOptions.anchor(0.5f, 0.5f);
        markerOptions.position(latLng);
        markerOptions.icon(BitmapDescriptorFactory.fromResource(R.drawable.mark_map_location));
        markerOptions.draggable(false);
        LatLonPoint latLonPoint = new LatLonPoint(latLng.latitude, latLng.longitude);
        selectedLatLng = latLng;
        mainHandler.sendEmptyMessage(msgLoading);
        GeocodeSearch geocodeSearch;
        try {
            geocodeSearch = new GeocodeSearch(this);
        } catch (AMapException e) {
            e.printStackTrace();
            return;
        }
        geocodeSearch.setOnGeocodeSearchListener(new GeocodeSearch.OnGeocodeSearchListener() {
            @Override
            public void onRegeocodeSearched(RegeocodeResult regeocodeResult, int rCode) {
                if (rCode == AMapException.CODE_AMAP_SUCCESS && regeocodeResult != null && regeocodeResult.getRegeocodeAddress() != null && regeocodeResult.getRegeocodeAddress().getFormatAddress() != null) {
                    RegeocodeAddress result = regeocodeResult.getRegeocodeAddress();
                    // The title is the addressName field at the time the result arrives, not the
                    // geocoded address, so it may be empty or come from an earlier pick.
                    markerOptions.title(addressName);
                    locationName = addressName;
                    selectedLatLng = latLng;
                    // Clearing first leaves this marker as the only overlay, removing any earlier
                    // marker or POI overlay.
                    aMap.clear();
                    aMap.addMarker(markerOptions);
                    CameraUpdate update = CameraUpdateFactory.newLatLngZoom(latLng, 18.0F);
                    aMap.animateCamera(update);
                    aMap.invalidate();
                }
            }

            @Override
            public void onGeocodeSearched(GeocodeResult geocodeResult, int rCode) {

            }
        });
        RegeocodeQuery query = new RegeocodeQuery(latLonPoint, 200.0F, "autonavi");
        geocodeSearch.getFromLocationAsyn(query);
    }

    @Override
    public void onCameraChange(CameraPosition cameraPosition) {
        zoomLevel = cameraPosition.zoom;
    }

    @Override
    public void onCameraChangeFinish(CameraPosition cameraPosition) {
        // Every camera stop becomes the current selection. It also sets hasInitialLocation, so
        // later fixes in onLocationChanged(AMapLocation) no longer add a marker.
        selectedLatLng = cameraPosition.target;
        hasInitialLocation = true;
        // regeocodeSearch and searchNearbyPois both run asynchronously. The nearby search reads
        // cityName before this reverse geocode has updated it, so it filters by the city of the
        // previous camera stop, or by an empty city on the first stop.
        regeocodeSearch(new LatLonPoint(cameraPosition.target.latitude, cameraPosition.target.longitude));
        // Every stop resets the flag to "0", the value searchNearbyPois needs before it writes the
        // first result into the address texts.
        if (!"0".equals(currentLocationFlag)) {
            currentLocationFlag = "0";
        }
        // The keyword string is a "|"-separated list of POI category names, passed as the type
        // filter of the nearby search.
        if (!locationReceived) {
            String searchKeys = "汽车服务|汽车销售|汽车维修|摩托车服务|餐饮服务|购物服务|生活服务|体育休闲服务|医疗保健服务|住宿服务|风景名胜|商务住宅|政府机构及社会团体|科教文化服务|交通设施服务|金融保险服务|公司企业|道路附属设施|地名地址信息|公共设施|小区|酒店|餐饮|写字楼|大厦|展览馆|会馆";
            searchNearbyPois(selectedLatLng, searchKeys);
        }
        // Ends the broadcast window 500 ms later; a second camera stop inside that window still
        // skips the nearby search.
        mainHandler.sendEmptyMessageDelayed(1000, 500);
    }

    /**
     * Fills the region fields from a reverse geocode. addressName is filled only when empty, so a
     * name from a pick survives. Missing levels fall back upward: province P with empty city and
     * district gives city P and district P. cityName falls back to the province in the same way
     * and feeds the city filter of searchNearbyPois. A failed lookup changes nothing, so earlier
     * values remain.
     */
    public void regeocodeSearch(LatLonPoint latLonPoint) {
        final RegeocodeQuery query = new RegeocodeQuery(latLonPoint, 200.0F, "autonavi");
        GeocodeSearch geocoderSearch;
        try {
            geocoderSearch = new GeocodeSearch(this);
        } catch (AMapException e) {
            e.printStackTrace();
            return;
        }
        geocoderSearch.setOnGeocodeSearchListener(new GeocodeSearch.OnGeocodeSearchListener() {
            @Override
            public void onRegeocodeSearched(RegeocodeResult regeocodeResult, int rCode) {
                if (rCode == AMapException.CODE_AMAP_SUCCESS && regeocodeResult != null && regeocodeResult.getRegeocodeAddress() != null && regeocodeResult.getRegeocodeAddress().getFormatAddress() != null) {
                    RegeocodeAddress result = regeocodeResult.getRegeocodeAddress();
                    if (StringUtils.isEmpty(addressName)) {
                        addressName = result.getFormatAddress();
                    }
                    addressProvince = result.getProvince();
                    addressCity = result.getCity();
                    addressDistrict = result.getDistrict();
                    if (StringUtils.isEmpty(addressCity)) {
                        addressCity = addressProvince;
                    }
                    if (StringUtils.isEmpty(addressDistrict)) {
                        addressDistrict = addressCity;
                    }
                    cityName = result.getCity();
                    if (cityName == null || "".equals(cityName)) {
                        cityName = regeocodeResult.getRegeocodeAddress().getProvince();
                    }
                }
            }

            @Override
            public void onGeocodeSearched(GeocodeResult geocodeResult, int rCode) {

            }
        });
        geocoderSearch.getFromLocationAsyn(query);
    }

    //搜索附近
    private void searchNearbyPois(final LatLng latLng, final String codeType) {
        // Requests page 0 of up to 20 POIs of the given types within 5000 metres of the point,
        // limited to cityName, with an empty keyword. Results are handled by the anonymous
        // listener below, not by the activity's own onPoiSearched.
        mainHandler.sendEmptyMessage(msgLoading);
        final PoiSearch.Query query = new PoiSearch.Query("", codeType, cityName);
        query.setPageSize(20);
        query.setPageNum(0);
        PoiSearch poi;
        try {
            poi = new PoiSearch(this, query);
        } catch (AMapException e) {
            e.printStackTrace();
            return;
        }
        poi.setBound(new PoiSearch.SearchBound(new LatLonPoint(latLng.latitude, latLng.longitude), 5000));
        poi.setOnPoiSearchListener(new PoiSearch.OnPoiSearchListener() {

            @Override
            public void onPoiSearched(PoiResult poiResult, int i) {
                // Only a successful search with at least one POI changes state; empty or failed
                // searches leave the previous address, codes and texts in place.
                if (i == AMapException.CODE_AMAP_SUCCESS) {
                    if (poiResult != null && poiResult.getQuery() != null) {
                        List<PoiItem> poiItems = poiResult.getPois();
                        List<SuggestionCity> districts = poiResult.getSearchSuggestionCitys();
                        if (poiItems != null && poiItems.size() > 0) {
                            if (aMap == null) {
                                return;
                            }
                            List<GaodeSearchEntity> tempSearchList = new ArrayList<>();
                            for (int i1 = 0; i1 < poiItems.size(); i1++) {
                                GaodeSearchEntity searchEntity = new GaodeSearchEntity();
                                PoiItem item = poiItems.get(i1);
                                searchEntity.name = item.getTitle();
                                searchEntity.district = item.getSnippet();
                                searchEntity.lat = item.getLatLonPoint().getLatitude();
                                searchEntity.lon = item.getLatLonPoint().getLongitude();
                                searchEntity.provincecode = item.getProvinceCode();
                                searchEntity.citycode = item.getCityCode();
                                searchEntity.districtcode = item.getAdCode();

                                tempSearchList.add(searchEntity);

                                // The first POI in returned order supplies the province, city and
                                // district codes; districtCode becomes the "locationCode" extra in
                                // finishWithSelection.
                                if (i1 == 0) {
                                    provinceCode = item.getProvinceCode();
                                    cityCode = item.getCityCode();
                                    districtCode = item.getAdCode();
                                    locationName = item.getAdName();
                                }
                            }

                            // The list is built separately and then swapped in, so searchEntities
                            // holds the results of one search at a time.
                            searchEntities.clear();
                            searchEntities.addAll(tempSearchList);
                            if ("0".equals(currentLocationFlag)) {
                                GaodeSearchEntity firstEntity = searchEntities.get(0);
                                firstEntity.isFirstOne = true;
                                // District "X Rd" with name "Y Plaza" shows as "[当前]X Rd Y Plaza"
                                // and sets fullAddress to "X Rd Y Plaza", the value
                                // finishWithSelection returns.
                                locationNameText.setText("[当前]" + firstEntity.district + " " + firstEntity.name);
                                fullAddress = firstEntity.district + " " + firstEntity.name;
                                addressNameText.setText(firstEntity.name);
                                addressLocationText.setText(firstEntity.district);
                                mainHandler.sendEmptyMessage(msgShowAddressLayout);
                            }
                        } else if (districts != null && districts.size() > 0) {
                        }
                    }
                }

            }


            @Override

            public void onPoiItemSearched(PoiItem arg0, int arg1) {

            }
        });

        poi.searchPOIAsyn();
    }

    /**
     * Back goes through finishActivity(), like the title bar's back button, and the event is
     * consumed so the default back handling does not run as well. No setResult is called on this
     * path.
     */
    @Override

    public boolean onKeyDown(int keyCode, KeyEvent event) {

        switch (keyCode) {

            case KeyEvent.KEYCODE_BACK:

                finishActivity();//关闭
                return true;
        }

        return super.onKeyDown(keyCode, event);

    }

    /**
     * Returns result code 20022 with the coordinates, fullAddress and region names, plus
     * districtCode as "locationCode". It does nothing until a selection exists and all four text
     * fields are non-empty: fullAddress comes from a pick or the first nearby POI, the other three
     * from regeocodeSearch.
     */
    private void finishWithSelection() {
        if (selectedLatLng == null) {
            return;
        }
        if (StringUtils.isEmpty(fullAddress) || StringUtils.isEmpty(addressDistrict) || StringUtils.isEmpty(addressProvince) || StringUtils.isEmpty(addressCity)) {
            return;
        }
        Intent intent1 = new Intent();
        intent1.putExtra("lat", selectedLatLng.latitude);
        intent1.putExtra("lon", selectedLatLng.longitude);
        intent1.putExtra("addressName", fullAddress);
        intent1.putExtra("addressDistrict", addressDistrict);
        intent1.putExtra("addressProvice", addressProvince);
        intent1.putExtra("addressCity", addressCity);
        intent1.putExtra("locationCode", districtCode);
        setResult(20022, intent1);
        finishActivity();
    }

    /**
     * Used outside modify mode. It returns result code 20023 with empty text extras and 0 for lat
     * and lon, the same 0/0 pair that parseIntent treats as no position.
     */
    private void finishWithCleared() {
        Intent intent = new Intent();
        intent.putExtra("position", "");
        intent.putExtra("lat", (double) 0);
        intent.putExtra("lon", (double) 0);
        intent.putExtra("addressName", "");
        intent.putExtra("addressDistrict", "");
        intent.putExtra("addressProvice", "");
        setResult(20023, intent);
        finishActivity();
    }


    @Override
    public void onMapClick(LatLng latLng) {
    }

    @Override
    public void onPoiItemSearched(PoiItem poiItem, int i) {

    }

    @Override
    public void onMapLongClick(LatLng point) {
    }

    @Override
    public boolean onMarkerClick(Marker marker) {
        return false;
    }

    //权限授权状态 0:已开启权限,可定位 1:关闭权限,没有定位功能
    private String permissionState = "0";
    //判断是否是第一次请求授权
    private boolean permissionFirstAsk = true;
    //是否是第一次移动地图到定位点
    private boolean firstCameraMove = true;

    /**
     * Handles request code 101 from onResume. If granted, it wires up the map and enables
     * confirming; if denied, it shows the limited state from onResume plus a toast. Only
     * grantResults[0] is checked, which is the coarse-location result because of the request
     * order.
     */
    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        if (requestCode == 101) {
            addressLayout.setVisibility(View.VISIBLE);
            if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                permissionState = "0";
                initMapSettings();//地图设置
                addressLayout.setVisibility(View.GONE);
                sureButton.setEnabled(true);
                locationLayout.setVisibility(View.VISIBLE);
                limitedLayout.setVisibility(View.GONE);
                sureButton.setBackgroundResource(R.drawable.btn_purple_selector_8r);
            } else {
                permissionState = "1";
                addressLayout.setVisibility(View.VISIBLE);
                locationLayout.setVisibility(View.GONE);
                limitedLayout.setVisibility(View.VISIBLE);
                showToast("定位权限被禁用\n你可以在(设置->应用管理->示例应用->权限管理)中配置权限", Toast.LENGTH_SHORT);

                sureButton.setEnabled(false);
                sureButton.setBackgroundResource(R.drawable.bg_purple_btn_focus_8r);
            }
        }
    }

    /**
     * Reacts to result code 10003 whatever the request code. The local addressDistrict shadows the
     * field, so the field keeps its value from the last reverse geocode. fullAddress joins
     * district and name without a separator here, unlike onLocationEvent.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (resultCode == 10003) {
            double lat = data.getDoubleExtra("lat", (double) 0);
            double lon = data.getDoubleExtra("lon", (double) 0);
            String addressDistrict = data.getStringExtra("addressDistrict");
            addressName = data.getStringExtra("addressName");
            cityCode = data.getStringExtra("citycode");
            districtCode = data.getStringExtra("locationCode");
            provinceCode = data.getStringExtra("provincecode");
            fullAddress = addressDistrict + addressName;
            selectedLatLng = new LatLng(lat, lon);
            // locationReceived is not set on this path. The camera stop that reverseGeocodeAt
            // leads to therefore runs the nearby search, and a non-empty first result then
            // replaces fullAddress, the codes and both address texts set here.
            reverseGeocodeAt(selectedLatLng);
            addressNameText.setText(addressName);
            addressLocationText.setText(addressDistrict);
        }
    }
}
