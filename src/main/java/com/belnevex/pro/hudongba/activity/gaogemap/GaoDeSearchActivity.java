/*
 * Lets the user pick a place by typing a keyword. Each text change starts an AMap keyword POI
 * search, and its callback fills a list of GaodeSearchEntity that a PoiRecyclerAdapter shows,
 * draws markers and moves the center point. When a keyword search succeeds with no items, a second
 * search for a fixed set of POI types within 5000 m of the center runs instead, and its results
 * are dropped if a newer keyword search has started. Tapping a row returns that place's
 * coordinates and codes to the caller with result code 10003 and closes the screen. The map starts
 * location tracking through activate, which delays the request by network type through a Handler,
 * and deactivate tears it down on every pause.
 */
package com.belnevex.pro.hudongba.activity.gaogemap;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Bundle;
import android.os.Handler;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;

import app.api.service.entity.GaodeSearchEntity;

import com.amap.api.location.AMapLocation;
import com.amap.api.location.AMapLocationClient;
import com.amap.api.location.AMapLocationClientOption;
import com.amap.api.location.AMapLocationListener;
import com.amap.api.maps2d.AMap;
import com.amap.api.maps2d.LocationSource;
import com.amap.api.maps2d.MapView;
import com.amap.api.maps2d.model.LatLng;
import com.amap.api.maps2d.overlay.PoiOverlay;
import com.amap.api.services.core.AMapException;
import com.amap.api.services.core.LatLonPoint;
import com.amap.api.services.core.PoiItem;
import com.amap.api.services.core.SuggestionCity;
import com.amap.api.services.poisearch.PoiResult;
import com.amap.api.services.poisearch.PoiSearch;
import com.belnevex.pro.hudongba.R;
import com.belnevex.pro.hudongba.base.BaseActivity;
import com.belnevex.pro.hudongba.utils.ToastUtils;

import java.util.ArrayList;
import java.util.List;
import java.util.Timer;
import java.util.TimerTask;

