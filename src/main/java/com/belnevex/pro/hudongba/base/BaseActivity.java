/*
 * Base activity shared by many screens: it styles the status bar, passes every content view
 * through DialogUtil.identityView, and offers title-bar, loading-dialog and toast helpers. It also
 * listens to system broadcasts through a receiver and to the app's internal broadcast bus through
 * a subscription. Subclasses react by overriding hooks such as onNetStateCheck, onSkipAction,
 * onBackAction and onBackTitleAction. Login state from AppStore is copied into the saved-instance
 * bundle and written back on restore. The receiver and subscription created in onCreate are
 * released in onDestroy, so the two steps must stay paired.
 */
package com.belnevex.pro.hudongba.base;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.net.ConnectivityManager;
import android.os.Bundle;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import app.api.service.entity.ResultErrorEntity;

import com.jaeger.library.StatusBarUtil;
import com.belnevex.pro.hudongba.R;
import com.belnevex.pro.hudongba.activity.MainActivity;
import com.belnevex.pro.hudongba.app.MainApplication;
import com.belnevex.pro.hudongba.receiver.HomeKeyEventBroadCastReceiver;
import com.belnevex.pro.hudongba.utils.AppStore;
import com.belnevex.pro.hudongba.utils.BroadcastManager;
import com.belnevex.pro.hudongba.utils.ClipboardUtil;
import com.belnevex.pro.hudongba.utils.CommonUtils;
import com.belnevex.pro.hudongba.utils.DialogUtil;
import com.belnevex.pro.hudongba.utils.StringUtils;
import com.belnevex.pro.hudongba.utils.ToastUtils;
import com.belnevex.pro.hudongba.view.toast.ToastApi;
import com.belnevex.pro.hudongba.view.dialog.CustomLoadingDialog;
import com.trello.rxlifecycle.components.RxActivity;

import rx.Observable;

public class BaseActivity extends RxActivity {

