/*
 * Sets up process-wide services when the app process starts and tracks whether any activity is
 * visible. onCreate stores the application in static fields and starts the analytics SDK with the
 * build channel. It then configures the shared OkGo HTTP client, registers one set of activity
 * lifecycle callbacks and registers with the WeChat SDK. The callbacks keep a count of started
 * activities; when it drops to zero the time is saved, and when an activity next starts that time
 * decides whether a splash dialog is shown. Static fields such as appContext stay null until
 * onCreate runs.
 */
package com.belnevex.pro.hudongba.app;

import android.annotation.SuppressLint;
import android.annotation.TargetApi;
import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.os.Build;
import android.os.Bundle;
import android.text.TextUtils;

import app.api.config.ApiConfig;

import com.belnevex.pro.hudongba.R;
import com.belnevex.pro.hudongba.common.ActivityCollector;
import com.belnevex.pro.hudongba.utils.AnalyticsUtil;
import com.belnevex.pro.hudongba.utils.BroadcastManager;
import com.belnevex.pro.hudongba.utils.CacheHelper;
import com.belnevex.pro.hudongba.utils.CommonUtils;
import com.belnevex.pro.hudongba.utils.DialogUtil;
import com.belnevex.pro.hudongba.utils.LoginUtils;
import com.lzy.okgo.OkGo;
import com.lzy.okgo.model.HttpHeaders;
import com.scwang.smartrefresh.layout.SmartRefreshLayout;
import com.scwang.smartrefresh.layout.header.ClassicsHeader;
import com.tencent.mm.opensdk.openapi.IWXAPI;
import com.tencent.mm.opensdk.openapi.WXAPIFactory;
import com.umeng.analytics.MobclickAgent;
import com.umeng.commonsdk.UMConfigure;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.TimeUnit;

import okhttp3.OkHttpClient;

import org.apache.http.conn.ssl.SSLSocketFactory;

public class MainApplication extends Application {

    /** Signature-level permission that the app's own broadcasts carry; other apps can't send them. */
    public static final String BROADCAST_PERMISSION = "com.belnevex.pro.hudongba.permission.BROADCAST";
    public static boolean sDebugEnabled = true;
    public static String sPageMode = "1";
    public static String sChannel = "";
    public static List<Activity> activityStack = new ArrayList<>();
    //是否在前台
    public static boolean isAppForeground = true;
    @SuppressLint("StaticFieldLeak") //内存泄漏，静态变量持有它所在类的对象
    private static Application sApplication;

    @SuppressLint("StaticFieldLeak") //内存泄漏，静态 变量 持有对象的Activity的引用
    public static Context appContext = null;

    private IWXAPI wxApi;
    /**
     * Count of started minus stopped activities; zero means none of this process's activities is
     * visible. It is only changed inside the lifecycle callbacks below, which run on the main
     * thread.
     */
    private int activeActivityCount; //用于判断app是否在后台或者前台

    Application.ActivityLifecycleCallbacks lifecycleCallbacks = new Application.ActivityLifecycleCallbacks() {
        @Override
        public void onActivityCreated(Activity activity, Bundle savedInstanceState) {
        }

        @Override
        public void onActivityStarted(Activity activity) {
            // Read before the count is incremented, so the zero check sees the state left by the
            // last onActivityStopped; a stored 0 means no background period is pending.
            long runBgStartTime = LoginUtils.getLong(activity, "SPNewUtil.run_background_start_time", 0L);
            if (activeActivityCount == 0 && runBgStartTime != 0) {
                // 2 * 60 * 60 * 1000 = 7,200,000 ms, two hours: returning after 3 hours shows the
                // splash dialog, returning after 90 minutes does not. The dialog is also skipped
                // when the activity context is invalid.
                if (System.currentTimeMillis() - runBgStartTime > 2 * 60 * 60 * 1000 && !DialogUtil.isContextInvalid(activity)) {
                    DialogUtil.showSplashDialog(activity);
                }
                // Reset whether or not the dialog was shown, so the same background period can't
                // trigger it again.
                LoginUtils.saveLong(activity, "SPNewUtil.run_background_start_time", 0L);
            }
            ActivityCollector.addActivity(activity);//添加到堆栈
            activeActivityCount++;
        }

        @Override
        public void onActivityResumed(Activity activity) {
            AnalyticsUtil.onActivityResume(activity);
            // Turns the stored home-key flag into a one-shot event: it is posted on the next
            // resume and then cleared, so later resumes don't repeat it.
            if (CacheHelper.getBoolean(activity, "acache.homekeyevent", false)) {
                BroadcastManager.getInstance().post("com.belnevex.pro.hudongba.homekeyevent", "1");
                CacheHelper.putBoolean(activity, "acache.homekeyevent", false);
            }
        }

        @Override
        public void onActivityPaused(Activity activity) {
            AnalyticsUtil.onActivityPause(activity);
        }

        @Override
        public void onActivityStopped(Activity activity) {
            // Pairs with the increment in onActivityStarted; reaching zero means the app went to
            // the background, so the time that onActivityStarted compares against is saved.
            activeActivityCount--;
            if (activeActivityCount == 0) {
                LoginUtils.saveLong(activity, "SPNewUtil.run_background_start_time", System.currentTimeMillis());
            }
        }

        @Override
        public void onActivitySaveInstanceState(Activity activity, Bundle outState) {
        }

        @Override
        public void onActivityDestroyed(Activity activity) {
            // Removal happens on destroy, not on stop, so stopped but living activities stay in
            // ActivityCollector.
            ActivityCollector.removeActivity(activity);//从堆栈中删除
        }
    };