public  class GaoDeSearchActivity extends BaseActivity
        implements TextWatcher, LocationSource, PoiSearch.OnPoiSearchListener, AMapLocationListener, PoiRecyclerAdapter.OnPoiClickListener {

    private MapView mapView;
    private AMap aMap;
    private EditText searchEditText;
    private RecyclerView poiRecyclerView;
    /**
     * Shared with poiAdapter by reference through setEntities, so clearing or adding here changes
     * what the list shows once the adapter is notified.
     */
    private List<GaodeSearchEntity> poiResults;
    private PoiRecyclerAdapter poiAdapter;
    /**
     * Passed as the third Query argument in searchNearby; nothing here assigns it after this
     * initializer.
     */
    private String keyword = "";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_gao_de_search);
        // Created before initMonitoring because the adapter is handed this list there and its
        // getItemCount reads the list directly.
        poiResults = new ArrayList();
        initMonitoring();
    }
    private void initMonitoring() {
        initTitleBar("", "请输入定位地址", "");
        // The starting center comes from the launching intent, and a missing extra gives 0, 0. It
        // stays the point searchNearby searches around until a keyword search finds items.
        double locationLat = getIntent().getDoubleExtra("lat", 0);
        double locationLon = getIntent().getDoubleExtra("lon", 0);
        centerLatLng = new LatLng(locationLat, locationLon);
        mapView = new MapView(this);
        aMap = mapView.getMap();
        searchEditText = findViewById(R.id.search_tv);
        searchEditText.addTextChangedListener(this);

        poiRecyclerView = findViewById(R.id.recycler_searchPoi);
        poiRecyclerView.setLayoutManager(new LinearLayoutManager(this));

        poiAdapter = new PoiRecyclerAdapter(this);
        poiAdapter.setEntities(poiResults);
        poiAdapter.setOnPoiClickListener(this);
        poiRecyclerView.setAdapter(poiAdapter);
        poiAdapter.notifyDataSetChanged();

        // Must run after aMap is taken from mapView above, because it registers this activity as
        // the map's location source.
        configureMap();
        //设置编辑框获得焦点
        searchEditText.setFocusable(true);
        searchEditText.setFocusableInTouchMode(true);
        searchEditText.requestFocus();
        // Shows the soft keyboard 200 ms later on a Timer thread, after requestFocus above has
        // given the field focus.
        Timer timer = new Timer();
        timer.schedule(new TimerTask() {
            @Override
            public void run() {
                InputMethodManager inputManager = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
                inputManager.showSoftInput(searchEditText, 0);
            }
        }, 200);
    }

    private void configureMap(){

        // With this activity as location source and my-location enabled, the map calls activate
        // and deactivate below.
        aMap.setLocationSource(this);
        aMap.setMyLocationEnabled(true);
        aMap.getUiSettings().setZoomControlsEnabled(false);
        aMap.getUiSettings().setMyLocationButtonEnabled(true);
        boolean result = ignoreLocation;
    }

    //POI搜索关键字
    private void searchPoi(final String key, final String city) {
        // Each call replaces the poiSearch field with a new search, always with an empty second
        // argument and the given city. Results arrive in onPoiSearched(result, rCode) below.
        PoiSearch.Query query = new PoiSearch.Query(key, "", city);
        try {
            // The new search is stored in the field before it starts, so searchNearby can take a
            // snapshot of it and later detect that a newer keyword search replaced it.
            poiSearch = new PoiSearch(this, query);
        } catch (AMapException e) {
            e.printStackTrace();
            return;
        }
        poiSearch.setOnPoiSearchListener(this);
        poiSearch.searchPOIAsyn();
    }

    //poiSearch搜索周边列表
    private void searchNearby(LatLng nearBy, String poiType) {
        // Snapshot of the current keyword search. If afterTextChanged replaces poiSearch before
        // this nearby search answers, the callback finds a different object and discards the stale
        // result.
        final PoiSearch keywordSearch = this.poiSearch;
        // The keyword is empty and the type list is the category, so matches come only from the
        // type list and the bound below. Only the first page of 20 items is requested.
        PoiSearch.Query query = new PoiSearch.Query("", poiType, keyword);
        query.setPageSize(20);
        query.setPageNum(0);//设置查询页码
        PoiSearch poiSearch;
        try {
            poiSearch = new PoiSearch(this, query);
        } catch (AMapException e) {
            e.printStackTrace();
            return;
        }
        // Limits results to a 5000 m circle around nearBy, for example around 0, 0 when no lat or
        // lon extra was given and no keyword search has moved centerLatLng yet.
        poiSearch.setBound(new PoiSearch.SearchBound(new LatLonPoint(nearBy.latitude, nearBy.longitude), 5000));
        poiSearch.setOnPoiSearchListener(new PoiSearch.OnPoiSearchListener() {
            @Override
            public void onPoiSearched(PoiResult result, int rCode) {
                // Only rCode 1000 is handled. Any other code is dropped without a toast, unlike the
                // keyword search.
                if (GaoDeSearchActivity.this.poiSearch != keywordSearch) {
                    return;
                }
                if (rCode == AMapException.CODE_AMAP_SUCCESS) {
                    if (result != null && result.getQuery() != null) {
                        List<PoiItem> poiItems = result.getPois();// 取得第一页的poiitem数据，页数从数字0开始
                        List<SuggestionCity> suggestionCities = result
                                .getSearchSuggestionCitys(); // 当搜索不到poiitem数据时，会有搜索关键词相关的建议城市
                        if (poiItems != null && poiItems.size() > 0) {
                            // Returns before the list is touched when there is no map.
                            if (aMap == null) {
                                return;
                            }
                            // The list is cleared first so only this search's items are shown.
                            poiResults.clear();
                            // addPoiItem notifies the adapter after each item, so rows appear as
                            // they are added. Visibility is set only after the loop.
                            for (PoiItem item : poiItems) {
                                addPoiItem(item);
                            }
                            if(poiResults.size() >0){
                                poiRecyclerView.setVisibility(View.VISIBLE);
                            }else{
                                poiRecyclerView.setVisibility(View.GONE);
                            }
                        } else if (suggestionCities != null) {
                            int cit_size = suggestionCities.size();
                        }
                    }
                }
            }

            @Override
            public void onPoiItemSearched(PoiItem poiItem, int i) {

            }
        });
        poiSearch.searchPOIAsyn();
    }

    @Override
    protected void onBackTitleAction() {
        // The exit animation is applied right after finish, so the screen leaves with
        // push_buttom_out rather than the default transition.
        finish();
        overridePendingTransition(0,R.anim.push_buttom_out);
    }

    /**
     * The latest keyword search. afterTextChanged replaces it on each edit, and searchNearby
     * compares against it.
     */
    private PoiSearch poiSearch;
    @Override
    public void afterTextChanged(Editable s) {
        // Runs on every edit, deletions included, so typing three letters starts three searches.
        // Each successful callback clears and refills the list, so the last callback to arrive
        // decides what is shown.
        searchPoi(s.toString(),"");
    }

    /**
     * Keyword search callback. The old list is cleared only on rCode 1000, so failed searches leave
     * the previous results showing.
     */
    @Override
    public void onPoiSearched(PoiResult result, int rCode) {
        if (rCode == AMapException.CODE_AMAP_SUCCESS) {
            poiResults.clear();
            if (result != null && result.getQuery() != null) {
                List<PoiItem> poiItems = result.getPois();// 取得第一页的poiitem数据，页数从数字0开始
                List<SuggestionCity> suggestionCities = result .getSearchSuggestionCitys(); // 当搜索不到poiitem数据时，会有搜索关键词相关的建议城市
                for (PoiItem item : poiItems) {
                    addPoiItem(item);
                }
                // When items are found, the first item's point becomes centerLatLng, so a later
                // search with no items looks around this place.
                if(poiResults.size() >0){
                    //列表顺位为0,将中心点定为该点
                    centerLatLng = new LatLng(poiItems.get(0).getLatLonPoint().getLatitude(),poiItems.get(0).getLatLonPoint().getLongitude());
                    poiRecyclerView.setVisibility(View.VISIBLE);
                }else{
                    // A successful search with no items falls back to a type-based search around
                    // centerLatLng. The list stays hidden until that search's callback finds
                    // items.
                    searchNearby(centerLatLng, "汽车服务|汽车销售|汽车维修|摩托车服务|餐饮服务|购物服务|生活服务|体育休闲服务|医疗保健服务|住宿服务|风景名胜|商务住宅|政府机构及社会团体|科教文化服务|交通设施服务|金融保险服务|公司企业|道路附属设施|地名地址信息|公共设施|小区|酒店|餐饮|写字楼|大厦|展览馆|会馆");
                    poiRecyclerView.setVisibility(View.GONE);
                }
                        if (poiItems != null && poiItems.size() > 0) {
                    if (aMap == null) {
                        return;
                    }
                    // Removes the previous markers, then adds one marker per item and zooms the
                    // camera so that all of them fit.
                    aMap.clear();// 清理之前搜索结果的marker
                    PoiOverlay poiOverlay = new PoiOverlay(
                            aMap, poiItems);
                    poiOverlay.removeFromMap();
                    poiOverlay.addToMap();
                    poiOverlay.zoomToSpan();

                } else if (suggestionCities != null) {
                    int cit_size = suggestionCities.size();
                }
            }
        } else if (rCode == AMapException.CODE_AMAP_CLIENT_NETWORK_EXCEPTION) {
            // Only the network error code shows a toast. Any other failure code changes nothing on
            // screen.
            ToastUtils.showToast(this, getString(R.string.send_error_later));
        }
    }

    /**
     * Copies a PoiItem into the shared list: title becomes name, snippet becomes district, and
     * adCode becomes districtcode. addressCity is not assigned here. The adapter is notified once
     * per added item.
     */
    public void addPoiItem(PoiItem item){
        GaodeSearchEntity entity = new GaodeSearchEntity();
        entity.name = item.getTitle();
        entity.district = item.getSnippet();
        entity.lat = item.getLatLonPoint().getLatitude();
        entity.lon = item.getLatLonPoint().getLongitude();
        entity.provincecode =  item.getProvinceCode();
        entity.citycode = item.getCityCode();
        entity.districtcode = item.getAdCode();
        poiResults.add(entity);
        poiAdapter.notifyDataSetChanged();
    }

    @Override
    public void onPoiSelected(View view, int position, GaodeSearchEntity entity) {
        Intent intent = new Intent();
        intent.putExtra("lat",entity.lat);
        intent.putExtra("lon",entity.lon);
        intent.putExtra("addressName",entity.name);
        intent.putExtra("addressDistrict",entity.district);
        intent.putExtra("addressCity",entity.addressCity);
        intent.putExtra("citycode",entity.citycode);
        intent.putExtra("provincecode",entity.provincecode);
        intent.putExtra("locationCode",entity.districtcode);
        setResult(10003,intent);
        finish();
        overridePendingTransition(0,R.anim.push_buttom_out);
    }

    @Override
    public void onLocationChanged(AMapLocation aMapLocation) {

    }

    @Override
    public void activate(LocationSource.OnLocationChangedListener listener) {
        // The map calls this when my-location is enabled. The listener is kept until deactivate,
        // and the client is created only if an earlier deactivate or a failed construction left it
        // null.
        locationListener = listener;
        if (null == locationClient) {
            try {
                locationClient = new AMapLocationClient((Activity) this);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        ConnectivityManager cm = (ConnectivityManager) getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo netInfo = cm.getActiveNetworkInfo();
        // On Wi-Fi msgLocate is posted after 500 ms and on mobile data after 1000 ms. A connected
        // network of another type posts nothing. With no network, or when ignoreLocation is true,
        // it is posted at once.
        if (netInfo != null && !(ignoreLocation)) {
            if (netInfo.getType() == ConnectivityManager.TYPE_WIFI) {
                locationHandler.sendEmptyMessageDelayed(msgLocate, 500);
            } else if (netInfo.getType() == ConnectivityManager.TYPE_MOBILE) {
                locationHandler.sendEmptyMessageDelayed(msgLocate, 1000);
            }
        }else{
            locationHandler.sendEmptyMessage(msgLocate);
        }
    }
    @Override
    public void deactivate() {
        // Called from onPause as well as by the map. It drops a pending msgLocate, then stops and
        // destroys the client and nulls it so the next activate builds a new one.
        locationListener = null;
        locationHandler.removeMessages(msgLocate);
        if (locationClient != null) {
            locationClient.stopLocation();
            locationClient.onDestroy();
        }
        locationClient = null;
    }
    @Override
    public void onPoiItemSearched(PoiItem poiItem, int i) {

    }

    /**
     * The only message code handleMessage acts on. activate posts it, and deactivate and onDestroy
     * remove pending copies.
     */
    protected final int msgLocate = 0x90;
    protected final int msgRetry = 0x91;
    /**
     * When true, the next msgLocate skips starting location. The handler resets it to false after
     * that one message, so only a single start is skipped.
     */
    private boolean ignoreLocation;
    /**
     * Center for searchNearby. It is set from the intent extras at startup and moved to the first
     * item of each keyword search that finds items.
     */
    private LatLng centerLatLng = null;
    private AMapLocationClient locationClient;
    private LocationSource.OnLocationChangedListener locationListener;
    @SuppressLint("HandlerLeak")
    private Handler locationHandler = new Handler() {
        public void handleMessage(android.os.Message msg) {
            if (msg.what == msgLocate) {
                if (!(ignoreLocation)) {
                    if (locationClient == null) {
                        try {
                            locationClient = new AMapLocationClient((Activity) GaoDeSearchActivity.this);
                        } catch (Exception e) {
                            e.printStackTrace();
                            return;
                        }
                    }
                    AMapLocationClientOption option = new AMapLocationClientOption();
                    // Asks for a location update every 5000 ms, with updates delivered to
                    // onLocationChanged on this activity.
                    option.setInterval(5000);
                    locationClient.setLocationOption(option);
                    locationClient.setLocationListener(GaoDeSearchActivity.this);
                    locationClient.startLocation();
                }
                // Reset whether or not location was started, so the skip applies to one message
                // only.
                ignoreLocation = false;
            }
        }
    };

    @Override
    public void beforeTextChanged(CharSequence s, int start, int count, int after) {
    }
    @Override
    public void onTextChanged(CharSequence s, int start, int before, int count) {
    }

    @Override
    protected void onResume() {
        super.onResume();
        mapView.onResume();
    }

    @Override
    protected void onPause() {
        super.onPause();
        mapView.onPause();
        // Location stops on every pause. It starts again only when the map calls activate again.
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
        // Clears every queued message so that no delayed msgLocate starts location after the
        // activity is destroyed.
        locationHandler.removeCallbacksAndMessages(null);
        mapView.onDestroy();
    }
}
