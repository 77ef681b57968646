/*
 * Runs the launch screen: it registers the push SDK, reads cached tab routing, and starts a
 * five-second skip countdown. It then requests a splash image sized to the screen and listens for
 * broadcasts reporting whether the image loaded. Several paths lead to enterNextScreen: the
 * countdown finishing, a tap on the skip text, a request error or message, a success with a blank
 * image, and the failed-image broadcast. enterNextScreen opens the guide screen when the stored
 * version differs from the current one, and otherwise opens MainActivity with the routing extras.
 * onDestroy cancels the timer and unregisters the receiver set up at creation.
 */
package com.belnevex.pro.hudongba.activity;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.util.DisplayMetrics;
import android.view.KeyEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import app.api.config.ApiConfig;
import app.api.service.callback.GenericCallback;
import app.api.service.entity.ResultErrorEntity;
import app.api.service.entity.SplashImageEntity;
import app.api.service.request2.CopywriterRequest;
import app.api.service.request2.SplashImageRequest;
import app.api.service.request2.StatisticsRequest;

import com.igexin.sdk.PushManager;
import com.igexin.sdk.PushService;
import com.belnevex.pro.hudongba.R;
import com.belnevex.pro.hudongba.base.BaseActivity;
import com.belnevex.pro.hudongba.service.GeTuiIntentService;
import com.belnevex.pro.hudongba.service.GeTuiPushService;
import com.belnevex.pro.hudongba.utils.CacheHelper;
import com.belnevex.pro.hudongba.utils.CommonUtils;
import com.belnevex.pro.hudongba.utils.IntentUtils;
import com.belnevex.pro.hudongba.view.image.ImageLoader;

import java.lang.reflect.Method;

/**
 * Both the countdown text and the splash image share this activity as their click listener;
 * onClick tells them apart by view id.
 */
