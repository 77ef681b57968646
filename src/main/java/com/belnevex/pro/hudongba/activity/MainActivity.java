/*
 * Runs the app's main tab screen: four TabHost tabs (recommend, play, marketing, mine), plus a
 * post button that opens a separate page instead of a tab. onCreate sets the status bar, builds
 * the tab intents, views and tabs, asks for permissions, and registers a receiver for push
 * broadcasts, then handles the launching intent. Permission results start the version check. Its
 * outcome leads to the privacy agreement dialog, which shows until the user agrees once. Tab
 * switching goes through selectTab and the select* methods, which keep currentTab, the checked
 * radio button, the custom icons and the status bar colours in step. Both handleIntent and
 * PushReceiver pass push data to handlePushTarget.
 */
package com.belnevex.pro.hudongba.activity;

import android.Manifest;
import android.annotation.SuppressLint;
import android.app.TabActivity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageManager;
import android.graphics.drawable.BitmapDrawable;
import android.os.Build;
import android.os.Bundle;
import android.support.annotation.RequiresApi;
import android.text.TextUtils;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TabHost;

import app.api.service.callback.GenericCallback;
import app.api.service.entity.ResultErrorEntity;
import app.api.service.entity.VerSionUpdteEnity;
import app.api.service.request2.VersionUpdateApi;

import com.igexin.sdk.PushService;
import com.belnevex.pro.hudongba.R;
import com.belnevex.pro.hudongba.activity.personalcenter.PhoneLoginActivity;
import com.belnevex.pro.hudongba.app.MainApplication;
import com.belnevex.pro.hudongba.service.DownLoadService;
import com.belnevex.pro.hudongba.service.GetLocationService;
import com.belnevex.pro.hudongba.utils.AppStore;
import com.belnevex.pro.hudongba.utils.CacheHelper;
import com.belnevex.pro.hudongba.utils.CommonUtils;
import com.belnevex.pro.hudongba.utils.CopywriterUtil;
import com.belnevex.pro.hudongba.utils.DialogUtil;
import com.belnevex.pro.hudongba.utils.IntentUtils;
import com.belnevex.pro.hudongba.utils.LoginUtils;
import com.belnevex.pro.hudongba.utils.SplashLoader;
import com.belnevex.pro.hudongba.utils.StatisticsUtils;
import com.belnevex.pro.hudongba.utils.StatusBarUtils;
import com.belnevex.pro.hudongba.utils.ToastUtils;
import com.belnevex.pro.hudongba.utils.permission.PermissionRequest;
import com.belnevex.pro.hudongba.utils.permission.PermissionResult;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONObject;

import rx.functions.Action1;

/**
 * 主页面
 */
public class MainActivity extends TabActivity implements View.OnClickListener {

    /**
     * Request code for the start-up batch in requestInitialPermissions. onRequestPermissionsResult
     * matches it separately from code 101, which the update download uses.
     */
    private static final int REQUEST_MULTIPLE_PERMISSIONS = 1024;
    private Context context = null;

    /**
     * Icon drawables for the custom tab bar, keyed by file names such as "1_active.png". A key
     * with no entry yields null, and setImageDrawable then clears that icon.
     */
    private Map<String, BitmapDrawable> bitmapCache = new HashMap<>();
    /**
     * True while the custom icon row is shown instead of the radio group. The select* methods
     * repaint icons only when this is set.
     */
    private boolean tabBarCustomized;

    /**
     * Tag of the last selected tab. It is reused to restore the selection after the post page or
     * the login page opens, and it stays empty until the first selection.
     */
    private String currentTab = "";

    private TabHost tabHost;
    /**
     * Icon index painted when the custom bar first appears; 1 marks the recommend icon active.
     */
    private int defaultTabIndex = 1;

    /**
     * Value of the last push, an address later passed to the web view opener.
     */
    private String pushValue = "";

    /**
     * Download address from the latest version check. It is kept here so the permission callback
     * for code 101 can start the download after the dialog has closed.
     */
    private String appUrl;