    /***** 返回码  *****/
    protected final int zeroCode = 0;
    /**
     * Filled by initTitleBar and setTitleStyle; it stays null until one of them runs.
     */
    public TextView titleView;
    protected final int requestCodeLogin = 1010;
    protected final int requestCodeRegister = 1011;
    protected AlertDialog alertDialog;
    protected int mTitleState = 0;
    protected int mSkipState = 0;
    private CustomLoadingDialog loadingDialog;
    /**
     * Cancelled by cancelPendingTask on back press; while null, nothing is cancelled.
     */
    private ToastApi pendingTaskHandler;
    private HomeKeyEventBroadCastReceiver homeKeyReceiver;
    /**
     * Kept so that onDestroy can unregister the same Observable from BroadcastManager.
     */
    private Observable<Intent> globalMonitorSubscription;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        StatusBarUtil.setColor(this, getResources().getColor(R.color.white), 0);
        // setSystemUiVisibility replaces every visibility flag with this single flag, which asks
        // for dark status-bar icons on the white bar.
        getWindow().getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR);
        homeKeyReceiver = new HomeKeyEventBroadCastReceiver();
        final IntentFilter filter = new IntentFilter();
        filter.addAction(Intent.ACTION_CLOSE_SYSTEM_DIALOGS);
        filter.addAction(Intent.ACTION_SCREEN_OFF);
        filter.addAction(ConnectivityManager.CONNECTIVITY_ACTION);
        // Registered on every create and unregistered in onDestroy with no null check; the filter
        // covers screen-off, close-system-dialogs (sent when the home key is pressed) and
        // connectivity changes.
        registerReceiver(homeKeyReceiver, filter);
        initMonitoring();
    }

    @Override
    public void setContentView(View view, ViewGroup.LayoutParams params) {
        // Every content view passes through DialogUtil.identityView before it reaches the window.
        super.setContentView(DialogUtil.identityView(this, view), params);
    }

    @Override
    public void setContentView(View view) {
        super.setContentView(DialogUtil.identityView(this, view));
    }

    @Override
    public void setContentView(int layoutResID) {
        // Inflated with a null parent, so the root's XML layout params are not resolved against a
        // parent; the result then goes through the View overload above.
        View view = View.inflate(this, layoutResID, null);
        setContentView(DialogUtil.identityView(this, view));
    }

    private void initMonitoring() {
        // The current network type is pushed to subclasses at once, before any broadcast arrives.
        onNetStateCheck(CommonUtils.getNetworkType(this)); //设置网络状态
        //注册全局广播监听
        globalMonitorSubscription = BroadcastManager.getInstance().register("com.belnevex.pro.hudongba.GLOBAL_MONITORING", Intent.class);
        // Every Intent posted under the global monitoring key is routed to handleBroadcast.
        globalMonitorSubscription.subscribe((rx.functions.Action1<Intent>) intent -> handleBroadcast(intent));
    }

    private void handleBroadcast(Intent intent) {
        String action = intent.getAction();
        // An Intent with a null or empty action is ignored.
        if (CommonUtils.isNullOrEmpty(action)) {
            return;
        }

        switch (action) {
            case "com.belnevex.pro.hudongba.CHECK_NET_STATE"://接受网络广播
                // The network state travels in an extra whose key is the same string as the
                // action.
                final String netState = intent.getStringExtra("com.belnevex.pro.hudongba.CHECK_NET_STATE");
                onNetStateCheck(netState);
                break;
            // This action is accepted but does nothing here.
            case "com.belnevex.pro.hudongba.CHECK_CHATROOM":
                break;
        }
    }

    //网络状态改变
    protected void onNetStateCheck(String netState) {
    }

    //拦截多点触屏事件
    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {
        // ACTION_MASK removes the pointer-index bits: a second finger's down event such as 0x0105
        // masks to 5, ACTION_POINTER_DOWN. Returning true consumes it, so views never see more
        // than one pointer go down.
        final int action = ev.getAction() & MotionEvent.ACTION_MASK;
        if (action == MotionEvent.ACTION_POINTER_DOWN) {
            return true;
        }
        return super.dispatchTouchEvent(ev);
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        // The user id, state, secret and login flag are saved so they survive process death;
        // onRestoreInstanceState writes them back to AppStore.
        outState.putString("uid", AppStore.getUserId());
        outState.putString("userState", AppStore.getUserState());
        outState.putString("secret", AppStore.privateSecret);
        outState.putBoolean("isLogin", AppStore.isUserLoggedIn());
        super.onSaveInstanceState(outState);
    }

    @Override
    protected void onRestoreInstanceState(Bundle savedInstanceState) {
        // AppStore is restored before super, so that state is already back when the super call
        // runs.
        if (savedInstanceState != null) {
            AppStore.saveUserId(this, savedInstanceState.getString("uid"));
            AppStore.saveUserState(this, savedInstanceState.getString("userState"));
            AppStore.privateSecret = savedInstanceState.getString("secret");
            AppStore.saveUserLogin(this, savedInstanceState.getBoolean("isLogin"));
        }
        super.onRestoreInstanceState(savedInstanceState);
    }

    @Override
    protected void onResume() {
        super.onResume();
        //检查应用是否在前台
        if (!MainApplication.isAppForeground) {
            MainApplication.isAppForeground = true;
            CommonUtils.handleTimeEvent(this, 10L);
            AppStore.isLocationEnabled = false;
        }
        // The clipboard is checked for an invite on every resume, not only when returning from the
        // background.
        ClipboardUtil.readClipboardInvite(this);
    }

    @Override
    protected void onStop() {
        super.onStop();
        //判断是否在前台
        if (!CommonUtils.isAppInForeground(getApplicationContext())) {
            MainApplication.isAppForeground = false;
        }
        // A showing alertDialog is dismissed when the activity stops.
        if (alertDialog != null && alertDialog.isShowing()) {
            alertDialog.dismiss();
        }
    }

    @Override
    protected void onDestroy() {
        // The loading dialog is dismissed and the listeners released before super.onDestroy.
        dismissLoading();
        unregisterReceiver(homeKeyReceiver);
        //注销全局广播注册
        if (globalMonitorSubscription != null) {
            BroadcastManager.getInstance().unregister("com.belnevex.pro.hudongba.GLOBAL_MONITORING", globalMonitorSubscription);
        }
        super.onDestroy();
    }

    //---------------------------↓↓finish方法withAnim---------------------------

    protected void finishWithAnim() {
        finish();
        // The transition must follow finish; sliding left-in and right-out reverses enterWithAnim.
        overridePendingTransition(R.anim.push_left_in, R.anim.push_right_out);
    }

    protected void enterWithAnim() {
        // Meant to be called right after startActivity, so the new screen slides in from the
        // right.
        overridePendingTransition(R.anim.push_right_in, R.anim.push_left_out);
    }

    //---------------------------↓↓loading和错误处理---------------------------
    public void showLoading(boolean isCanceledOnTouchOutside) {
        // Nothing is shown while the activity is finishing. The dialog is created lazily and
        // reused until dismissLoading clears it.
        if (!isFinishing()) {
            if (loadingDialog == null) {
                loadingDialog = new CustomLoadingDialog(this);
            }
            loadingDialog.setOutsideCancelable(isCanceledOnTouchOutside);
            loadingDialog.show();
        }
    }

    public void dismissLoading() {
        // The dialog is dismissed and dropped only when it is showing and the context is still
        // valid; otherwise the reference is kept.
        if (loadingDialog != null && loadingDialog.isShowing() && !DialogUtil.isContextInvalid(this)) {
            loadingDialog.dismiss();
            loadingDialog = null;
        }
    }

    public void showError(ResultErrorEntity errorEntity) {
        DialogUtil.showErrorToast(this, errorEntity);
    }

    public void showToast(String message, int duration) {
        // A duration of 0 gives 2000 ms and any other value gives 3000 ms; appContext is used so
        // the toast is not tied to this activity.
        if (0 == duration) {
            ToastUtils.showToast(MainApplication.appContext, message, 2000);
        } else {
            ToastUtils.showToast(MainApplication.appContext, message, 3000);
        }
    }

    public void cancelPendingTask() {
        if (pendingTaskHandler != null) {
            pendingTaskHandler.cancel();
        }
    }

    @Override
    public void onBackPressed() {
        // Order on back press: cancel the pending task, run onBackAction (by default
        // finishWithAnim), then let the superclass handle back.
        cancelPendingTask();
        onBackAction();
        super.onBackPressed();
    }
    //---------------------------↓↓Title和其他公用相关---------------------------

    public void initTitleBar(String backTitle, String title, String skipTitle) {
        // The layout must contain these view ids; findViewById returns null otherwise and the
        // calls that follow throw.
        View backView = findViewById(R.id.layout_title_bar_back);
        backView.setOnClickListener(BaseActivity.this::onBackClicked);
        TextView backTv = findViewById(R.id.tv_title_bar_back_text);
        backTv.setText(backTitle);
        backView.setVisibility(View.VISIBLE);

        titleView = findViewById(R.id.tv_title);
        titleView.setText(title);

        TextView skipTv = findViewById(R.id.btn_title_bar_skip);
        skipTv.setOnClickListener(BaseActivity.this::onSkipClicked);
        skipTv.setVisibility(View.VISIBLE);
        // A blank skipTitle hides the skip button; otherwise it is shown with the given text.
        if (CommonUtils.isBlank(skipTitle)) {
            skipTv.setVisibility(View.GONE);
        } else {
            skipTv.setVisibility(View.VISIBLE);
            skipTv.setText(skipTitle);
        }
    }

    protected void onSkipAction() {

    }

    private void onBackClicked(View view) {
        onBackTitleAction();
    }

    private void onSkipClicked(View view) {
        onSkipAction();
    }

    public void setTitleStyle(String title, String rightText, String other) {
        View titleLayout = findViewById(R.id.layout_title_bar_back);
        View share_button = findViewById(R.id.share_button);
        View collect_button = findViewById(R.id.collect_button);
        View preview = findViewById(R.id.preview);
        ImageView image_head = findViewById(R.id.image_head);
        TextView btn_title_bar_skip = findViewById(R.id.btn_title_bar_skip);
        ImageView white_close = findViewById(R.id.white_close);
        ImageView iv_back_arrow = findViewById(R.id.iv_back_arrow);
        RelativeLayout layout_manage = findViewById(R.id.layout_manage);
        titleLayout.setVisibility(View.VISIBLE);
        // other is matched to choose which title-bar extras show: "" and "8" hide them all, "1"
        // shows share, collect and the head image, "2", "3" and "5" show only share, and "4" and
        // "6" show the skip button in the theme colour. Any other value leaves visibility as it
        // was; a null other throws.
        if (other.equals("")) {
            share_button.setVisibility(View.GONE);
            collect_button.setVisibility(View.GONE);
            preview.setVisibility(View.GONE);
            btn_title_bar_skip.setVisibility(View.GONE);
            image_head.setVisibility(View.INVISIBLE);
        } else if (other.equals("1")) {
            share_button.setVisibility(View.VISIBLE);
            collect_button.setVisibility(View.VISIBLE);
            preview.setVisibility(View.GONE);//预览保存隐藏
            btn_title_bar_skip.setVisibility(View.GONE);
            image_head.setVisibility(View.VISIBLE);
        } else if (other.equals("2")) {
            share_button.setVisibility(View.VISIBLE);
            collect_button.setVisibility(View.GONE);
            preview.setVisibility(View.GONE);
            btn_title_bar_skip.setVisibility(View.GONE);
            image_head.setVisibility(View.INVISIBLE);
        } else if (other.equals("3") || other.equals("5")) {
            share_button.setVisibility(View.VISIBLE);
            collect_button.setVisibility(View.GONE);
            preview.setVisibility(View.GONE);
            btn_title_bar_skip.setVisibility(View.GONE);
            image_head.setVisibility(View.INVISIBLE);
        } else if (other.equals("4") || other.equals("6")) {
            share_button.setVisibility(View.GONE);
            collect_button.setVisibility(View.GONE);
            preview.setVisibility(View.GONE);
            btn_title_bar_skip.setVisibility(View.VISIBLE);
            image_head.setVisibility(View.INVISIBLE);
            // Only the "4" and "6" styles recolour the status bar and the title area; the other
            // branches keep the white bar from onCreate.
            StatusBarUtil.setColor(this, getResources().getColor(R.color.theme_color_15), 0);
            getWindow().getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR); //将状态栏中的字体颜色改为黑色
            layout_manage.setBackgroundResource(R.color.theme_color_15);
            // The rightText argument is replaced here: "4" gives 保存 and "6" gives 发布.
            rightText = other.equals("4") ? "保存" : "发布";
            white_close.setVisibility(View.VISIBLE);
            iv_back_arrow.setVisibility(View.GONE);
        } else if (other.equals("8")) {
            share_button.setVisibility(View.GONE);
            collect_button.setVisibility(View.GONE);
            preview.setVisibility(View.GONE);
            btn_title_bar_skip.setVisibility(View.GONE);
            image_head.setVisibility(View.INVISIBLE);
        }

        titleView = findViewById(R.id.tv_title);
        // The right-side text is set even when the button was hidden above.
        btn_title_bar_skip.setText(rightText);
    }

    protected void startMainTab(Activity activity, String tab) {
        Intent intent = new Intent(activity, MainActivity.class);
        // An empty tab falls back to "mine_tab"; a null tab throws.
        intent.putExtra("tab", tab.equals("") ? "mine_tab" : tab);
        startActivity(intent);
        // The current activity is finished after MainActivity is started.
        finishWithAnim();
    }

    /**
     * A tap on the title-bar back area comes here, while the system back key goes to onBackAction,
     * so subclasses can change each path on its own.
     */
    protected void onBackTitleAction() {
        finishWithAnim();
    }

    protected void onBackAction() {
        finishWithAnim();
    }

    public void showToastMessage(String info) {
        ToastUtils.showToast(this, info);

    }

    @Override
    public Resources getResources() {
        Resources res;
        try {
            res = super.getResources();
            Configuration config = new Configuration();
            config.setToDefaults();
            res.updateConfiguration(config, res.getDisplayMetrics());
        } catch (Exception e) {
            e.printStackTrace();
            res = super.getResources();
        }
        return res;
    }
}
