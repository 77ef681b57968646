/*
 * Runs the phone-number login screen: the user types an 11-digit number starting with 1, requests
 * a code through MobileCheckRequest, and logs in through LoginCodeRequest. A second path logs in
 * through WeChat: WeChatShareUtil starts the authorization, and a broadcast carrying the returned
 * code reaches WechatAuthReceiver, which exchanges it through WechatLoginApi. Both successful
 * paths store the user id, secret and login sign, broadcast "isLogin.action" with "1" and close
 * the screen according to fromPage. A background thread drives the resend countdown by posting
 * messages to the handler, whose callback updates the get-code button; onDestroy unregisters the
 * receiver, interrupts that thread and drops queued messages.
 */
package com.belnevex.pro.hudongba.activity.personalcenter;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.drawable.GradientDrawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import app.api.config.ApiConfig;
import app.api.service.callback.GenericCallback;
import app.api.service.request2.LoginCodeRequest;
import app.api.service.request2.MobileCheckRequest;
import app.api.service.request2.WechatLoginApi;
import app.api.service.entity.ResultErrorEntity;

import com.jaeger.library.StatusBarUtil;
import com.belnevex.pro.hudongba.R;
import com.belnevex.pro.hudongba.activity.MainActivity;
import com.belnevex.pro.hudongba.activity.mymarketing.WebViewActivity;
import com.belnevex.pro.hudongba.app.MainApplication;
import com.belnevex.pro.hudongba.base.BaseActivity;
import com.belnevex.pro.hudongba.utils.AppStore;
import com.belnevex.pro.hudongba.utils.ClickUtils;
import com.belnevex.pro.hudongba.utils.CommonUtils;
import com.belnevex.pro.hudongba.utils.CopywriterUtil;
import com.belnevex.pro.hudongba.utils.IntentUtils;
import com.belnevex.pro.hudongba.utils.LogUtils;
import com.belnevex.pro.hudongba.utils.LoginUtils;
import com.belnevex.pro.hudongba.utils.RequestUtils;
import com.belnevex.pro.hudongba.utils.ToastUtils;
import com.belnevex.pro.hudongba.utils.WeChatShareUtil;

import org.json.JSONException;
import org.json.JSONObject;