    @TargetApi(Build.VERSION_CODES.ICE_CREAM_SANDWICH)
    private void registerLifecycleCallbacks(Application.ActivityLifecycleCallbacks callbacks) {
        // Goes through sApplication, so this must run after onCreate has assigned it.
        sApplication.registerActivityLifecycleCallbacks(callbacks);
    }

    static {
        //设置全局的Header构建器
        SmartRefreshLayout.setDefaultRefreshHeaderCreater((context, layout) -> {
            // The static block runs once when the class loads, so every refresh layout that later
            // uses the default header gets a ClassicsHeader with these colours.
            layout.setPrimaryColorsId(R.color.dark_gray_text_color, android.R.color.white);
            return new ClassicsHeader(context);
        });
    }

    @Override
    public void onCreate() {
        super.onCreate();
        // Assigned first because CommonUtils.getChannel and initOkGo both read appContext.
        appContext = this;
        String realmUrl = ApiConfig.realmUrl;
        // Must be set before initOkGo and registerLifecycleCallbacks, which both use sApplication.
        sApplication = this;

        //获取渠道
        String channel = CommonUtils.getChannel(appContext);
        // The channel read above is passed in so analytics data is split by distribution channel.
        UMConfigure.init(appContext, "YOUR_UMENG_APP_KEY", channel, UMConfigure.DEVICE_TYPE_PHONE, null);
        //自动页面采集
        MobclickAgent.setPageCollectionMode(MobclickAgent.PageMode.AUTO);
        //初始化 OkGo
        initOkGo();
        //注册Activity生命周期回调
        registerLifecycleCallbacks(lifecycleCallbacks);
        registerWechat(sApplication);
    }

    public IWXAPI registerWechat(Context context) {
        // The instance is kept in wxApi and also returned, so callers can use it directly.
        wxApi = WXAPIFactory.createWXAPI(context, "YOUR_WECHAT_APP_ID", true);
        wxApi.registerApp("YOUR_WECHAT_APP_ID");
        return wxApi;
    }

    private void initOkGo() {
        //全局的请求头信息
        HttpHeaders headers = new HttpHeaders();
        headers.put("User-Agent", ApiConfig.userAgent());
        headers.put("Connection", "Keep-Alive");
        //全局超时时间
        OkHttpClient.Builder builder = new OkHttpClient.Builder();
        // 20000 ms, which is 20 seconds, applied alike to the read, write and connect timeouts.
        long timeOut = 20000;
        builder.readTimeout(timeOut, TimeUnit.MILLISECONDS);
        builder.writeTimeout(timeOut, TimeUnit.MILLISECONDS);
        builder.connectTimeout(timeOut, TimeUnit.MILLISECONDS);

        String channelName = CommonUtils.getChannel(appContext);
        //Google渠道使用严格的主机名校验
        if (TextUtils.equals("google", channelName)) {
            builder.hostnameVerifier(SSLSocketFactory.STRICT_HOSTNAME_VERIFIER);
        }

        // A retry count of 0 means OkGo does not resend failed requests, and the headers built
        // above are added to every request.
        OkGo.getInstance().init(sApplication).setOkHttpClient(builder.build()).setRetryCount(0).addCommonHeaders(headers);//全局公共头参数
    }
}