    /**
     * Stored agreement flag; a non-blank value means the user already agreed, and
     * showPrivacyDialog then shows nothing.
     */
    private String privacyPacketFlag = "";

    private PushReceiver pushReceiver;
    private Intent findIntent;
    private Intent myMarketingIntent;
    private Intent playIntent;
    private Intent meIntent;

    private RadioGroup mainRadioGroup;
    private RadioButton shopRadio, postRadio, mineRadio, recommendRadio, manageRadio;
    private LinearLayout newTabLayout;
    private ImageView shopIcon, recommendIcon, postIcon, mineIcon, manageIcon;
    /**
     * Set from the storage permission result, and updateTabStyle allows a custom tab bar only when
     * it is true. It starts false, so the first call from initViews always chooses the system
     * style.
     */
    private boolean storagePermissionGranted;
    /**
     * Last tab style applied, "1" for custom and "0" for system. Null makes the first
     * updateTabStyle call apply a style.
     */
    private String lastTabStyle = null;

    @RequiresApi(api = Build.VERSION_CODES.M)
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Status bar colours are set before the layout is inflated, using the same pair the
        // recommend, play and marketing tabs use.
        applyStatusBarColors(R.color.statusbar_white_bg, R.color.statusbar_bg);
        setContentView(R.layout.activity_main);

        tabHost = this.getTabHost();

        // Read once at start-up; showPrivacyDialog tests this field rather than storage.
        privacyPacketFlag = LoginUtils.getString(MainApplication.appContext, "SPNewUtil.privacy_packet", "");

        // The intents must exist before setupTabs adds the tabs. initViews must run before any
        // select* call, because those methods touch the radio buttons and icons.
        initIntents();
        initViews();
        setupTabs();
        // Either starts the version check at once or leaves it to onRequestPermissionsResult once
        // the system permission dialog answers.
        requestInitialPermissions();
        new SplashLoader(this).start();

        IntentFilter filter2 = new IntentFilter();
        pushReceiver = new PushReceiver();
        filter2.addAction("com.belnevex.pro.hudongba.getui_push");
        // Only senders holding the app's broadcast permission can deliver to this receiver;
        // onDestroy unregisters it.
        registerReceiver(pushReceiver, filter2, MainApplication.BROADCAST_PERMISSION, null);

