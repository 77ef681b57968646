/*
 * Lets the user pick a place on an AMap 2D map and returns its coordinates and address parts to
 * the caller through setResult. On start it reads any lat/lon passed in, builds the title bar,
 * four category tabs backed by GaodeSearchFragment pages, and the search box, then wires the map
 * once location permission is granted. Device location, reverse geocoding of the map centre and
 * nearby POI searches all run asynchronously. They share state through fields such as
 * locationLatLng, cityName, the address strings and currentTab. A private Handler switches between
 * the loading view and the result list, and starts the location client after a delay that depends
 * on the network type. Order matters: initViews must run before initAmap, because initAmap uses
 * the aMap that initViews gets from the MapView.
 */
package com.belnevex.pro.hudongba.activity.gaogemap;

import android.Manifest;
import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.drawable.AnimationDrawable;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationSet;
import android.view.animation.TranslateAnimation;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.AutoCompleteTextView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import app.api.service.adapter.FragmentTabAdapter;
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
import com.amap.api.services.help.Inputtips;
import com.amap.api.services.help.Tip;
import com.amap.api.services.poisearch.PoiResult;
import com.amap.api.services.poisearch.PoiSearch;
import com.belnevex.pro.hudongba.R;
import com.belnevex.pro.hudongba.base.BaseFragmentActivity;
import com.belnevex.pro.hudongba.utils.BroadcastManager;
import com.belnevex.pro.hudongba.utils.CommonUtils;
import com.belnevex.pro.hudongba.utils.StringUtils;
import com.belnevex.pro.hudongba.view.uiview.ManagePageTitleView;

import java.util.ArrayList;
import java.util.List;

import rx.Observable;
import rx.android.schedulers.AndroidSchedulers;

/**
 * Each interface it implements lets the map, the location client, the POI search and the ViewPager
 * call straight back into this activity. So clicks, camera moves, location fixes and keyword
 * results all end up changing the same fields.
 */
public class GaodeMapNewActivity extends BaseFragmentActivity implements ViewPager.OnPageChangeListener, View.OnClickListener, AMapLocationListener, AMap.InfoWindowAdapter, AMap.OnCameraChangeListener, AMap.OnMapClickListener, AMap.OnMapLongClickListener, AMap.OnMarkerClickListener, LocationSource, PoiSearch.OnPoiSearchListener {

    private TextView doneText;
    private TextView titleText;
    private RelativeLayout loadingLayout;

    private Observable<EventGaodeLocation> locationObservable;
    /**
     * Set to true when a location event arrives, and set back to false by handler message 1000,
     * posted 500 ms after each camera move ends. While it is true, onCameraChangeFinish skips its
     * nearby search, so a move caused by an event does not overwrite the result list.
     */
    private boolean locationReady;

    /**
     * Text shown under the map at start. Later geocode callbacks overwrite it with addressName,
     * and so does the first nearby result's getAdName. In modify mode the delete button clears it.
     */
    private String position;
    private String infoType, id;

    private MapView mapView;

    private AMap aMap;
    /**
     * Created lazily by activate or by the locateMessage case. deactivate stops it, destroys it
     * and sets it to null, so every later start builds a new client.
     */
    private AMapLocationClient locationManager;
    /**
     * The listener the map hands over in activate. onLocationChanged ignores fixes while it is
     * null, which is the case after deactivate.
     */
    private LocationSource.OnLocationChangedListener locationCallback;

    private RelativeLayout searchLayout;
    private LinearLayout defaultSearchLayout;
    private TextView selectLocationText, locationNameText;
    private AutoCompleteTextView searchInput;

    private View focusView;

    /**
     * Handler message codes. The loading and list codes switch which view is visible,
     * locateMessage starts device location, and animationEndMessage is handled without any work.
     */
    protected final int showLoadingMessage = 222;
    protected final int showListMessage = 223;
    protected final int unusedMessage = 224;
    protected final int locateMessage = 144;
    protected final int animationEndMessage = 145;

    /**
     * The currently selected point. readIntent, onGaodeLocation, moveToLocation, addLocationMarker
     * and onCameraChangeFinish all write it. While it is null, tab searches show a toast instead
     * of searching, and confirmSelection does nothing.
     */
    private LatLng locationLatLng = null;
    /**
     * Address parts filled by reverseGeocode, by location events and by the first "all" nearby
     * result. confirmSelection returns without a result unless fullAddress, the district, the
     * province and the city are all non-empty.
     */
    private String addressName = "";
    private String addressDistrict = "";
    private String addressProvice = "";
    private String addressCity = "";
    private String fullAddress = "";

    // 是否首次定位
    private boolean isFirstLoc = true;
    // 当前地图缩放比例值
    private float zoomLevel = 18.0F;
    // 最新一次选中的经纬度
    private LatLng lastLatLng = null;
    private int witchOption;
    /**
     * Region passed to input tips, keyword search and nearby search. It stays empty until a
     * reverse geocode succeeds, so searches made before that carry an empty region.
     */
    private String cityName = "";
    private String eventFrom; // 事件来源

    /**
     * True when the intent carries a non-zero lat and lon, or after any camera move ends. While it
     * is true, locateMessage does not start the device location client, and the flag is then reset
     * to false.
     */
    private boolean hasFixedPosition;

    /**
     * Set when the intent's "from" extra is "modify". It changes the delete button from cancelling
     * the pick into clearing the current selection.
     */
    private boolean isModify;