public class SplashActivity extends BaseActivity implements View.OnClickListener {
    private TextView countdownView;
    private String tabType = "", typeValue = "";
    private String tabIndex = "";
    private String tab = "";
    /**
     * These flags are forwarded unchanged to MainActivity as extras in goToMain.
     */
    private boolean fromNotice = false, relogin = false, wechatLogin = false;//wechatLogin标识是否微信登录跳转
    private ImageView splashLogoView;
    /**
     * This holds an empty entity until the image request succeeds, so a tap on the image before
     * then reads the fields of that empty entity instead of a null reference.
     */
    private SplashImageEntity splashImage;
    private SkipCountDownTimer countDownTimer;
    private SplashImageReceiver splashReceiver;
    private boolean adEnabled = true;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_splash);
        initMonitoring();
    }

    /**
     * 监控以及获取splash参数与展示广告图
     */
    private void initMonitoring() {
        Method method = null;
        try {
            // The method is looked up by name through reflection. Any Throwable from the lookup or
            // the invoke is caught and printed, so the initialize calls below still run.
            method = PushManager.class.getDeclaredMethod("registerPushActivity", Context.class, Class.class);
            method.setAccessible(true);
            method.invoke(PushManager.getInstance(), getApplicationContext(), GeTuiActivity.class);
        } catch (Throwable e) {
            e.printStackTrace();
        }
        PushManager.getInstance().initialize(this.getApplicationContext(), GeTuiPushService.class);
        PushManager.getInstance().registerPushIntentService(this, GeTuiIntentService.class);

        readIntentExtras();
        splashImage = new SplashImageEntity();
        countdownView = (TextView) findViewById(R.id.countdown);
        splashLogoView = (ImageView) findViewById(R.id.iv_splash_logo_service);
        splashLogoView.setOnClickListener(this);
        countdownView.setOnClickListener(this);
        countdownView.setText("跳过广告5s");
        // The countdown is 5000 ms with 1000 ms ticks, and it runs whatever the image request
        // returns.
        countDownTimer = new SkipCountDownTimer(5000, 1000);
        countDownTimer.start();

        IntentFilter filter = new IntentFilter();
        filter.addAction("com.belnevex.pro.hudongba.splashactivity_loadimage.success");
        filter.addAction("com.belnevex.pro.hudongba.splashactivity_loadimage.failed");
        splashReceiver = new SplashImageReceiver();
        // This receiver stays registered until onDestroy unregisters it.
        registerReceiver(splashReceiver, filter);

        //标记开启过启动页
        CacheHelper.putBoolean(SplashActivity.this, "is_start_splash", true);
        loadSplashImage();
        new StatisticsRequest().report("1");
        new CopywriterRequest().load();
    }

    private void readIntentExtras() {
        // Each routing value defaults to an empty string when nothing is cached.
        tabType = CacheHelper.getString(this, "tabtype_switch", "");
        tabIndex = CacheHelper.getString(this, "tabindex_switch", "");
        tab = CacheHelper.getString(this, "tab_switch", "");

        Intent intent = getIntent();
        if (intent != null) {
            if (intent.hasExtra("typeValue")) {
                typeValue = intent.getStringExtra("typeValue");
            }
        }
    }

    private void goToMain() {
        // Writing the current version here makes the next launch's enterNextScreen find equal
        // versions and skip the guide.
        CacheHelper.putBoolean(this, "isFirstInAPP", false);
        CacheHelper.putString(this, "historyVersion", CommonUtils.getVersionName(this));
        Intent intent = new Intent(this, MainActivity.class);
        intent.putExtra("fromNotice", fromNotice);
        intent.putExtra("relogin", relogin);
        intent.putExtra("wechatLogin", wechatLogin);
        intent.putExtra("type", tabType);
        intent.putExtra("value", tabIndex);
        intent.putExtra("typeValue", typeValue);
        // The tab extra is added only when a non-empty tab was cached.
        if (!CommonUtils.isNullOrEmpty(tab)) {
            intent.putExtra("tab", tab);
        }
        startActivity(intent);
        finish();
        enterWithAnim();
    }

    public void loadSplashImage() {
        DisplayMetrics dm = getResources().getDisplayMetrics();
        SplashImageRequest imageRequest = new SplashImageRequest();
        // The 3000 ms request timeout is shorter than the 5000 ms countdown.
        imageRequest.setTimeout(3000);
        // The size is sent as width x height in pixels, for example 1080x1920.
        imageRequest.load(dm.widthPixels + "x" + dm.heightPixels, new GenericCallback<SplashImageEntity>() {

            @Override
            public void onError(ResultErrorEntity errorEntity) {
                // On error the skip text is hidden and the activity moves on at once, without
                // waiting for the countdown.
                countdownView.setVisibility(View.GONE);
                enterNextScreen();
            }

            @Override
            public void onMessage(String message) {
                countdownView.setVisibility(View.GONE);
                enterNextScreen();
            }

            @Override
            public void onSuccess(SplashImageEntity entity) {
                splashImage = entity;
                // The image URL is built by prefixing ApiConfig.emptyDefault to the returned path.
                if (CommonUtils.isNotBlank(entity.img)) {
                    countdownView.setVisibility(View.VISIBLE);
                    // With an image the countdown stays visible, and leaving happens by tick-out,
                    // skip or the failed-image broadcast.
                    ImageLoader.loadUrl(SplashActivity.this, ApiConfig.emptyDefault + entity.img, splashLogoView);
                } else {
                    countdownView.setVisibility(View.GONE);
                    enterNextScreen();
                }
            }

            @Override
            public void onComplete() {

            }
        });
    }

    @Override
    protected void onDestroy() {
        // Cancelling here stops onFinish from calling enterNextScreen after the activity has been
        // destroyed.
        if (countDownTimer != null) {
            countDownTimer.cancel();
        }
        // The push service is started each time this activity is destroyed.
        Intent intentService = new Intent(this, PushService.class);
        startService(intentService);

        if (splashReceiver != null) {
            unregisterReceiver(splashReceiver);
        }
        super.onDestroy();
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.countdown://跳过图片
                enterNextScreen();
                break;
            case R.id.iv_splash_logo_service:
                String type = splashImage.type;
                String clickUrl = splashImage.clickUrl;
                if (CommonUtils.isNotBlank(type)) {
                    // Only type "1" is handled, and it opens the web view with clickUrl. The timer
                    // is cancelled and the splash finished only when the timer exists and clickUrl
                    // is not blank.
                    if (type.equals("1")) {
                        CommonUtils.openWebView(this, splashImage.clickUrl, "8");
                        if (countDownTimer != null) {
                            if (CommonUtils.isNotBlank(clickUrl)) {
                                countDownTimer.cancel();
                                finish();
                                enterWithAnim();
                            }
                        }
                    }
                }
                break;
            default:
                break;
        }
    }

    //跳转至引导页或者跳过本次广告页面的主页界面
    public void enterNextScreen() {
        // 按照版本号与版本号不一致，进入到引导页面
        String historyVersion = CacheHelper.getString(this, "historyVersion", "0");
        String nowVersion = CommonUtils.getVersionName(this);
        if (!historyVersion.equals(nowVersion)) {
            // In the guide branch the timer is not cancelled here; finish leads to onDestroy,
            // which cancels it.
            IntentUtils.startActivity(this, GuideActivity.class);
            finish();
            enterWithAnim();
        } else {
            goToMain();
            // The timer is cancelled after goToMain, so a later tick-out does not trigger a second
            // navigation.
            if (countDownTimer != null) {
                countDownTimer.cancel();
            }
        }
    }

    class SkipCountDownTimer extends CountDownTimer {


        public SkipCountDownTimer(long millisInFuture, long countDownInterval) {
            super(millisInFuture, countDownInterval);
        }

        @Override
        public void onFinish() {
            // When the countdown runs out, the activity moves on through the same path as a tap on
            // skip.
            enterNextScreen();
        }

        @Override
        public void onTick(long millisUntilFinished) {
            // Adding 1 rounds the remaining time up for display: 4999 ms shows 5s and 999 ms shows
            // 1s.
            countdownView.setText("跳过广告" + (millisUntilFinished / 1000 + 1) + "s");
        }
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Returning true for back or home consumes the event, so those keys do not leave the
        // splash screen.
        if (keyCode == KeyEvent.KEYCODE_BACK || keyCode == KeyEvent.KEYCODE_HOME) {
            return true;
        }
        return super.onKeyDown(keyCode, event);
    }

    class SplashImageReceiver extends BroadcastReceiver {

        @Override
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();
            //图片加载失败时进入下一页面，成功则继续展示广告
            if ("com.belnevex.pro.hudongba.splashactivity_loadimage.failed".equals(action)) {
                enterNextScreen();
            }
        }

    }
}
