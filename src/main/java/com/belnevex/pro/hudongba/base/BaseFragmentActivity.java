/*
 * Base for screens built on FragmentActivity, working as BaseActivity does: status-bar styling,
 * identityView wrapping of content, a system broadcast receiver, a subscription on the internal
 * broadcast bus, and title-bar and toast helpers. Errors are shown in a one-button dialog rather
 * than a toast. The status bar is styled before super.onCreate, the receiver is null-checked on
 * destroy, the subscription has an error handler and touch dispatch catches exceptions. Subclasses
 * override onNetStateCheck, onSkipAction and onBackAction.
 */
package com.belnevex.pro.hudongba.base;

import android.app.AlertDialog;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.net.ConnectivityManager;
import android.os.Bundle;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;

import app.api.service.entity.ResultErrorEntity;

import com.jaeger.library.StatusBarUtil;
import com.belnevex.pro.hudongba.R;
import com.belnevex.pro.hudongba.app.MainApplication;
import com.belnevex.pro.hudongba.receiver.HomeKeyEventBroadCastReceiver;
import com.belnevex.pro.hudongba.utils.BroadcastManager;
import com.belnevex.pro.hudongba.utils.ClipboardUtil;
import com.belnevex.pro.hudongba.utils.CommonUtils;
import com.belnevex.pro.hudongba.utils.DialogUtil;
import com.belnevex.pro.hudongba.utils.StringUtils;
import com.belnevex.pro.hudongba.utils.ToastUtils;
import com.trello.rxlifecycle.components.support.RxFragmentActivity;

import rx.Observable;

/**
 * 基础类
 */
public class BaseFragmentActivity extends RxFragmentActivity {

    protected AlertDialog alertDialog;
    private HomeKeyEventBroadCastReceiver homeKeyReceiver;
    /**
     * Kept so onDestroy can unregister the same Observable from BroadcastManager.
     */
    private Observable<Intent> globalMonitorSubscription;

    public void showError(ResultErrorEntity errorEntity) {
        // The error is shown in a dialog whose only button reads 我知道了.
        DialogUtil.showErrorHintDialog(BaseFragmentActivity.this, errorEntity, "我知道了");

    }

    @Override
    protected void onResume() {
        super.onResume();
        // Checks the clipboard for an invite on every resume.
        ClipboardUtil.readClipboardInvite(this);
    }

    @Override
    public void setContentView(View view, ViewGroup.LayoutParams params) {
        super.setContentView(DialogUtil.identityView(this, view), params);
    }

    @Override
    public void setContentView(View view) {
        super.setContentView(DialogUtil.identityView(this, view));
    }

    @Override
    public void setContentView(int layoutResID) {
        View view = View.inflate(this, layoutResID, null);
        // Inflated without a parent; the result then goes through the View overload above, which
        // wraps it through identityView.
        setContentView(DialogUtil.identityView(this, view));
    }

    @Override
    protected void onPause() {
        super.onPause();
    }

    @Override
    protected void onStop() {
        super.onStop();
        if (null != alertDialog && alertDialog.isShowing()) {
            alertDialog.dismiss();
        }
    }

    @Override
    protected void onDestroy() {
        // The receiver is unregistered only if onCreate got as far as creating it.
        if (null != homeKeyReceiver) {
            unregisterReceiver(homeKeyReceiver);
        }
        //注销全局广播注册
        if (globalMonitorSubscription != null) {
            BroadcastManager.getInstance().unregister("com.belnevex.pro.hudongba.GLOBAL_MONITORING", globalMonitorSubscription);
        }
        super.onDestroy();
    }

    /**
     * Uses the tv_title id and looks up the skip view as a TextView; the layout must provide these
     * ids.
     */
    public void initTitleBar(String backTitle, String title, String skipTitle) {
        View backView = findViewById(R.id.layout_title_bar_back);
        backView.setOnClickListener(this::onBackTitleClicked);
        TextView backTv = findViewById(R.id.tv_title_bar_back_text);
        backTv.setText(backTitle);
        backView.setVisibility(View.VISIBLE);
        TextView titleTv = findViewById(R.id.tv_title);
        titleTv.setText(title);
        TextView skipTv = findViewById(R.id.btn_title_bar_skip);
        skipTv.setOnClickListener(this::onSkipTitleClicked);
        skipTv.setVisibility(View.VISIBLE);
        if (CommonUtils.isBlank(skipTitle)) {
            skipTv.setVisibility(View.GONE);
        } else {
            skipTv.setVisibility(View.VISIBLE);
            skipTv.setText(skipTitle);
        }
    }

    private void onBackClicked(View view) {
        onBackAction();
    }

    private void onSkipClicked(View view) {
        onSkipAction();
    }

    protected void onSkipAction() {

    }

    protected void onBackAction() {
        // By default, back finishes the activity with the slide-out animation.
        finishActivity();
    }