    @SuppressLint("HandlerLeak")
    private Handler myHandler = new Handler() {
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case showLoadingMessage:
                    // 显示加载动画
                    if (loadingLayout.getVisibility() == View.VISIBLE) {
                        // Already loading: a second showLoadingMessage changes nothing. This
                        // happens, for example, when addLocationMarker and searchNearby both post
                        // one in a row.
                        return;
                    }
                    viewPager.setVisibility(View.GONE);
                    loadingLayout.setVisibility(View.VISIBLE);
                    doneText.setVisibility(View.GONE);
                    break;

                case showListMessage:
                    // 隐藏加载动画
                    loadingLayout.setVisibility(View.GONE);
                    doneText.setVisibility(View.VISIBLE);
                    viewPager.setVisibility(View.VISIBLE);
                    break;

                // Posted by onCameraChangeFinish 500 ms after the move ends. It closes the window
                // in which a location event suppresses the nearby search.
                case 1000:
                    // 重置外部传入定位的标记
                    locationReady = false;
                    break;

                // Starts device location only when no position is fixed. Example: the intent gave
                // lat/lon, so hasFixedPosition is true, activate posts this message at once,
                // nothing starts, and the flag is cleared so the next activation locates the
                // device.
                case locateMessage:
                    if (!hasFixedPosition) {
                        if (locationManager == null) {
                            try {
                                locationManager = new AMapLocationClient(GaodeMapNewActivity.this);
                            } catch (Exception e) {
                                e.printStackTrace();
                                // If the client cannot be built, break leaves the switch here.
                                // That also skips the flag reset below, so hasFixedPosition keeps
                                // its value.
                                break;
                            }
                        }
                        AMapLocationClientOption option = new AMapLocationClientOption();
                        // Asks for a fix every 5000 ms, but onLocationChanged stops the client
                        // after it handles a fix while the map listener is set.
                        option.setInterval(5000);
                        locationManager.setLocationOption(option);
                        locationManager.setLocationListener(GaodeMapNewActivity.this);
                        locationManager.startLocation();
                    }
                    hasFixedPosition = false;
                    break;

                case animationEndMessage:
                    break;

                default:
                    break;
            }
        }
    };

    // ---------------------------tab页面参数--------------------------------------

    // 指示器布局
    private LinearLayout indicatorLayout;
    // 指示器项
    private RelativeLayout[] indicatorItems;
    // 当前指示器索引
    private int selectedIndex;
    /**
     * Custom title views for the four tabs, in page order: all, office buildings, hotels,
     * residential areas.
     */
    private ManagePageTitleView allTab, oneTab, twoTab, threeTab;
    // 显示假象的少量view
    private List<View> pageViews = new ArrayList<>();
    // 存放fragment
    private List<Fragment> pageFragments = new ArrayList<>();

    /**
     * Index of the selected tab as a string, "0" to "3". Nearby searches read it when sent to route
     * their results.
     */
    private String currentTab = "0"; // 记录当前tab页（用于添加切换时候的判断）
    /**
     * Holds the latest nearby results. It is cleared and refilled on each successful response
     * before being handed to the fragment of the tab that made the request.
     */
    private List<GaodeSearchEntity> searchResults = new ArrayList<>();

    private ViewPager viewPager;
    private FragmentTabAdapter fragmentAdapter;

    /**
     * Region codes from a location event or from the first nearby result. districtcode is returned
     * to the caller as "locationCode".
     */
    private String provincecode = "";
    private String citycode = "";
    private String districtcode = "";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // The calls below run in this order because initViews reads locationLatLng and position,
        // which readIntent sets. initViews also obtains aMap, which initAmap then configures.
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_gaode_map_new);

        subscribeLocationEvent();
        readIntent();
        initViews(savedInstanceState);

        // Without both location permissions the map is not wired here. The request uses code 101,
        // and onRequestPermissionsResult calls initAmap once the permission is granted.
        if (!(CommonUtils.hasPermissions(this, new String[]{
                Manifest.permission.ACCESS_COARSE_LOCATION,
                Manifest.permission.ACCESS_FINE_LOCATION}))) {
            // 定位权限申请
            CommonUtils.requestPermissionsWithDialog(
                    alertDialog, this, "需要使用读取定位权限",
                    101, Manifest.permission.ACCESS_COARSE_LOCATION,
                    Manifest.permission.ACCESS_FINE_LOCATION);
        } else {
            initAmap();
        }

        // Plays the push-in and push-out transition when the activity opens.
        overridePendingTransition(R.anim.push_right_in, R.anim.push_left_out);
    }

    /**
     * Reads the caller's extras. A missing intent leaves every field at its default.
     */
    private void readIntent() {
        Intent intent = getIntent();
        if (intent != null) {
            double lat = intent.getDoubleExtra("lat", 0); // 纬度
            double lon = intent.getDoubleExtra("lon", 0); // 经度
            position = intent.getStringExtra("position"); // 位置

            // Both values must be non-zero to count as a fixed position. For example, lat 0 with
            // lon 116 is treated as no position, and the device is located instead.
            if (lat != 0 && lon != 0) {
                locationLatLng = new LatLng(lat, lon);
                hasFixedPosition = true;
            }

            eventFrom = intent.getStringExtra("eventFrom");
            id = intent.getStringExtra("id");
            infoType = intent.getStringExtra("infoType");

            // Only the exact string "modify" turns on modify mode.
            if ("modify".equals(intent.getStringExtra("from"))) {
                isModify = true;
            }

        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        // MapView has no lifecycle of its own, so each activity lifecycle call is passed on to it.
        mapView.onResume();
    }

    @Override
    protected void onPause() {
        super.onPause();
        mapView.onPause();
        // Stops location and drops any pending locateMessage each time the activity pauses. The
        // map calls activate again when location is needed.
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
        // Removes pending loading, locate and reset messages, so none of them touches views after
        // destroy.
        myHandler.removeCallbacksAndMessages(null);
        mapView.onDestroy();
        // Unregisters under the same key used in subscribeLocationEvent, so no more location
        // events are delivered.
        BroadcastManager.getInstance().unregister("onEventBusGaodeLocation", locationObservable);
    }

    /**
     * 订阅高德地址变更
     */
    private void subscribeLocationEvent() {
        // Events posted under "onEventBusGaodeLocation" reach onGaodeLocation on the main thread.
        // Errors in the stream are only printed.
        locationObservable = BroadcastManager.getInstance()
                .register("onEventBusGaodeLocation", EventGaodeLocation.class);
        locationObservable.observeOn(AndroidSchedulers.mainThread())
                .subscribe(this::onGaodeLocation, Throwable::printStackTrace);
    }

    /**
     * Takes a place chosen elsewhere. It sets the name, the full address, the codes and the point,
     * then moves the map there.
     */
    public void onGaodeLocation(EventGaodeLocation gaode) {
        // 地址名
        addressName = gaode.getAddressName();
        // 区域+地址名
        fullAddress = gaode.getAddressDistrict() + " " + gaode.getAddressName();

        provincecode = gaode.getProviceCode();
        citycode = gaode.getCityCode();
        districtcode = gaode.getDistrictCode();


        // 经纬度
        locationLatLng = new LatLng(gaode.getLat(), gaode.getLon());
        witchOption = gaode.getWitchOption();

        // Set before moving the map, so the camera move that moveToLocation starts does not
        // trigger the "all" nearby search and replace this address.
        locationReady = true;

        // 移动到选中位置
        moveToLocation(locationLatLng);
    }

    private void initViews(Bundle savedInstanceState) {
        // Finds the title bar views and wires every click to onClick.
        LinearLayout backLayout = (LinearLayout) this.findViewById(R.id.layout_title_bar_back);
        backLayout.setVisibility(View.VISIBLE);
        TextView backText = (TextView) this.findViewById(R.id.tv_title_bar_back_text);
        backText.setText(R.string.back);

        // 右上角显示为完成
        doneText = (TextView) this.findViewById(R.id.btn_title_bar_skip);
        doneText.setText("完成");

        // 删除按钮
        Button deleteText = (Button) this.findViewById(R.id.btn_title_bar_delete);
        deleteText.setText("删除");
        deleteText.setVisibility(View.GONE);

        // The done button shows at start only when the intent supplied a point. Otherwise it
        // appears after the first camera move ends.
        if (locationLatLng != null) {
            doneText.setVisibility(View.VISIBLE);
        } else {
            doneText.setVisibility(View.GONE);
        }
        titleText = (TextView) this.findViewById(R.id.tv_title_bar_title);
        titleText.setText("标记位置");

        loadingLayout = (RelativeLayout) this.findViewById(R.id.layout_details_loading);
        ImageView loadingImageView = (ImageView) this.findViewById(R.id.pb_vote_details_loading);
        // The loading image's drawable is started as a frame animation. It runs whenever the
        // loading layout is visible.
        AnimationDrawable animationDrawable = (AnimationDrawable) loadingImageView.getDrawable();
        animationDrawable.start();

        focusView = this.findViewById(R.id.v_gaode_map_focus);
        selectLocationText = (TextView) this.findViewById(R.id.tv_gaode_map_select_location);

        searchLayout = (RelativeLayout) findViewById(R.id.layout_map_top_search_active);
        defaultSearchLayout = (LinearLayout) findViewById(R.id.layout_map_top_search_default);
        searchInput = (AutoCompleteTextView) findViewById(R.id.et_keywords);
        Button searchButton = (Button) findViewById(R.id.btn_search);

        mapView = (MapView) findViewById(R.id.map);
        //创建地图
        mapView.onCreate(savedInstanceState);

        searchButton.setOnClickListener(this);
        backLayout.setOnClickListener(this);
        doneText.setOnClickListener(this);
        deleteText.setOnClickListener(this);
        defaultSearchLayout.setOnClickListener(this);

        // 地址描述
        locationNameText = (TextView) this.findViewById(R.id.tv_location_name);

        if (!StringUtils.isEmpty(position)) {
            // Shows the caller's place description, if any, until a search replaces it.
            locationNameText.setText(position);
        }

        initTabs();
        // #搜索框 设置监听
        bindSearchInput();
        // Obtained last. initAmap and every search callback use this instance.
        aMap = mapView.getMap();
    }

    /**
     * Sets up the four tab headers and four pages, and starts on the "all" tab.
     */
    private void initTabs() {
        indicatorLayout = (LinearLayout) findViewById(R.id.layout_details_indicator);
        allTab = (ManagePageTitleView) findViewById(R.id.layout_mapall_indicator);
        oneTab = (ManagePageTitleView) findViewById(R.id.layout_mapone_indicator);
        twoTab = (ManagePageTitleView) findViewById(R.id.layout_maptwo_indicator);
        threeTab = (ManagePageTitleView) findViewById(R.id.layout_mapthree_indicator);

        allTab.setTitle("全部");
        oneTab.setTitle("写字楼");
        twoTab.setTitle("酒店");
        threeTab.setTitle("小区");

        viewPager = (ViewPager) findViewById(R.id.vp_details);
        //保持每一页的状态
        viewPager.setOffscreenPageLimit(4);

        allTab.setOnClickListener(this);
        oneTab.setOnClickListener(this);
        twoTab.setOnClickListener(this);
        threeTab.setOnClickListener(this);

        LayoutInflater inflater = LayoutInflater.from(this);
        // These inflated views are used here only for their count: it sizes the indicator array
        // and bounds selectTab.
        pageViews.add(inflater.inflate(R.layout.fragment_gaodesearch_layout, null));
        pageViews.add(inflater.inflate(R.layout.fragment_gaodesearch_layout, null));
        pageViews.add(inflater.inflate(R.layout.fragment_gaodesearch_layout, null));
        pageViews.add(inflater.inflate(R.layout.fragment_gaodesearch_layout, null));

        GaodeSearchFragment fragment1 = new GaodeSearchFragment();
        pageFragments.add(fragment1);
        GaodeSearchFragment fragment2 = new GaodeSearchFragment();
        pageFragments.add(fragment2);
        GaodeSearchFragment fragment3 = new GaodeSearchFragment();
        pageFragments.add(fragment3);
        GaodeSearchFragment fragment4 = new GaodeSearchFragment();
        pageFragments.add(fragment4);

        // One GaodeSearchFragment per tab, in the same order as the headers and the currentTab
        // values "0" to "3".
        fragmentAdapter = new FragmentTabAdapter(getSupportFragmentManager());
        fragmentAdapter.setFragments(pageFragments);

        viewPager.setAdapter(fragmentAdapter);
        viewPager.setOnPageChangeListener(this);

        // 切换回首页
        initIndicators();
        // Returns straight away, because initIndicators has already set index 0 as selected.
        selectTab(0);

        viewPager.setCurrentItem(0);
    }

    /**
     * Builds the indicator array from the children of indicatorLayout. The layout must have at
     * least as many RelativeLayout children as there are pages, in tab order.
     */
    private void initIndicators() {
        indicatorItems = new RelativeLayout[pageViews.size()];
        RelativeLayout indicatorView;

        for (int i = 0; i < pageViews.size(); i++) {
            indicatorView = (RelativeLayout) indicatorLayout.getChildAt(i);
            indicatorItems[i] = indicatorView;
            indicatorItems[i].setSelected(false);
        }
        selectedIndex = 0;
        indicatorItems[selectedIndex].setSelected(true);
    }

    private void selectTab(int index) {
        // Ignores indexes outside 0 to 3 and the tab already selected. For example, selectTab(2)
        // from 0 selects item 2, clears item 0 and stores 2.
        if (index < 0 || index > pageViews.size() - 1 || selectedIndex == index) {
            return;
        }

        indicatorItems[index].setSelected(true);
        indicatorItems[selectedIndex].setSelected(false);
        selectedIndex = index;
    }

    /**
     * 初始化AMap对象
     */
    private void initAmap() {
        //设置定位源
        aMap.setLocationSource(this);
        // Enabling my-location makes the map call activate, with this activity as the location
        // source.
        aMap.setMyLocationEnabled(true);
        aMap.setOnMapLongClickListener(this);
        aMap.setOnMapClickListener(this);
        aMap.setOnMarkerClickListener(this);
        aMap.setInfoWindowAdapter(this);
        aMap.setOnCameraChangeListener(this);
        aMap.getUiSettings().setMyLocationButtonEnabled(true);

        // With a fixed position, that point is marked and reverse geocoded at once, without
        // waiting for device location.
        if (hasFixedPosition) {
            addLocationMarker(locationLatLng);
        }
    }

    private void bindSearchInput() {
        searchInput.addTextChangedListener(new TextWatcher() {
            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                // Every keystroke stops device location, so typing is not followed by a jump to
                // the device fix.
                deactivate();
                String newText = s.toString().trim();
                try {
                    Inputtips inputTips = new Inputtips(GaodeMapNewActivity.this, new Inputtips.InputtipsListener() {
                        @Override
                        public void onGetInputtips(List<Tip> tipList, int rCode) {
                            // Only rCode 1000 with a non-null list replaces the dropdown, and each
                            // success installs a new adapter.
                            if (rCode == AMapException.CODE_AMAP_SUCCESS && tipList != null) {
                                List<String> listString = new ArrayList<String>();
                                for (int i = 0; i < tipList.size(); i++) {
                                    listString.add(tipList.get(i).getName());
                                }
                                ArrayAdapter<String> aAdapter = new ArrayAdapter<String>(getApplicationContext(), R.layout.route_inputs, listString);
                                searchInput.setAdapter(aAdapter);
                                aAdapter.notifyDataSetChanged();
                            }
                        }
                    });
                    // The tips are limited to cityName, which is empty until a reverse geocode has
                    // succeeded.
                    inputTips.requestInputtips(newText, cityName);// 第一个参数表示提示关键字，第二个参数表示城市
                } catch (AMapException e) {
                    e.printStackTrace();
                }
            }

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void afterTextChanged(Editable s) {
                // Every edit also runs a five-result keyword search that redraws the map. One
                // keystroke therefore sends both a tips request and a POI search.
                String keywords = s.toString();
                searchPoi(keywords, cityName);
            }
        });

        searchInput.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View v, boolean hasFocus) {
                // While the box has focus, the active search bar shows in place of the default
                // one, and the two swap back when focus is lost.
                if (v == searchInput && hasFocus) {
                    searchLayout.setVisibility(View.VISIBLE);
                    defaultSearchLayout.setVisibility(View.GONE);
                } else {
                    searchLayout.setVisibility(View.GONE);
                    defaultSearchLayout.setVisibility(View.VISIBLE);
                }
            }
        });

        searchInput.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position,
                                    long id) {
                // Picking a suggestion hides the keyboard and searches for that suggestion's text.
                hideKeyboard();
                startSlideAnimation();
                String newText = (String) parent.getItemAtPosition(position);
                searchPoi(newText, cityName);
            }
        });
    }

    /**
     * 单击事件
     */
    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            // 返回
            case R.id.layout_title_bar_back:
                // Closes without a result, as the back key does.
                finishActivity();
                break;

            // 搜索
            case R.id.btn_search:
                hideKeyboard();
                // Searches with the box's trimmed text. An empty box shows a toast.
                searchFromInput();
                break;

            case R.id.layout_map_top_search_default:
                // Tapping the placeholder bar moves focus to the input, and the focus listener
                // then swaps in the active bar.
                searchInput.requestFocus();
                showKeyboard(searchInput);
                break;

            // 全部
            case R.id.layout_mapall_indicator:
                // currentTab has to be set before searchNearby, which reads it to choose the
                // fragment and the "all" handling.
                currentTab = "0";
                selectTab(0);
                viewPager.setCurrentItem(0);
                // 重新获取数据
                if (CommonUtils.isNetworkAvailable(GaodeMapNewActivity.this)) {
                    // A return here behaves like break, since nothing follows the switch.
                    if (locationLatLng == null) {
                        showToast("定位失败，请返回重试", Toast.LENGTH_LONG);
                        return;
                    } else {
                        // The "all" tab searches every category joined with "|". This same list is
                        // used in onPageSelected and onCameraChangeFinish.
                        searchNearby(locationLatLng, "汽车服务|汽车销售|汽车维修|摩托车服务|" +
                                "餐饮服务|购物服务|生活服务|体育休闲服务|医疗保健服务|住宿服务|" +
                                "风景名胜|商务住宅|政府机构及社会团体|科教文化服务|交通设施服务|" +
                                "金融保险服务|公司企业|道路附属设施|地名地址信息|公共设施|小区|" +
                                "酒店|餐饮|写字楼|大厦|展览馆|会馆");
                    }
                } else {
                    showToast("请保持网络畅通", Toast.LENGTH_LONG);

                }
                break;

            // 写字楼
            case R.id.layout_mapone_indicator:
                // Office tab. Same steps as the "all" tab with a narrower category list, and the
                // results go to fragment 1.
                currentTab = "1";
                selectTab(1);
                viewPager.setCurrentItem(1);
                // 重新获取数据
                if (CommonUtils.isNetworkAvailable(GaodeMapNewActivity.this)) {
                    if (locationLatLng == null) {
                        showToast("定位失败，请返回重试", Toast.LENGTH_LONG);
                        return;
                    } else {
                        searchNearby(locationLatLng, "写字楼|大厦|展览馆|会馆");
                    }
                } else {
                    showToast("请保持网络畅通", Toast.LENGTH_LONG);
                }
                break;

            // 酒店
            case R.id.layout_maptwo_indicator:
                // Hotel tab. Results go to fragment 2.
                currentTab = "2";
                selectTab(2);
                viewPager.setCurrentItem(2);
                // 重新获取数据
                if (CommonUtils.isNetworkAvailable(GaodeMapNewActivity.this)) {
                    if (locationLatLng == null) {
                        showToast("定位失败，请返回重试", Toast.LENGTH_LONG);
                        return;
                    } else {
                        searchNearby(locationLatLng, "酒店|餐饮");
                    }
                } else {
                    showToast("请保持网络畅通", Toast.LENGTH_LONG);

                }
                break;

            // 小区
            case R.id.layout_mapthree_indicator:
                // Residential tab. Results go to fragment 3.
                currentTab = "3";
                selectTab(3);
                viewPager.setCurrentItem(3);
                // 重新获取数据
                if (CommonUtils.isNetworkAvailable(GaodeMapNewActivity.this)) {
                    if (locationLatLng == null) {
                        showToast("定位失败，请返回重试", Toast.LENGTH_LONG);
                        return;
                    } else {
                        searchNearby(locationLatLng, "小区");
                    }
                } else {
                    showToast("请保持网络畅通", Toast.LENGTH_LONG);

                }
                break;

            // 修改地点时删除地点，否则取消
            case R.id.btn_title_bar_delete:
                // In modify mode the selection is cleared but the activity stays open. Pressing
                // done then does nothing until a new point is chosen.
                if (isModify) {
                    // 清空位置描述和经纬度
                    position = "";

                    locationLatLng = null;

                } else {
                    // Outside modify mode this returns the empty result and closes.
                    cancelSelection();
                }

                break;

            // 确定
            case R.id.btn_title_bar_skip:
                hideKeyboard();
                // Returns the selection only if the checks in confirmSelection pass.
                confirmSelection();
                break;

            default:
                break;
        }
    }

    /**
     * 激活定位
     */
    @Override
    public void activate(LocationSource.OnLocationChangedListener onLocationChangedListener) {
        // Keep the map's listener. onLocationChanged acts only while it is set.
        this.locationCallback = onLocationChangedListener;
        if (locationManager == null) {
            try {
                // If construction throws, the client stays null, and the locateMessage case tries
                // again.
                locationManager = new AMapLocationClient(this);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        ConnectivityManager connectivityManager = (ConnectivityManager) getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo networkInfo = connectivityManager.getActiveNetworkInfo();

        // 无网络或已有指定定位时立即处理，否则按网络类型延迟获取当前定位
        if (networkInfo == null || hasFixedPosition) {
            // With no active network, or with a fixed position, the message is sent at once.
            // Network types other than Wi-Fi and mobile send nothing, so no location starts.
            myHandler.sendEmptyMessage(GaodeMapNewActivity.this.locateMessage);
        } else if (networkInfo.getType() == ConnectivityManager.TYPE_WIFI) {
            // wifi 请求间隔时间缩短
            myHandler.sendEmptyMessageDelayed(GaodeMapNewActivity.this.locateMessage, 500);
        } else if (networkInfo.getType() == ConnectivityManager.TYPE_MOBILE) {
            myHandler.sendEmptyMessageDelayed(GaodeMapNewActivity.this.locateMessage, 1000);
        }

    }

    /**
     * 停止定位
     */
    @Override
    public void deactivate() {
        // Clearing the listener before stopping means any fix still on its way is ignored.
        locationCallback = null;
        // Drops a delayed locateMessage from activate, so location does not start after a pause.
        myHandler.removeMessages(locateMessage);
        if (locationManager != null) {
            locationManager.stopLocation();
            // The client is destroyed, not just stopped, so the next start builds a new one.
            locationManager.onDestroy();
        }
        locationManager = null;
    }

    /**
     * 定位成功后回调函数
     */
    @Override
    public void onLocationChanged(AMapLocation aMapLocation) {
        // Fixes are handled only while activated and non-null.
        if (locationCallback != null && aMapLocation != null) {
            LatLng myLocation = new LatLng(aMapLocation.getLatitude(),
                    aMapLocation.getLongitude());

            // 定位到指定坐标
            if (isFirstLoc && !hasFixedPosition) {
                isFirstLoc = false;
                addLocationMarker(myLocation);
            }
            // Stopped after every handled fix. The 5000 ms interval never produces a second update
            // in this state.
            locationManager.stopLocation();
        }
    }

    /**
     * 自定义信息窗体
     */
    @Override
    public View getInfoWindow(Marker marker) {
        // Both info window callbacks return the same layout, filled with the marker's title.
        View infoWindow = getLayoutInflater().inflate(R.layout.layout_map_marker, null);
        fillMarkerContent(marker, infoWindow);
        return infoWindow;
    }

    /**
     * 自定义信息内容
     */
    @Override
    public View getInfoContents(Marker marker) {
        View infoWindow = getLayoutInflater().inflate(R.layout.layout_map_marker, null);
        fillMarkerContent(marker, infoWindow);
        return infoWindow;
    }

    @Override
    public boolean onMarkerClick(Marker arg0) {
        // Returning false lets the map run its default marker click handling.
        return false;
    }

    /**
     * Shows marker.getTitle() as text, or "" when it is null.
     */
    public void fillMarkerContent(Marker marker, View contentView) {
        String tv = marker.getTitle();
        TextView txt = (TextView) contentView.findViewById(R.id.tv_map_title_info);
        if (tv != null) {
            txt.setText(tv);
        } else {
            txt.setText("");
        }
    }

    /**
     * Runs a keyword search on the trimmed input within cityName.
     */
    public void searchFromInput() {
        String inputString = getTextValue(searchInput);
        if ("".equals(inputString)) {
            CommonUtils.showToast(this, "请输入搜索的地址", Toast.LENGTH_SHORT);
            return;
        }
        searchPoi(inputString, cityName);
    }

    private void searchPoi(String keywords, String cities) {
        // Keyword only, with no category, limited to the given city. Only the first page of five
        // results is asked for.
        PoiSearch.Query query = new PoiSearch.Query(keywords, "", cities);//第一个参数表示搜索字符串，第二个参数表示poi搜索类型，第三个参数表示poi搜索区域
        query.setPageSize(5);
        query.setPageNum(0);


        PoiSearch search;
        try {
            search = new PoiSearch(this, query);
        } catch (AMapException e) {
            e.printStackTrace();
            return;
        }
        // Results arrive in this activity's onPoiSearched, not in the nearby-search listener.
        search.setOnPoiSearchListener(this);
        search.searchPOIAsyn();
    }


    @Override
    public void onPoiSearched(PoiResult result, int rCode) {
        // Only rCode 1000 with POIs draws results, and a network error shows the retry-later message.
        // Every other outcome shows the same "not found" toast.
        if (rCode == AMapException.CODE_AMAP_SUCCESS) {
            if (result != null && result.getQuery() != null) {
                List<PoiItem> poiItems = result.getPois();
                List<SuggestionCity> suggestion = result.getSearchSuggestionCitys();
                if (poiItems != null && poiItems.size() > 0) {

                    //清理之前搜索结果的marker
                    if (aMap == null) {
                        return;
                    }
                    aMap.clear();

                    // The overlay draws one marker per result and zooms the camera until all of
                    // them fit.
                    PoiOverlay poiOverlay = new PoiOverlay(aMap, poiItems);
                    poiOverlay.removeFromMap();
                    poiOverlay.addToMap();
                    poiOverlay.zoomToSpan();
                } else if (suggestion != null) {
                    if (suggestion.size() > 0) {
                        // Both branches show the same toast, so city suggestions are not offered.
                        CommonUtils.showToast(this, "没有搜索到该地址", Toast.LENGTH_SHORT);
                    } else {
                        CommonUtils.showToast(this, "没有搜索到该地址", Toast.LENGTH_SHORT);
                    }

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

    // 移动地图到定位点
    public void moveToLocation(final LatLng latLng) {
        // The point is stored at once, but the camera moves only after the reverse geocode returns
        // a formatted address. If it fails, the map stays where it was.
        lastLatLng = latLng; // 最新一次选中点
        LatLonPoint point = new LatLonPoint(latLng.latitude, latLng.longitude);

        locationLatLng = latLng;

        GeocodeSearch mGeocoderSearch;
        try {
            mGeocoderSearch = new GeocodeSearch(this);
        } catch (AMapException e) {
            e.printStackTrace();
            return;
        }
        mGeocoderSearch.setOnGeocodeSearchListener(new GeocodeSearch.OnGeocodeSearchListener() {
            @Override
            public void onRegeocodeSearched(RegeocodeResult geocodeResult, int rCode) {
                if (rCode == AMapException.CODE_AMAP_SUCCESS) {
                    if (geocodeResult != null && geocodeResult.getRegeocodeAddress() != null
                            && geocodeResult.getRegeocodeAddress().getFormatAddress() != null) {

                        // Takes position from addressName, which onGaodeLocation set, not from the
                        // geocode result.
                        position = addressName;
                        locationLatLng = latLng;

                        // Animating to zoom 18 ends in onCameraChangeFinish, which geocodes the
                        // centre again.
                        CameraUpdate update = CameraUpdateFactory.newLatLngZoom(latLng, 18);
                        aMap.animateCamera(update);
                        aMap.invalidate();
                    }
                }
            }

            @Override
            public void onGeocodeSearched(GeocodeResult regeocodeResult, int rCode) {
            }
        });

        // 根据坐标获取位置 详情
        RegeocodeQuery query = new RegeocodeQuery(
                point, 200, GeocodeSearch.AMAP);
        mGeocoderSearch.getFromLocationAsyn(query);
    }

    // 指定位置角标
    public void addLocationMarker(final LatLng posistion) {
        // Marks a point: it shows loading, reverse geocodes the point, and on success replaces
        // every map overlay with this marker.
        lastLatLng = posistion; // 最新一次选中点

        MarkerOptions mo = new MarkerOptions();
        // 锚点设置为图标中心
        mo.anchor(0.5f, 0.5f);
        mo.position(posistion);
        mo.icon(BitmapDescriptorFactory
                .fromResource(R.drawable.mark_map_location));
        mo.draggable(false);

        // 根据坐标获取位置 详情
        LatLonPoint point = new LatLonPoint(posistion.latitude,
                posistion.longitude);


        // Set before the lookup, so tab searches can use the point while the geocode is still
        // running.
        locationLatLng = posistion;

        // Shows the loading layout until a later nearby search sends showListMessage. The marker
        // and camera change only after reverse geocoding succeeds.
        myHandler.sendEmptyMessage(showLoadingMessage);

        GeocodeSearch mGeocoderSearch;
        try {
            mGeocoderSearch = new GeocodeSearch(this);
        } catch (AMapException e) {
            e.printStackTrace();
            return;
        }
        mGeocoderSearch.setOnGeocodeSearchListener(new GeocodeSearch.OnGeocodeSearchListener() {
            @Override
            public void onRegeocodeSearched(RegeocodeResult geocodeResult, int rCode) {
                if (rCode == AMapException.CODE_AMAP_SUCCESS) {
                    if (geocodeResult != null && geocodeResult.getRegeocodeAddress() != null
                            && geocodeResult.getRegeocodeAddress().getFormatAddress() != null) {
                        // The result is only checked for a formatted address. The title and
                        // position come from addressName.
                        geocodeResult.getRegeocodeAddress();
                        // 标记栏位置
                        mo.title(addressName);
                        position = addressName;


                        locationLatLng = posistion;


                        // 清除旧标记并添加新的标记
                        aMap.clear();
                        aMap.addMarker(mo);
                        CameraUpdate update = CameraUpdateFactory.newLatLngZoom(posistion, 18);
                        aMap.animateCamera(update);
                        aMap.invalidate();
                    }
                }
            }

            @Override
            public void onGeocodeSearched(GeocodeResult regeocodeResult, int rCode) {
            }

        });

        // 根据坐标获取位置 详情
        RegeocodeQuery query = new RegeocodeQuery(
                point, 200, GeocodeSearch.AMAP);
        mGeocoderSearch.getFromLocationAsyn(query);

    }

    @Override
    public void onMapClick(LatLng latLng) {

    }

    @Override
    public void onPoiItemSearched(PoiItem poiItem, int i) {

    }

    @Override
    public void onMapLongClick(LatLng latLng) {

    }

    /**
     * 缩放时回调
     */
    @Override
    public void onCameraChange(CameraPosition position) {
        // Keeps the current zoom level up to date while the camera moves.
        zoomLevel = position.zoom;

    }

    /**
     * 移动后地理编码获取当前位置
     */
    @Override
    public void onCameraChangeFinish(CameraPosition position) {
        // The map centre becomes the selection after every pan or zoom, and the done button
        // becomes available.
        locationLatLng = position.target;// 获取地图中心点的经纬度进行定位
        doneText.setVisibility(View.VISIBLE); // 设置按钮可用
        // Makes the next activate skip device location, so coming back from a pause does not pull
        // the map to the device fix.
        hasFixedPosition = true;
        LatLonPoint latLonPoint = new LatLonPoint(position.target.latitude, position.target.longitude);
        // Fills the address parts and cityName asynchronously. A quick tap on done before it
        // returns finds them empty and does nothing.
        reverseGeocode(latLonPoint);

        // 切换到全部
        if (!"0".equals(currentTab)) {
            currentTab = "0";
            selectTab(0);
            viewPager.setCurrentItem(0);
        }


        // 不是外部传入的定位
        if (!locationReady) {
            // 移动地图中心点，获取一次全部的商铺
            searchNearby(locationLatLng, "汽车服务|汽车销售|汽车维修|摩托车服务|" +
                    "餐饮服务|购物服务|生活服务|体育休闲服务|医疗保健服务|住宿服务|" +
                    "风景名胜|商务住宅|政府机构及社会团体|科教文化服务|交通设施服务|" +
                    "金融保险服务|公司企业|道路附属设施|地名地址信息|公共设施|小区|" +
                    "酒店|餐饮|写字楼|大厦|展览馆|会馆");
        }

        myHandler.sendEmptyMessageDelayed(1000, 500);
    }

    /**
     * 响应逆地理编码
     */
    public void reverseGeocode(LatLonPoint latLonPoint) {
        //设置逆地理编码Rquery参数,第一个参数表示一个Latlng，第二参数表示范围多少米，第三个参数表示坐标系
        RegeocodeQuery mLatLonPoint = new RegeocodeQuery(latLonPoint, 200, GeocodeSearch.AMAP);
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
                if (rCode == AMapException.CODE_AMAP_SUCCESS) {
                    if (regeocodeResult != null && regeocodeResult.getRegeocodeAddress() != null
                            && regeocodeResult.getRegeocodeAddress().getFormatAddress() != null) {
                        RegeocodeAddress address = regeocodeResult.getRegeocodeAddress();
                        // The name is filled only when empty. A name from an event, or from an
                        // earlier move, survives later moves.
                        if (StringUtils.isEmpty(addressName)) {
                            addressName = address.getFormatAddress();
                        }

                        addressProvice = address.getProvince(); // 省
                        addressCity = address.getCity(); // 城市
                        addressDistrict = address.getDistrict(); // 区


                        // Fallbacks so that no part is empty. For example, city "" and province
                        // "P" give addressCity "P", and then an empty district also becomes "P".
                        if (StringUtils.isEmpty(addressCity)) {
                            addressCity = addressProvice;
                        }

                        if (StringUtils.isEmpty(addressDistrict)) {
                            addressDistrict = addressCity;
                        }

                        // Re-read from the raw city rather than addressCity, with its own fallback
                        // to the province.
                        cityName = address.getCity();

                        if (cityName == null || "".equals(cityName)) {
                            // Falls back to getProvince(), the same getter used for
                            // addressProvice above.
                            cityName = regeocodeResult.getRegeocodeAddress().getProvince();
                        }

                    }
                }
            }

            @Override
            public void onGeocodeSearched(GeocodeResult geocodeResult, int rCode) {

            }
        });
        geocodeSearch.getFromLocationAsyn(mLatLonPoint);
    }

    // 获取周边信息
    private void searchNearby(final LatLng center, String keyword) {
        // Shows loading until the response arrives. showListMessage is sent for any response,
        // success or failure.
        myHandler.sendEmptyMessage(showLoadingMessage);
        // Captured now, so the response goes to the tab that made the request even if the user has
        // switched tabs since.
        final String requestTab = currentTab;
        // An empty keyword with "|"-joined categories as the type, searched within cityName.
        PoiSearch.Query query = new PoiSearch.Query(
                "", keyword, cityName);// 第一个参数表示  搜索字符串 查询关键字， 第二个参数表示POI搜索类型，第三个参数表示POI搜索区域
        // Only the first page of up to 20 results is asked for.
        query.setPageSize(20);
        query.setPageNum(0);

        PoiSearch poiSearch;
        try {
            poiSearch = new PoiSearch(this, query);
        } catch (AMapException e) {
            e.printStackTrace();
            return;
        }
        // Limits results to a 5000 m radius around the given centre.
        PoiSearch.SearchBound centerPoint = new PoiSearch.SearchBound(new LatLonPoint(center.latitude, center.longitude), 5000);// 设置周边搜索的中心点以及区域
        poiSearch.setBound(centerPoint);
        poiSearch.setOnPoiSearchListener(new PoiSearch.OnPoiSearchListener() {
            @Override
            public void onPoiSearched(PoiResult result, int rCode) {
                // Results are routed by the tab that was current when the request was sent, so a
                // search still in flight after a tab change fills its own tab's fragment.
                // Every response hides the loading layout shown by showLoadingMessage.
                myHandler.sendEmptyMessage(showListMessage);
                if (rCode == AMapException.CODE_AMAP_SUCCESS) {
                    if (result != null && result.getQuery() != null) {
                        List<PoiItem> poiItems = result.getPois();
                        List<SuggestionCity> suggestion = result.getSearchSuggestionCitys();
                        // On an empty result, or on a failed rCode, the fragments keep their
                        // previous lists.
                        if (poiItems != null && poiItems.size() > 0) {

                            if (aMap == null) {
                                return;
                            }
                            List<GaodeSearchEntity> list = new ArrayList<GaodeSearchEntity>();
                            GaodeSearchEntity entity;

                            for (int i = 0; i < poiItems.size(); i++) {
                                entity = new GaodeSearchEntity();
                                PoiItem item = poiItems.get(i);
                                entity.name = item.getTitle();
                                entity.district = item.getSnippet();
                                entity.lat = item.getLatLonPoint().getLatitude();
                                entity.lon = item.getLatLonPoint().getLongitude();

                                entity.provincecode = item.getProvinceCode();
                                entity.citycode = item.getCityCode();
                                entity.districtcode = item.getAdCode();
                                list.add(entity);
                                // The first result's codes and area name become the current region
                                // codes and position.
                                if (i == 0) {
                                    provincecode = item.getProvinceCode();
                                    citycode = item.getCityCode();
                                    districtcode = item.getAdCode();
                                    position = item.getAdName();
                                }
                            }

                            searchResults.clear();
                            searchResults.addAll(list);

                            // 如果当前是全部页面
                            if ("0".equals(requestTab)) {
                                // On the "all" tab the first result is flagged as the current
                                // place, and it supplies the label and fullAddress that
                                // confirmSelection returns.
                                GaodeSearchEntity firstEntity = searchResults.get(0);
                                firstEntity.isFirstOne = true; // 第一条为当前位置
                                locationNameText.setText("[当前]" + firstEntity.district + " " + firstEntity.name);
                                fullAddress = firstEntity.district + " " + firstEntity.name;
                                ((GaodeSearchFragment) pageFragments.get(0)).updateResults(searchResults, 0);
                            } else if ("1".equals(requestTab)) {
                                ((GaodeSearchFragment) pageFragments.get(1)).updateResults(searchResults, 1);
                            } else if ("2".equals(requestTab)) {
                                ((GaodeSearchFragment) pageFragments.get(2)).updateResults(searchResults, 2);
                            } else if ("3".equals(requestTab)) {
                                ((GaodeSearchFragment) pageFragments.get(3)).updateResults(searchResults, 3);
                            }
                        } else if (suggestion != null) {
                            // City suggestions are read but not shown.
                            suggestion.size();
                        }
                    }
                }
            }

            @Override
            public void onPoiItemSearched(PoiItem arg0, int arg1) {
            }
        });
        poiSearch.searchPOIAsyn();
    }

    /**
     * viewpager 滑动
     */
    @Override
    public void onPageSelected(int position) {
        // Swiping does what the matching tab click does: it updates the header and runs a fresh
        // nearby search for that category.
        if (position == 0) {
            currentTab = "0";
            selectTab(0);
            viewPager.setCurrentItem(0);
            // 重新获取数据
            if (CommonUtils.isNetworkAvailable(GaodeMapNewActivity.this)) {
                // Unlike onClick, there is no return here, but nothing follows in this branch
                // either.
                if (locationLatLng == null) {
                    showToast("定位失败，请返回重试", Toast.LENGTH_LONG);
                } else {
                    searchNearby(locationLatLng, "汽车服务|汽车销售|汽车维修|摩托车服务|" +
                            "餐饮服务|购物服务|生活服务|体育休闲服务|医疗保健服务|住宿服务|" +
                            "风景名胜|商务住宅|政府机构及社会团体|科教文化服务|交通设施服务|" +
                            "金融保险服务|公司企业|道路附属设施|地名地址信息|公共设施|小区|" +
                            "酒店|餐饮|写字楼|大厦|展览馆|会馆");
                }
            } else {
                showToast("请保持网络畅通", Toast.LENGTH_LONG);

            }
        } else if (1 == position) {
            currentTab = "1";
            selectTab(1);
            viewPager.setCurrentItem(1);
            // 重新获取数据
            if (CommonUtils.isNetworkAvailable(GaodeMapNewActivity.this)) {
                if (locationLatLng == null) {
                    showToast("定位失败，请返回重试", Toast.LENGTH_LONG);
                } else {
                    searchNearby(locationLatLng, "写字楼|大厦|展览馆|会馆");
                }
            } else {
                showToast("请保持网络畅通", Toast.LENGTH_LONG);
            }
        } else if (2 == position) {
            currentTab = "2";
            selectTab(2);
            viewPager.setCurrentItem(2);
            // 重新获取数据
            if (CommonUtils.isNetworkAvailable(GaodeMapNewActivity.this)) {
                if (locationLatLng == null) {
                    showToast("定位失败，请返回重试", Toast.LENGTH_LONG);
                } else {
                    searchNearby(locationLatLng, "酒店|餐饮");
                }
            } else {
                showToast("请保持网络畅通", Toast.LENGTH_LONG);

            }
        } else if (3 == position) {
            currentTab = "3";
            selectTab(3);
            viewPager.setCurrentItem(3);
            // 重新获取数据
            if (CommonUtils.isNetworkAvailable(GaodeMapNewActivity.this)) {
                if (locationLatLng == null) {
                    showToast("定位失败，请返回重试", Toast.LENGTH_LONG);
                } else {
                    searchNearby(locationLatLng, "小区");
                }
            } else {
                showToast("请保持网络畅通", Toast.LENGTH_LONG);

            }
        }
    }

    @Override
    public void onPageScrolled(int arg0, float arg1, int arg2) {
    }

    @Override
    public void onPageScrollStateChanged(int arg0) {
    }

    private void hideKeyboard() {
        InputMethodManager imm = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);
        // Does nothing when no view has focus, since there is then no window token to pass.
        if (getCurrentFocus() != null) {
            imm.hideSoftInputFromWindow(getCurrentFocus().getWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);
        }
    }

    public String getTextValue(EditText editText) {
        // Returns "" for a null view, null text, or whitespace only. Otherwise it returns the
        // trimmed text.
        if (editText == null || editText.getText() == null || editText.getText().toString().trim().equals("")) {
            return "";
        }
        return editText.getText().toString().trim();
    }

    private void showKeyboard(EditText editText) {
        final InputMethodManager imm = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);
        // Asks for the soft keyboard without flags. onClick calls it right after requestFocus.
        imm.showSoftInput(editText, 0);
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // The back key is consumed and closes the activity without setting a result.
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            finishActivity();
            return true;
        }
        return super.onKeyDown(keyCode, event);
    }

    /**
     * page跳转 确定
     */
    private void confirmSelection() {
        // Returns silently when no point is selected.
        if (locationLatLng == null) {
            return;
        }

        // Also returns silently while any address part is empty, for example before the first
        // reverse geocode or "all" search has finished.
        if (StringUtils.isEmpty(fullAddress) || StringUtils.isEmpty(addressDistrict)
                || StringUtils.isEmpty(addressProvice) || StringUtils.isEmpty(addressCity)) {
            return;
        }


        Intent intent = new Intent();
        intent.putExtra("lat", locationLatLng.latitude);
        intent.putExtra("lon", locationLatLng.longitude);

        intent.putExtra("addressName", fullAddress);
        intent.putExtra("addressDistrict", addressDistrict);
        intent.putExtra("addressProvice", addressProvice);
        intent.putExtra("addressCity", addressCity);
        // The district code from the latest event or nearby result is sent back as "locationCode".
        intent.putExtra("locationCode", districtcode);

        // Result code 20022 marks a confirmed pick, and cancelSelection uses 20023.
        setResult(20022, intent);
        finishActivity();
    }


    /**
     * page跳转 取消
     */
    private void cancelSelection() {
        // Sends zeroed coordinates and empty address fields, so the caller can clear its stored
        // place.
        Intent intent = new Intent();
        intent.putExtra("position", "");
        intent.putExtra("lat", 0d);
        intent.putExtra("lon", 0d);

        intent.putExtra("addressName", "");
        intent.putExtra("addressDistrict", "");
        intent.putExtra("addressProvice", "");

        setResult(20023, intent);
        finishActivity();
    }

    /**
     * 开启平移动画
     */
    private void startSlideAnimation() {
        // Builds a 300 ms slide down by the view's own height. The end message is posted after the
        // same 300 ms.
        AnimationSet animationSet = new AnimationSet(true);
        TranslateAnimation translateAnimation = new TranslateAnimation(
                Animation.RELATIVE_TO_SELF, 0f,
                Animation.RELATIVE_TO_SELF, 0.0f,
                Animation.RELATIVE_TO_SELF, 0.0f,
                Animation.RELATIVE_TO_SELF, 1.0f);
        translateAnimation.setDuration(300);
        animationSet.addAnimation(translateAnimation);
        myHandler.sendEmptyMessageDelayed(animationEndMessage, 300);
        // Map zoom controls are turned on once a suggestion has been picked.
        aMap.getUiSettings().setZoomControlsEnabled(true);
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);

        // 101 matches the request made in onCreate. Only the first grant result is checked before
        // initAmap is called.
        if (requestCode == 101) {
            if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                initAmap();
            } else {
                showToast("定位权限被禁用\n" +
                        "你可以在(设置->应用管理->互动吧Pro->权限管理)中配置权限", Toast.LENGTH_SHORT);
            }
        }

    }
}