        // Runs last because selecting a tab by tag needs the tabs already added.
        handleIntent();
    }

    @Override
    protected void onNewIntent(Intent newIntent) {
        super.onNewIntent(newIntent);
        // Replacing the stored intent lets handleIntent read the new extras through getIntent.
        setIntent(newIntent);
        handleIntent();
    }

    /**
     * Reads navigation and push extras from the current intent, selects the requested tab, then
     * blanks the extras so a later call, such as after onNewIntent, does not act on them twice.
     * Example: tab="mine_tab" selects the mine tab; with no extra, tab stays "" and selectTab
     * picks the recommend tab.
     */
    private void handleIntent() {
        Intent intent = getIntent();
        String tab = "";
        if (intent.hasExtra("tab")) {
            tab = intent.getStringExtra("tab");
        }

        selectTab(tab);

        // Blanking this right after use keeps a repeated call from selecting the same tab again.
        intent.putExtra("tab", "");

        String type = "";
        if (intent.hasExtra("type")) {
            type = intent.getStringExtra("type");
        }
        if (intent.hasExtra("value")) {
            pushValue = intent.getStringExtra("value");
        }
        if (intent.hasExtra("tab")) {
            tab = intent.getStringExtra("tab");
        }

        String typeValue = "";
        if (intent.hasExtra("typeValue")) {
            typeValue = intent.getStringExtra("typeValue");
        }
        String openType;
        if (intent.hasExtra("openTypeValue")) {
            openType = intent.getStringExtra("openTypeValue");
        }
        if (intent.hasExtra("openType")) {
            openType = intent.getStringExtra("openType");
        }

        // Blanking rather than removing leaves the keys present with empty values, so hasExtra
        // still returns true and later reads get "".
        intent.putExtra("type", "");
        intent.putExtra("value", "");
        intent.putExtra("tab", "");
        intent.putExtra("typeValue", "");
        intent.putExtra("openTypeValue", "");
        intent.putExtra("openType", "");
        // Only a "push" intent with a non-empty typeValue opens the pushed page, and
        // handlePushTarget uses pushValue as the address.
        if ("push".equals(type) && !CommonUtils.isNullOrEmpty(typeValue)) {
            if (!CommonUtils.isNullOrEmpty(tab)) {
                selectTab(tab);
            }
            handlePushTarget(typeValue, pushValue);
        }
    }

    /**
     * Each tab's content is its own activity, which TabHost starts from these intents.
     */
    private void initIntents() {
        findIntent = new Intent(this, TabFindActivity.class);
        myMarketingIntent = new Intent(this, TabMyMarketingActivity.class);
        playIntent = new Intent(this, TabPlayActivity.class);
        meIntent = new Intent(this, TabMeActivity.class);
    }

    /**
     * Runs two permission flows: location as one combined result, then storage and phone state
     * with one result per permission. Called when onActivityResult gets code 11256, and at the end
     * of the start-up permission flow.
     */
    @SuppressLint("InlinedApi")
    private void requestRuntimePermissions() {
        MainActivity activity = this;

        // request emits a single Boolean covering both location permissions; true starts the
        // location service.
        PermissionRequest.with(this)
                .request(Manifest.permission.ACCESS_COARSE_LOCATION, Manifest.permission.ACCESS_FINE_LOCATION)
                .subscribe((Action1<Boolean>) granted -> activity.handleLocationPermission(granted));

        // requestEach reports each permission separately, so handlePermissionResult receives one
        // PermissionResult per name.
        PermissionRequest.with(this)
                .requestEach(Manifest.permission.WRITE_EXTERNAL_STORAGE,
                        Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.READ_PHONE_STATE)
                .subscribe((Action1<PermissionResult>) result -> activity.handlePermissionResult(result));
    }

    /**
     * A denial shows a toast telling the user where in the system settings to enable location.
     */
    private void handleLocationPermission(Boolean granted) {
        if (granted) {
            startService(new Intent(this, GetLocationService.class));
        } else {
            ToastUtils.showToast(MainActivity.this, "定位权限被禁用\n" + "你可以在(设置->应用管理->互动吧Pro->权限管理)中配置权限");
        }
    }

    /**
     * The WRITE_EXTERNAL_STORAGE result is kept for updateTabStyle. A READ_PHONE_STATE result
     * caches the device id under "device_id", and READ_EXTERNAL_STORAGE results change nothing.
     */
    private void handlePermissionResult(PermissionResult result) {
        if (result.name.equals(Manifest.permission.WRITE_EXTERNAL_STORAGE)) {
            storagePermissionGranted = result.granted;
        } else if (result.name.equals(Manifest.permission.READ_PHONE_STATE)) {
            CacheHelper.putString(MainApplication.appContext, "device_id", CommonUtils.getDeviceId(MainActivity.this));
        }
    }

    /**
     * When StatusBarUtils reports a nonzero mode, the status bar is initialised, set to that mode
     * and given the primary colour. Mode 0 gets only the fallback colour.
     */
    private void applyStatusBarColors(int primaryColor, int fallbackColor) {
        if (StatusBarUtils.getStatusBarMode(this) != 0) {
            StatusBarUtils.initStatusBar(this);
            StatusBarUtils.setStatusBarMode(this, StatusBarUtils.getStatusBarMode(this));
            StatusBarUtils.setStatusBarColor(this, primaryColor);
        } else {
            StatusBarUtils.setStatusBarColor(this, fallbackColor);
        }
    }

    /**
     * The layout holds two tab bars, a radio group and a row of image icons, and both send their
     * clicks to onClick.
     */
    private void initViews() {
        mainRadioGroup = findViewById(R.id.main_radio);

        shopRadio = findViewById(R.id.radio_shop);
        recommendRadio = findViewById(R.id.radio_recommend);
        postRadio = findViewById(R.id.radio_post);
        mineRadio = findViewById(R.id.radio_mine);
        manageRadio = findViewById(R.id.radio_manage);

        newTabLayout = findViewById(R.id.layout_new_tab);
        shopIcon = findViewById(R.id.radio_shop1);
        recommendIcon = findViewById(R.id.radio_recommend1);
        postIcon = findViewById(R.id.radio_post1);
        mineIcon = findViewById(R.id.radio_mine1);
        manageIcon = findViewById(R.id.radio_manage1);

        // Picks the visible bar before the listeners are attached; storagePermissionGranted is
        // still false at this point.
        updateTabStyle();

        shopIcon.setOnClickListener(this);
        recommendIcon.setOnClickListener(this);
        postIcon.setOnClickListener(this);
        mineIcon.setOnClickListener(this);
        manageIcon.setOnClickListener(this);

        shopRadio.setOnClickListener(this);
        postRadio.setOnClickListener(this);
        manageRadio.setOnClickListener(this);
        mineRadio.setOnClickListener(this);
        recommendRadio.setOnClickListener(this);
    }

    /**
     * Chooses the custom bar only when storage permission was granted and the cached style is
     * "custom_821" or "custom_tabbar"; the style defaults to "system". Views change only when the
     * style flag changes. Example: the first call with flag "0" and lastTabStyle null shows the
     * radio group, and a later call that is still "0" does nothing.
     */
    private void updateTabStyle() {
        String mainImgStyle = CacheHelper.getString(MainActivity.this, "main_image_style", "system");
        String tabFlag;
        if (storagePermissionGranted && (mainImgStyle.equals("custom_821")
                || mainImgStyle.equals("custom_tabbar"))) {
            tabFlag = "1";
        } else {
            tabFlag = "0";
        }

        if (CommonUtils.isNullOrEmpty(lastTabStyle) || !TextUtils.equals(tabFlag, lastTabStyle)) {
            lastTabStyle = tabFlag;
            if (TextUtils.equals("1", lastTabStyle)) {
                tabBarCustomized = true;
                mainRadioGroup.setVisibility(View.GONE);
                newTabLayout.setVisibility(View.VISIBLE);
                // Paints the icons for defaultTabIndex, not for the tab currently selected.
                updateTabIcons(defaultTabIndex);
            } else {
                tabBarCustomized = false;
                mainRadioGroup.setVisibility(View.VISIBLE);
                newTabLayout.setVisibility(View.GONE);
            }
        }
    }

    /**
     * Maps a tab tag to its selection method. "post_tab" opens the post page, and any other or
     * empty tag selects the recommend tab.
     */
    public void selectTab(String tabName) {
        if (tabName.equals("post_tab")) {
            openPostPage();
        } else if (tabName.equals("marketing_tab")) {
            selectMarketingTab();
        } else if (tabName.equals("mine_tab")) {
            selectMineTab();
        } else if (tabName.equals("recommend_tab")) {
            selectRecommendTab();
        } else if (tabName.equals("play_tab")) {
            selectPlayTab();
        } else {
            selectRecommendTab();
        }
    }

    /**
     * Reselects the current tab first so the bar stays on it, because posting is a page rather
     * than a tab, then slides the post screen in from the bottom. With currentTab "" this
     * reselects the recommend tab.
     */
    private void openPostPage() {
        selectTab(currentTab);
        Intent intent = new Intent(MainActivity.this, IssueActivity.class);
        startActivity(intent);
        overridePendingTransition(R.anim.activity_bottom_in, R.anim.activity_top_out);
    }

    /**
     * The select* methods share one pattern: repaint the custom icons with the tab's index, check
     * its radio button, switch TabHost by tag, record currentTab, then set the status bar colours.
     */
    private void selectMarketingTab() {
        if (tabBarCustomized) {
            // Index 4 marks the manage icon active in updateTabIcons.
            updateTabIcons(4);
        }
        manageRadio.setChecked(true);
        tabHost.setCurrentTabByTag("marketing_tab");
        currentTab = "marketing_tab";
        applyTabStatusBar(0);
    }

    private void selectMineTab() {
        if (tabBarCustomized) {
            updateTabIcons(5);
        }
        mineRadio.setChecked(true);
        tabHost.setCurrentTabByTag("mine_tab");
        currentTab = "mine_tab";
        // Only the mine tab rechecks the tab style, so a change in storage permission or cached
        // style shows up when this tab opens.
        updateTabStyle();
        // Any index other than 0 selects the alternate colour pair, and only the mine tab passes
        // one.
        applyTabStatusBar(5);
    }

    /**
     * Index 0 uses the same colours as onCreate.
     */
    private void applyTabStatusBar(int tabIndex) {
        if (tabIndex == 0) {
            applyStatusBarColors(R.color.statusbar_white_bg, R.color.statusbar_bg);
        } else {
            applyStatusBarColors(R.color.theme_color_16, R.color.white_color);
        }
    }

    private void selectRecommendTab() {
        if (tabBarCustomized) {
            updateTabIcons(1);
        }
        recommendRadio.setChecked(true);
        tabHost.setCurrentTabByTag("recommend_tab");
        currentTab = "recommend_tab";
        applyTabStatusBar(0);
    }

    private void selectPlayTab() {
        if (tabBarCustomized) {
            // Index 2 marks the shop icon, which stands for the play tab.
            updateTabIcons(2);
        }
        // The play tab is tied to the shop radio button.
        shopRadio.setChecked(true);
        tabHost.setCurrentTabByTag("play_tab");
        currentTab = "play_tab";
        applyTabStatusBar(0);
    }

    /**
     * Sets all five icons on each call, so that one shows active: 1 for recommend, 2 for shop, 4
     * for manage and 5 for mine. Index 3 sets all five to default, and any other index changes
     * nothing.
     */
    private void updateTabIcons(int tabIndex) {
        switch (tabIndex) {
            case 1:
                shopIcon.setImageDrawable(bitmapCache.get("2_default.png"));
                recommendIcon.setImageDrawable(bitmapCache.get("1_active.png"));
                postIcon.setImageDrawable(bitmapCache.get("3_default.png"));
                mineIcon.setImageDrawable(bitmapCache.get("5_default.png"));
                manageIcon.setImageDrawable(bitmapCache.get("4_default.png"));
                break;
            case 2:
                shopIcon.setImageDrawable(bitmapCache.get("2_active.png"));
                recommendIcon.setImageDrawable(bitmapCache.get("1_default.png"));
                postIcon.setImageDrawable(bitmapCache.get("3_default.png"));
                mineIcon.setImageDrawable(bitmapCache.get("5_default.png"));
                manageIcon.setImageDrawable(bitmapCache.get("4_default.png"));
                break;
            case 3:
                shopIcon.setImageDrawable(bitmapCache.get("2_default.png"));
                recommendIcon.setImageDrawable(bitmapCache.get("1_default.png"));
                postIcon.setImageDrawable(bitmapCache.get("3_default.png"));
                mineIcon.setImageDrawable(bitmapCache.get("5_default.png"));
                manageIcon.setImageDrawable(bitmapCache.get("4_default.png"));
                break;
            case 4:
                shopIcon.setImageDrawable(bitmapCache.get("2_default.png"));
                recommendIcon.setImageDrawable(bitmapCache.get("1_default.png"));
                postIcon.setImageDrawable(bitmapCache.get("3_default.png"));
                mineIcon.setImageDrawable(bitmapCache.get("5_default.png"));
                manageIcon.setImageDrawable(bitmapCache.get("4_active.png"));
                break;
            case 5:
                shopIcon.setImageDrawable(bitmapCache.get("2_default.png"));
                recommendIcon.setImageDrawable(bitmapCache.get("1_default.png"));
                postIcon.setImageDrawable(bitmapCache.get("3_default.png"));
                mineIcon.setImageDrawable(bitmapCache.get("5_active.png"));
                manageIcon.setImageDrawable(bitmapCache.get("4_default.png"));
                break;
            default:
                break;
        }
    }

    /**
     * 设置选项卡内容
     */
    private void setupTabs() {
        // These tags must match the ones selectTab and the select* methods pass to
        // setCurrentTabByTag.
        tabHost.addTab(createTabSpec("recommend_tab", R.string.find, R.drawable.menu_recommend_selector, findIntent));
        tabHost.addTab(createTabSpec("play_tab", R.string.play, R.drawable.menu_search_selector, playIntent));
        tabHost.addTab(createTabSpec("marketing_tab", R.string.mymarketing, R.drawable.menu_tour_selector, myMarketingIntent));
        tabHost.addTab(createTabSpec("mine_tab", R.string.me, R.drawable.menu_mine_selector, meIntent));
    }

    /**
     * Builds a tab with a text label, an icon drawable and an activity intent as its content.
     */
    private TabHost.TabSpec createTabSpec(String tag, int titleResId, int iconResId, Intent intent) {
        return tabHost.newTabSpec(tag)
                .setIndicator(getString(titleResId), getResources().getDrawable(iconResId))
                .setContent(intent);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // The runtime permission flows rerun only when both the request code and the result code
        // are 11256.
        if (requestCode == 11256 && resultCode == 11256) {
            requestRuntimePermissions();
        }
    }

    /**
     * Radio buttons and custom icons share click handling pairwise, so both bars behave the same.
     * Each click logs a tracking event before switching.
     */
    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.radio_shop:
            case R.id.radio_shop1:
                StatisticsUtils.trackEvent("library");
                selectPlayTab();
                break;
            case R.id.radio_recommend:
            case R.id.radio_recommend1:
                StatisticsUtils.trackEvent("homepage");
                selectRecommendTab();
                break;
            case R.id.radio_post:
            case R.id.radio_post1:
                StatisticsUtils.trackEvent("release");
                openPostPage();
                break;
            case R.id.radio_manage:
            case R.id.radio_manage1:
                StatisticsUtils.trackEvent("marketing");
                // The marketing tab needs a logged-in user. A blank user id opens phone login with
                // "from" set, then reselects the current tab so the bar does not stay on
                // marketing.
                if (!CommonUtils.isBlank(AppStore.getUserId())) {
                    selectMarketingTab();
                } else {
                    Bundle bundle = new Bundle();
                    bundle.putString("from", "TabMyMarketingActivity");
                    IntentUtils.startActivityWithBundle(this, PhoneLoginActivity.class, bundle);
                    selectTab(currentTab);
                }
                break;
            case R.id.radio_mine:
            case R.id.radio_mine1:
                StatisticsUtils.trackEvent("personal");
                selectMineTab();
                break;
            default:
                break;
        }
    }

    /**
     * Asks the server for version info. An error, a message, no new version and cancelling the
     * update all lead to showPrivacyDialog; only confirming the update skips it.
     */
    public void checkAppVersion() {
        VersionUpdateApi versionUpdateApi = new VersionUpdateApi();
        versionUpdateApi.request(new GenericCallback<VerSionUpdteEnity>() {
            @Override
            public void onError(ResultErrorEntity resultErrorEntity) {
                showPrivacyDialog();
            }

            @Override
            public void onMessage(String s) {
                showPrivacyDialog();
            }

            @Override
            public void onSuccess(VerSionUpdteEnity versionUpdateEntity) {
                // "1" means a newer version exists, and appUpgrade "0" makes the dialog
                // cancellable. Example: hasNewVersion "1" with appUpgrade "1" gives a dialog with
                // no cancel.
                if (versionUpdateEntity.hasNewVersion.equals("1")) {
                    boolean isCanCancel = versionUpdateEntity.appUpgrade.equals("0");
                    // Kept in the field because the download may start only later, from
                    // onRequestPermissionsResult.
                    appUrl = versionUpdateEntity.appUrl;
                    DialogUtil.showUpdateVersionDialog(MainActivity.this, versionUpdateEntity.appVersionMax, versionUpdateEntity.appVersionLog,
                            isCanCancel, view -> onUpdateConfirm(view), view -> onUpdateCancel(view));
                } else {
                    showPrivacyDialog();
                }
            }

            private void onUpdateConfirm(View view) {
                // With both storage permissions the download starts at once. Otherwise they are
                // requested with code 101, and onRequestPermissionsResult continues the download.
                if (CommonUtils.hasPermissions(MainActivity.this, new String[]{
                        Manifest.permission.READ_EXTERNAL_STORAGE,
                        Manifest.permission.WRITE_EXTERNAL_STORAGE
                })) {
                    startDownloadService(appUrl);
                } else {
                    CommonUtils.requestPermissions(MainActivity.this, 101, new String[]{
                            Manifest.permission.READ_EXTERNAL_STORAGE,
                            Manifest.permission.WRITE_EXTERNAL_STORAGE
                    });
                }
            }

            private void onUpdateCancel(View view) {
                showPrivacyDialog();
            }

            @Override
            public void onComplete() {
            }
        });
    }

    /**
     * Agreeing stores the gift code, saves the flag "1" and broadcasts "isShowRedPackge.action"
     * with value "1". Declining opens a second confirmation.
     */
    public void showPrivacyDialog() {
        if (!CommonUtils.isNotBlank(privacyPacketFlag)) {
            MainActivity activity = this;
            DialogUtil.showAgreementDialog(MainActivity.this, "互动吧Pro用户服务协议",
                    CopywriterUtil.getCopywriter("hdbpro_privacy_protoco"), "同意", "不同意",
                    true, new OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            saveGiftCode();
                            LoginUtils.saveString(MainApplication.appContext, "SPNewUtil.privacy_packet", "1");
                            Intent intent = new Intent("isShowRedPackge.action");
                            intent.putExtra("isShowRedPackge", "1");
                            sendBroadcast(intent);
                        }
                    }, view -> activity.showPrivacyReconfirm(view));
        }
    }

    /**
     * Second agreement dialog, which cannot be cancelled. Agreeing repeats the three steps of the
     * first dialog, and declining finishes this activity.
     */
    private void showPrivacyReconfirm(View view) {
        MainActivity activity = this;
        DialogUtil.showAgreementDialog(MainActivity.this, "隐私保护提示",
                CopywriterUtil.getCopywriter("hdbpro_privacy_reconfirm"), "同意", "不同意并退出",
                false, new OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        saveGiftCode();
                        LoginUtils.saveString(MainApplication.appContext, "SPNewUtil.privacy_packet", "1");
                        Intent intent = new Intent("isShowRedPackge.action");
                        intent.putExtra("isShowRedPackge", "1");
                        sendBroadcast(intent);
                    }
                }, view1 -> activity.exitApp(view1));
    }

    private void exitApp(View view) {
        finish();
    }

    /**
     * Parses the "pro_gift_info" copy text as JSON and saves its "giftCode" under
     * "SPNewUtil.giftCode". A missing key saves nothing, and a parse failure is logged and
     * ignored.
     */
    public void saveGiftCode() {
        try {
            String giftText = CopywriterUtil.getCopywriter("pro_gift_info");
            JSONObject giftObject = new JSONObject(giftText);
            if (giftObject.has("giftCode")) {
                LoginUtils.saveString(MainApplication.appContext,
                        "SPNewUtil.giftCode", giftObject.getString("giftCode"));
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Handles push broadcasts while the activity is alive. Like handleIntent, it selects the given
     * tab and opens the pushed page, but it needs only type "push", not a non-empty typeValue, and
     * it leaves the extras in place.
     */
    private class PushReceiver extends BroadcastReceiver {

        @Override
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();
            if (action.equals("com.belnevex.pro.hudongba.getui_push")) {
                String type = "";
                if (intent.hasExtra("type")) {
                    type = intent.getStringExtra("type");
                }
                if (intent.hasExtra("value")) {
                    pushValue = intent.getStringExtra("value");
                }
                String tab = "";
                if (intent.hasExtra("tab")) {
                    tab = intent.getStringExtra("tab");
                }
                String typeValue = "";
                if (intent.hasExtra("typeValue")) {
                    typeValue = intent.getStringExtra("typeValue");
                }
                if ("push".equals(type)) {
                    if (!CommonUtils.isNullOrEmpty(tab)) {
                        selectTab(tab);
                    }
                    handlePushTarget(typeValue, pushValue);
                }
            }
        }
    }

    /**
     * Starts the download service with the update address and the current version name as the file
     * name.
     */
    private void startDownloadService(String url) {
        Intent downloadIntent = new Intent(this, DownLoadService.class);
        downloadIntent.putExtra("DownLoadURL", url);
        downloadIntent.putExtra("fileName", CommonUtils.getVersionName(this));
        startService(downloadIntent);
    }

    /**
     * Opens the pushed address in the app's web view, with "home" as the last argument.
     */
    private void handlePushTarget(String typeValue, String value) {
        CommonUtils.openWebView(this, value, "home");
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Stops the push SDK's service and unregisters the receiver registered in onCreate.
        stopService(new Intent(this, PushService.class));
        unregisterReceiver(pushReceiver);
    }

    /**
     * Checks phone state, storage write and coarse location. If all three are granted, the version
     * check and runtime flows start at once. Otherwise the missing ones are requested together
     * under REQUEST_MULTIPLE_PERMISSIONS, and both steps wait for the result. Example: if only
     * location is missing, the array holds one element.
     */
    @RequiresApi(api = Build.VERSION_CODES.M)
    private void requestInitialPermissions() {
        int result;
        List<String> listPermissionsNeeded = new ArrayList<>();
        result = checkSelfPermission(Manifest.permission.READ_PHONE_STATE);
        if (result != PackageManager.PERMISSION_GRANTED) {
            listPermissionsNeeded.add(Manifest.permission.READ_PHONE_STATE);
        }

        result = checkSelfPermission(Manifest.permission.WRITE_EXTERNAL_STORAGE);
        if (result != PackageManager.PERMISSION_GRANTED) {
            listPermissionsNeeded.add(Manifest.permission.WRITE_EXTERNAL_STORAGE);
        }

        result = checkSelfPermission(Manifest.permission.ACCESS_COARSE_LOCATION);
        if (result != PackageManager.PERMISSION_GRANTED) {
            listPermissionsNeeded.add(Manifest.permission.ACCESS_COARSE_LOCATION);
        }

        if (listPermissionsNeeded.size() == 0) {
            checkAppVersion();
            requestRuntimePermissions();
        } else {
            String[] permissionsArray = new String[listPermissionsNeeded.size()];
            listPermissionsNeeded.toArray(permissionsArray);
            requestPermissions(permissionsArray, REQUEST_MULTIPLE_PERMISSIONS);
        }
    }

    /**
     * Returns true when no entry is PERMISSION_DENIED, which includes an empty array.
     */
    private boolean allGranted(int[] grantResults) {
        for (int grant : grantResults) {
            if (grant == PackageManager.PERMISSION_DENIED) {
                return false;
            }
        }
        return true;
    }

    @Override
    protected void onResume() {
        super.onResume();
    }

    /**
     * Handles two request codes. For 101, from the update dialog, a granted first entry starts the
     * download (0 equals PERMISSION_GRANTED); otherwise a toast explains how to enable storage.
     * REQUEST_MULTIPLE_PERMISSIONS runs the version check whatever was granted, then the runtime
     * permission flows.
     */
    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        if (requestCode == 101) {
            // An empty result array, which Android returns when the request is interrupted, skips
            // both branches.
            if (grantResults.length > 0) {
                if (grantResults[0] == 0) {
                    startDownloadService(appUrl);
                } else {
                    ToastUtils.showToast(MainActivity.this, "手机存储权限被禁用,无法保存图片\n" + "你可以在(设置->应用管理->互动吧Pro->权限管理)中配置权限");
                }
            }
        }
        if (requestCode == REQUEST_MULTIPLE_PERMISSIONS && allGranted(grantResults)) {
            checkAppVersion();
        } else if (requestCode == REQUEST_MULTIPLE_PERMISSIONS) {
            checkAppVersion();
        }
        if (requestCode == REQUEST_MULTIPLE_PERMISSIONS) {
            requestRuntimePermissions();
        }
    }
}