    /**
     * @param backTitle 左侧返回文字
     * @param title     标题
     * @param skipTitle 右侧文字
     */
    public void initTitleBarWithButton(String backTitle, String title, String skipTitle) {
        View backView = findViewById(R.id.layout_title_bar_back);
        backView.setOnClickListener(this::onBackClicked);
        TextView backTv = findViewById(R.id.tv_title_bar_back_text);
        // A blank back title falls back to the R.string.back text.
        if (CommonUtils.isBlank(backTitle)) {
            backTv.setText(R.string.back);
        } else {
            backTv.setText(backTitle);
        }
        backView.setVisibility(View.VISIBLE);

        // This method uses tv_title_bar_title, while initTitleBar uses tv_title; call the one that
        // matches the layout.
        TextView titleTv = findViewById(R.id.tv_title_bar_title);
        titleTv.setText(title);

        // Looked up as a Button here, so a layout whose btn_title_bar_skip is a plain TextView
        // fails with a ClassCastException.
        Button skipBtn = findViewById(R.id.btn_title_bar_skip);
        skipBtn.setOnClickListener(this::onSkipClicked);
        skipBtn.setVisibility(View.VISIBLE);
        if (CommonUtils.isBlank(skipTitle)) {
            skipBtn.setVisibility(View.GONE);
        } else {
            skipBtn.setVisibility(View.VISIBLE);
            skipBtn.setText(skipTitle);
        }
    }

    /**
     * This handler and onBackClicked both lead to onBackAction; initTitleBar wires this one and
     * initTitleBarWithButton wires the other.
     */
    private void onBackTitleClicked(View view) {
        onBackAction();
    }

    private void onSkipTitleClicked(View view) {
        onSkipAction();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        //设置状态栏颜色
        StatusBarUtil.setColor(this, getResources().getColor(R.color.white), 1);
        //设置状态栏字体为黑色
        getWindow().getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR);
        // The status bar is styled before super.onCreate here and passes 1 as the last argument,
        // where BaseActivity passes 0.
        super.onCreate(savedInstanceState);
        //接收系统广播
        homeKeyReceiver = new HomeKeyEventBroadCastReceiver();
        final IntentFilter filter = new IntentFilter();
        filter.addAction(Intent.ACTION_SCREEN_OFF);
        filter.addAction(Intent.ACTION_CLOSE_SYSTEM_DIALOGS);
        filter.addAction(ConnectivityManager.CONNECTIVITY_ACTION);
        // Paired with the unregister in onDestroy; it listens for screen-off, close-system-dialogs
        // and connectivity changes.
        registerReceiver(homeKeyReceiver, filter);

        initMonitoringSubscription();
    }

    /**
     * 网络监控
     */
    private void initMonitoringSubscription() {
        //设置网络状态
        onNetStateCheck(CommonUtils.getNetworkType(this));
        //注册全局广播监听
        globalMonitorSubscription = BroadcastManager.getInstance().register("com.belnevex.pro.hudongba.GLOBAL_MONITORING", Intent.class);
        // Because an error callback is given, a failing stream prints its stack trace instead of
        // throwing RxJava's OnErrorNotImplementedException.
        globalMonitorSubscription.subscribe(intent -> handleBroadcast(intent), Throwable::printStackTrace);
    }

    /**
     * 监控网络状态
     */
    private void handleBroadcast(Intent intent) {
        String action = intent.getAction();
        if (CommonUtils.isNullOrEmpty(action)) {
            return;
        }
        // Only the network-state action is handled; any other action is ignored.
        switch (action) {
            //接收网络广播
            case "com.belnevex.pro.hudongba.CHECK_NET_STATE":
                final String netState = intent.getStringExtra("com.belnevex.pro.hudongba.CHECK_NET_STATE");
                onNetStateCheck(netState);
                break;
        }
    }

    //网络监控
    protected void onNetStateCheck(String netState) {
    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {
        try {
            // Masking removes the pointer index, so any second-finger down event matches and is
            // consumed.
            final int action = ev.getAction() & MotionEvent.ACTION_MASK;
            if (action == MotionEvent.ACTION_POINTER_DOWN) {
                return true;
            }
            return super.dispatchTouchEvent(ev);
        } catch (Exception e) {
            e.printStackTrace();
        }
        // Reached only when dispatch threw; the event is then reported as consumed.
        return true;
    }

    protected void finishActivity() {
        finish();
        // The transition must follow finish; it reverses the slide-in used when the activity is
        // entered.
        overridePendingTransition(R.anim.push_left_in, R.anim.push_right_out);
    }

    public void showToast(String content, int duration) {
        // A duration of 0 gives 2000 ms and any other value gives 3000 ms; the toast uses
        // appContext.
        if (duration == 0) {
            ToastUtils.showToast(MainApplication.appContext, content, 2000);
        } else {
            ToastUtils.showToast(MainApplication.appContext, content, 3000);
        }
    }

    /**
     * 对话框显示错误信息
     */
    public void showMessage(String errorMessage) {
        // A null or empty message shows no dialog.
        if (CommonUtils.isNullOrEmpty(errorMessage)) {
            return;
        }
        // The message is centered in a dialog with no title and a single 我知道了 button.
        DialogUtil.showNoTitleOneButtonDialog(this, errorMessage, "我知道了",
                Gravity.CENTER, null);
    }

    @Override
    public Resources getResources() {
        Resources res;
        try {
            res = super.getResources();
            Configuration config = new Configuration();
            config.setToDefaults();
            // Same as BaseActivity: default configuration values such as fontScale are applied on
            // every call, with the plain resources as the fallback.
            res.updateConfiguration(config, res.getDisplayMetrics());
        } catch (Exception e) {
            e.printStackTrace();
            res = super.getResources();
        }
        return res;
    }

}