public class PhoneLoginActivity extends BaseActivity implements Handler.Callback,
        TextWatcher,View.OnClickListener{

    private View rootView;
    private static final String TAG = PhoneLoginActivity.class.getSimpleName();
    protected final int loginMode = 1;
    private LinearLayout passwordLoginLayout;
    private LinearLayout wechatLoginLayout;
    private EditText phoneEdit;
    private EditText codeEdit;
    private TextView getCodeButton;
    private TextView loginButton;
    private TextView agreementText;
    /**
     * Matches exactly 11 digits with a leading 1: 13800000000 passes, while 1380000000 (10 digits)
     * and 23800000000 fail. Both the get-code check and afterTextChanged apply it to trimmed text.
     */
    private final String phonePattern = "^1\\d{10}$";
    /**
     * Holds the "from" extra, or the empty string when there is none, and is never null. A
     * successful login or back action routes on it: "TabMyMarketingActivity" opens MainActivity on
     * the marketing tab, "1" opens the pro_gift_url web page first, and any other value just
     * closes.
     */
    private String fromPage = "";
    private WechatAuthReceiver wechatReceiver;
    /**
     * The handler is built with this activity as its callback, so each countdown message sent from
     * the worker thread is handled in handleMessage on the looper of the thread that constructed
     * the activity.
     */
    private Handler handler = new Handler(this);
    /**
     * Kept so onDestroy can interrupt the countdown; each startCountdown call replaces the
     * reference.
     */
    private Thread countdownThread;
    /**
     * Holds the login button's own background, so calling setColor on it recolors the button in
     * place. It is assigned once, in initView.
     */
    GradientDrawable buttonBackground = null;
    private WeChatShareUtil wechatAuthHelper;

    @Override
    public void startActivityForResult(Intent intent, int requestCode) {
        super.startActivityForResult(intent, requestCode);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        StatusBarUtil.setColor(this, getResources().getColor(R.color.white), 0);
        getWindow().getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR);
        rootView = LayoutInflater.from(this).inflate(R.layout.activity_phone_login, null);
        setContentView(rootView);
        initView();

        // The receiver is registered with MainApplication.BROADCAST_PERMISSION, so only broadcasts
        // from senders holding that permission reach WechatAuthReceiver. It stays registered until
        // onDestroy.
        IntentFilter filter = new IntentFilter();
        filter.addAction("com.belnevex.pro.hudongba.wechat.auth");
        wechatReceiver = new WechatAuthReceiver();
        registerReceiver(wechatReceiver, filter, MainApplication.BROADCAST_PERMISSION, null);
    }


    private void initView() {
        initTitleBar("", "", "");
        // With no extras, fromPage keeps its empty default.
        Bundle bundle = getIntent().getExtras();
        if (bundle != null) {
            fromPage = bundle.getString("from", "");
        }
        // Shows the close icon in the title bar and hides the back arrow.
        ImageView blackclose = (ImageView) findViewById(R.id.black_close);
        ImageView back_close = (ImageView) findViewById(R.id.iv_back_arrow);
        blackclose.setVisibility(View.VISIBLE);
        back_close.setVisibility(View.GONE);

        // The WeChat API is registered here, before any click can happen, because the wechat_login
        // click sends its request through this helper.
        wechatAuthHelper = new WeChatShareUtil();
        wechatAuthHelper.registerWxApi(this);

        wechatLoginLayout = (LinearLayout) findViewById(R.id.wechat_login);
        wechatLoginLayout.setOnClickListener(this);
        passwordLoginLayout = (LinearLayout) findViewById(R.id.linearLayout_password_login);
        passwordLoginLayout.setOnClickListener(this);
        getCodeButton = (TextView) findViewById(R.id.get_code);
        getCodeButton.setOnClickListener(this);
        phoneEdit = (EditText) findViewById(R.id.edit_phone);
        // Both EditTexts share this activity as their TextWatcher, so typing in either field
        // re-runs afterTextChanged.
        phoneEdit.addTextChangedListener(this);
        loginButton = (TextView) findViewById(R.id.button_login);
        loginButton.setOnClickListener(this);

        codeEdit = (EditText) findViewById(R.id.edit_code);
        codeEdit.addTextChangedListener(this);

        // The button starts disabled with the theme_color_7 background; only afterTextChanged
        // enables it.
        loginButton.setEnabled(false);

        // The background is cast to GradientDrawable, so the layout must give the button a shape
        // drawable, or a ClassCastException is thrown here.
        if (buttonBackground == null)
            buttonBackground = (GradientDrawable) loginButton.getBackground();
        buttonBackground.setColor(getResources().getColor(R.color.theme_color_7));

        agreementText = (TextView) findViewById(R.id.text_agreement);
        agreementText.setOnClickListener(this);
    }

    @Override
    public void onClick(View view) {
        if (ClickUtils.isRepeatClick(500))
            return;
        Intent intent;
        switch (view.getId()) {
            // Forwards fromPage unchanged to PasswordLoginActivity, then finishes this screen.
            case R.id.linearLayout_password_login:
                Bundle bundle = new Bundle();
                bundle.putString("from", fromPage);
                IntentUtils.startActivityWithBundle(PhoneLoginActivity.this, PasswordLoginActivity.class, bundle);
                finish();
                break;
            case R.id.get_code:
                // Both checks run on trimmed text before any request. Empty input and input that
                // fails phonePattern each show a toast, refocus the phone field and return,
                // leaving the button clickable.
                if (phoneEdit.getText().toString().trim().length() == 0) {
                    ToastUtils.showToast(this, "请输入手机号");
                    phoneEdit.setFocusable(true);
                    phoneEdit.requestFocus();
                    return;
                } else if (!phoneEdit.getText().toString().trim().matches(phonePattern)) {
                    ToastUtils.showToast(this, "您输入的手机号码有误，请重试");
                    phoneEdit.setFocusable(true);
                    phoneEdit.requestFocus();
                    return;
                }
                // The button is made unclickable before the request so the code cannot be
                // requested twice. The error callbacks in requestVerifyCode make it clickable
                // again; on success the countdown keeps it unclickable until it reaches 0.
                getCodeButton.setClickable(false);
                requestVerifyCode();
                break;
            case R.id.button_login:
                // No input check runs here, because the button is enabled only while the phone
                // matches phonePattern and the code has at least 4 characters.
                new LoginCodeRequest().loginWithCode(phoneEdit.getText().toString().trim(), codeEdit.getText().toString().trim(), new GenericCallback<String>() {
                    @Override
                    public void onSuccess(String response) {
                        super.onSuccess(response);
                        LogUtils.log(TAG, "onComplete");
                        try {
                            dismissLoading();
                            JSONObject object = new JSONObject(response);
                            // Only a response containing loginUserId36 counts as a login. Any
                            // other response saves nothing and leaves the screen open.
                            if (object.has("loginUserId36")) {
                                String loginUserId36 = object.optString("loginUserId36");
                                String secret = object.optString("secret");
                                String loginSign = object.optString("loginSign");
                                // The secret is stored twice: once through LoginUtils under
                                // "save_private_secret", and once in AppStore next to the user id
                                // and login sign.
                                LoginUtils.saveString(PhoneLoginActivity.this, "save_private_secret",
                                        secret);
                                AppStore.saveUserId(PhoneLoginActivity.this, loginUserId36);
                                AppStore.saveSecret(PhoneLoginActivity.this, secret);
                                AppStore.saveLoginSign(PhoneLoginActivity.this, loginSign);
                                // Reports the login with type "2", then broadcasts
                                // "isLogin.action" with isLogin "1". SettingActivity sends the
                                // same action with "0" on logout.
                                RequestUtils.sendRequest(AppStore.clientId, "2");
                                Intent intent = new Intent("isLogin.action");
                                intent.putExtra("isLogin", "1");
                                sendBroadcast(intent);

                                Intent intent1;
                                // For example, fromPage "TabMyMarketingActivity" starts
                                // MainActivity with tab "marketing_tab" before closing. "1" opens
                                // the pro_gift_url copywriter page. A blank or any other value
                                // just closes.
                                if (CommonUtils.isNotBlank(fromPage)) {
                                    if (fromPage.equals("TabMyMarketingActivity")){
                                        intent1 = new Intent(PhoneLoginActivity.this, MainActivity.class);
                                        intent1.putExtra("tab", "marketing_tab");
                                        startActivity(intent1);
                                        finishWithAnim();
                                    }else if (fromPage.equals("1")){
                                        CommonUtils.openWebView(PhoneLoginActivity.this, CopywriterUtil.getCopywriter("pro_gift_url"), "");
                                        finishWithAnim();
                                    }else{
                                        finishWithAnim();
                                    }
                                }else{
                                    finishWithAnim();
                                }
                            }

                        } catch (JSONException e) {
                            // A response that is not valid JSON is only printed; the loading
                            // indicator was already dismissed before parsing, and the screen stays
                            // open.
                            e.printStackTrace();
                        }
                    }

                    @Override
                    public void onError(ResultErrorEntity error) {
                        LogUtils.log(TAG, "onDataError" + CommonUtils.toJson(error));
                        // Shows the server's error and hides the loading indicator; both fields
                        // keep their text for another try.
                        showError(error);
                        dismissLoading();
                    }

                    @Override
                    public void onMessage(String message) {
                        // A network-level failure only hides the loading indicator, with no
                        // message shown to the user.
                        LogUtils.log(TAG, "onNetError" + message);
                        dismissLoading();
                    }

                    @Override
                    public void onComplete() {
                        showLoading(true);
                    }
                });
                break;
            case R.id.text_agreement:
                // Opens the "/serviceDuty" page under ApiConfig.webHostUrl in WebViewActivity,
                // with an empty "from" extra.
                intent = new Intent(PhoneLoginActivity.this, WebViewActivity.class);
                intent.putExtra("url", ApiConfig.webHostUrl + "/serviceDuty");
                intent.putExtra("from", "");
                startActivity(intent);
                break;
            case R.id.wechat_login:
                // This only starts the WeChat authorization. The result comes back later as the
                // broadcast handled by WechatAuthReceiver.
                wechatAuthHelper.sendLoginRequest();
                break;
        }
    }

    @Override
    protected void onBackTitleAction() {
        // Mirrors the routing after login for the "1" case only: it reopens the gift page and then
        // closes. Every other value just closes.
        if (fromPage.equals("1")){
            CommonUtils.openWebView(this, CopywriterUtil.getCopywriter("pro_gift_url"), "");
            finishWithAnim();
        }else{
            finishWithAnim();
        }
    }

    @Override
    protected void onBackAction() {
        // Same result as onBackTitleAction, because "1" is never blank.
        if (CommonUtils.isNotBlank(fromPage) && fromPage.equals("1")){
            CommonUtils.openWebView(this, CopywriterUtil.getCopywriter("pro_gift_url"), "");
            finishWithAnim();
        }else{
            finishWithAnim();
        }
    }

    /**
     * Asks the server to send a code to the trimmed phone number with type "0". Success starts the
     * 60-second countdown. A data error or a network error makes the get-code button clickable
     * again so the user can retry.
     */
    private void requestVerifyCode() {
        new MobileCheckRequest().checkMobile(phoneEdit.getText().toString().trim(), "0", new GenericCallback<String>() {

            @Override
            public void onSuccess(String response) {
                super.onSuccess(response);
                LogUtils.log(TAG, "onComplete" + response);
                startCountdown();
            }

            @Override
            public void onError(ResultErrorEntity error) {
                LogUtils.log(TAG, "onDataError" + CommonUtils.toJson(error));
                showError(error);
                getCodeButton.setClickable(true);
            }

            @Override
            public void onMessage(String message) {
                LogUtils.log(TAG, "onNetError" + message);
                getCodeButton.setClickable(true);
            }

            @Override
            public void onComplete() {
            }
        });
    }

    /**
     * Starts a worker thread that sends one message per second with arg1 counting from 60 down to
     * 0. That is 61 messages spanning about 60 seconds of sleeps, and handleMessage turns each one
     * into a label update.
     */
    private void startCountdown() {
        getCodeButton.setClickable(false);
        countdownThread = new Thread(new Runnable() {

            @Override
            public void run() {
                for (int i = 60; i >= 0; i--) {
                    Message msg = Message.obtain();
                    msg.arg1 = i;
                    msg.what = 1;
                    handler.sendMessage(msg);
                    try {
                        Thread.sleep(1000);
                    } catch (InterruptedException e) {
                        // An interrupt ends the loop without sending the final 0. The button then
                        // stays unclickable, which only matters once onDestroy has interrupted the
                        // thread.
                        return;
                    }
                }

            }
        });
        countdownThread.start();
    }

    /**
     * Handles each countdown tick. At 60 it switches the text to theme_color_8 if the button is
     * unclickable, then shows the seconds; 1 to 59 only relabel (for example, 45 shows
     * "45s后重新发送"); at 0 it restores "获取验证码", theme_color_3 and clickability. It returns false, so
     * the Handler's own handleMessage also runs.
     */
    @Override
    public boolean handleMessage(Message msg) {
        if (msg.what == 1) {
            if (msg.arg1 == 0) {
                getCodeButton.setText("获取验证码");
                getCodeButton.setClickable(true);
                getCodeButton.setTextColor(getResources().getColor(R.color.theme_color_3));
            } else if (msg.arg1 == 60) {
                if (!getCodeButton.isClickable()) {
                    getCodeButton.setTextColor(getResources().getColor(R.color.theme_color_8));
                }
                getCodeButton.setText(msg.arg1 + "s后重新发送");
            } else {
                getCodeButton.setText(msg.arg1 + "s后重新发送");
            }
        }
        return false;
    }

    @Override
    public void beforeTextChanged(CharSequence s, int start, int count, int after) {

    }

    @Override
    public void onTextChanged(CharSequence s, int start, int before, int count) {

    }

    @Override
    public void afterTextChanged(Editable s) {
        //手机号格式正确且验证码不少于4位时登录按钮提亮，否则置灰
        if (phoneEdit.getText().toString().trim().matches(phonePattern) && codeEdit.getText().toString().trim().length() >= 4) {
            buttonBackground.setColor(getResources().getColor(R.color.theme_color_3));
            loginButton.setEnabled(true);
        } else {
            buttonBackground.setColor(getResources().getColor(R.color.theme_color_7));
            loginButton.setEnabled(false);
        }
    }

    /**
     * Receives the WeChat auth broadcast registered in onCreate and exchanges its "code" extra
     * through WechatLoginApi. Unlike the code login, success here is not gated on loginUserId36.
     * It also saves loginUserName, and it does not call RequestUtils.sendRequest.
     */
    private class WechatAuthReceiver extends BroadcastReceiver {

        @Override
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();
            if("com.belnevex.pro.hudongba.wechat.auth".equals(action)) {
                String code = intent.getStringExtra("code");
                new WechatLoginApi().request(code, new GenericCallback<String>() {

                    @Override
                    public void onSuccess(String response) {
                        super.onSuccess(response);
                        LogUtils.log(TAG, "onComplete");
                        try {
                            JSONObject object = new JSONObject(response);
                            // optString yields an empty string for any missing field, so a
                            // response lacking a field stores "" for it.
                            String loginUserId36 = object.optString("loginUserId36");
                            String secret = object.optString("secret");
                            String loginSign = object.optString("loginSign");
                            String loginUserName = object.optString("loginUserName");
                            LoginUtils.saveString(PhoneLoginActivity.this, "save_private_secret", secret);
                            AppStore.saveUserId(PhoneLoginActivity.this, loginUserId36);
                            AppStore.saveSecret(PhoneLoginActivity.this, secret);
                            AppStore.saveLoginSign(PhoneLoginActivity.this, loginSign);
                            AppStore.saveUserWechatName(PhoneLoginActivity.this,loginUserName);

                            Intent intent = new Intent("isLogin.action");
                            intent.putExtra("isLogin", "1");
                            sendBroadcast(intent);

                            Intent intent1;
                            // Uses the same fromPage routing as the code login: the marketing tab
                            // for "TabMyMarketingActivity", the gift page for "1", and otherwise
                            // just closing.
                            if (CommonUtils.isNotBlank(fromPage)) {
                                if (fromPage.equals("TabMyMarketingActivity")){
                                    intent1 = new Intent(PhoneLoginActivity.this, MainActivity.class);
                                    intent1.putExtra("tab", "marketing_tab");
                                    startActivity(intent1);
                                    finishWithAnim();
                                }else if (fromPage.equals("1")){
                                    CommonUtils.openWebView(PhoneLoginActivity.this, CopywriterUtil.getCopywriter("pro_gift_url"), "");
                                    finishWithAnim();
                                }else{
                                    finishWithAnim();
                                }
                            }else{
                                finishWithAnim();
                            }
                            MainApplication.sDebugEnabled=true;
                        } catch(JSONException e) {
                            e.printStackTrace();
                        }
                    }

                    @Override
                    public void onError(ResultErrorEntity error) {
                        LogUtils.log(TAG, "onDataError" + CommonUtils.toJson(error));
                        // Only data errors are shown on this path; network messages and completion
                        // are ignored, and no loading indicator is involved.
                        showError(error);
                    }

                    @Override
                    public void onMessage(String message) {
                    }

                    @Override
                    public void onComplete() {
                    }
                });
            }
        }
    }

    /**
     * Undoes what setup started. It unregisters the receiver, interrupts the countdown thread, and
     * clears every queued handler message, so no tick updates the views after destruction.
     */
    @Override
    protected void onDestroy() {
        super.onDestroy();
        if (wechatReceiver != null) {
            unregisterReceiver(wechatReceiver);
        }
        if (countdownThread != null) {
            countdownThread.interrupt();
        }
        handler.removeCallbacksAndMessages(null);

        MainApplication.sDebugEnabled=true;
    }
}
