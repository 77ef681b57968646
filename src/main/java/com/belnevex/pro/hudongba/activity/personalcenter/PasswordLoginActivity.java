/*
 * Signs the user in with phone number and password, or through WeChat authorization whose code
 * arrives by broadcast, then stores the returned credentials and routes onward. Both paths read
 * the same response fields, save them through LoginUtils and AppStore, broadcast "isLogin.action",
 * and choose the next screen from fromPage, the "from" extra this screen was opened with. The
 * login button stays disabled until onTextChanged sees a valid phone number and a long enough
 * password. WechatAuthReceiver is registered in initViews and unregistered in onDestroy, so it
 * listens only while this activity exists.
 */
package com.belnevex.pro.hudongba.activity.personalcenter;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.drawable.GradientDrawable;
import android.os.Bundle;
import android.text.Editable;
import android.text.InputType;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import app.api.config.ApiConfig;
import app.api.service.callback.GenericCallback;
import app.api.service.request2.LoginRequest;
import app.api.service.request2.WechatLoginApi;
import app.api.service.entity.ResultErrorEntity;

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

/**
 * 密码登录
 */
public class PasswordLoginActivity extends BaseActivity implements TextWatcher, View.OnClickListener, CompoundButton.OnCheckedChangeListener {

    private static final String TAG = PasswordLoginActivity.class.getSimpleName();
    private View rootView;
    private LinearLayout phoneLoginLayout;
    private CheckBox showPasswordCheckBox;
    private TextView forgetPasswordText;
    private EditText phoneEdit;
    private EditText passwordEdit;
    private TextView loginButton;
    /**
     * Exactly eleven digits starting with 1; for example "12345678901" matches while "2345678901"
     * and "1234567890" don't.
     */
    private final String phoneRegex = "^1\\d{10}$";
    private LinearLayout wechatLoginLayout;
    private WeChatShareUtil wechatLoginHelper;
    private WechatAuthReceiver authReceiver;
    private TextView agreementText;
    private String fromPage = "";
    /**
     * Cached background of the login button, recoloured to show the enabled or disabled state; the
     * cast requires the layout to give that button a GradientDrawable background.
     */
    GradientDrawable buttonBackground = null;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        //设置状态栏背景色白色
        com.jaeger.library.StatusBarUtil.setColor(this, getResources().getColor(R.color.white), 0);
        //将状态栏设置成 黑色字体
        getWindow().getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR);
        rootView = LayoutInflater.from(this).inflate(R.layout.activity_password_login, null);
        setContentView(rootView);
        initViews();
    }

    private void initViews() {
        //微信注册注册登陆广播
        IntentFilter authFilter = new IntentFilter();
        authFilter.addAction("com.belnevex.pro.hudongba.wechat.auth");
        authReceiver = new WechatAuthReceiver();
        // Registering with MainApplication.BROADCAST_PERMISSION means only senders holding that
        // permission can deliver the WeChat auth code to this receiver.
        registerReceiver(authReceiver, authFilter, MainApplication.BROADCAST_PERMISSION, null);
        initTitleBar("", "", "");
        Bundle bundle = getIntent().getExtras();
        if (bundle != null) {
            // getString with a default yields "" both when the key is missing and when it maps to
            // null, so fromPage is never null and the later equals calls can't throw.
            fromPage = bundle.getString("from", "");
        }
        phoneLoginLayout = (LinearLayout) findViewById(R.id.linearLayout_phone_login);
        phoneLoginLayout.setOnClickListener(this);
        showPasswordCheckBox = (CheckBox) findViewById(R.id.checkbox_display_password);
        showPasswordCheckBox.setOnCheckedChangeListener(this);
        forgetPasswordText = (TextView) findViewById(R.id.text_forget_password);
        forgetPasswordText.setOnClickListener(this);
        phoneEdit = (EditText) findViewById(R.id.edit_phone);
        passwordEdit = (EditText) findViewById(R.id.edit_password);
        loginButton = (TextView) findViewById(R.id.button_login);
        loginButton.setOnClickListener(this);
        phoneEdit.addTextChangedListener(this);
        passwordEdit.addTextChangedListener(this);
        // Starts disabled with the inactive color until both fields pass the check in
        // onTextChanged.
        loginButton.setEnabled(false);
        if (buttonBackground == null) {
            buttonBackground = (GradientDrawable) loginButton.getBackground();
        }
        buttonBackground.setColor(getResources().getColor(R.color.theme_color_7));
        wechatLoginLayout = (LinearLayout) findViewById(R.id.wechat_login);
        wechatLoginLayout.setOnClickListener(this);
        wechatLoginHelper = new WeChatShareUtil();
        // The WeChat helper is registered once here; the WeChat tap only sends the request, and
        // the result comes back through authReceiver.
        wechatLoginHelper.registerWxApi(this);
        agreementText = (TextView) findViewById(R.id.text_agreement);
        agreementText.setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        // Taps that ClickUtils.isRepeatClick(500L) reports as repeats are dropped before any
        // branch runs, so a double tap doesn't start two logins or open two screens.
        if (ClickUtils.isRepeatClick(500L)) {
            return;
        }
        switch (v.getId()) {
            case R.id.text_forget_password: {
                IntentUtils.startActivity(this, ForgetPasswordActivity.class);
                break;
            }
            case R.id.linearLayout_phone_login: {
                Bundle bundle = new Bundle();
                bundle.putString("from", fromPage);
                // fromPage is passed on under the same "from" key, and finish() removes this
                // screen from the back stack so the phone-login screen replaces it instead of
                // stacking on top.
                IntentUtils.startActivityWithBundle(this, PhoneLoginActivity.class, bundle);
                finish();
                break;
            }
            case R.id.button_login: {
                login();
                break;
            }
            case R.id.wechat_login: {
                wechatLoginHelper.sendLoginRequest();
                break;
            }
            case R.id.text_agreement: {
                Intent intent = new Intent(this, WebViewActivity.class);
                intent.putExtra("url", ApiConfig.webHostUrl + "/serviceDuty");
                intent.putExtra("from", "");
                startActivity(intent);
                break;
            }
        }
    }

    private void login() {
        // Both inputs are trimmed before sending, matching how onTextChanged validated them.
        new LoginRequest().login(phoneEdit.getText().toString().trim(), passwordEdit.getText().toString().trim(), "1", new GenericCallback<String>() {

            @Override
            public void onComplete() {
                showLoading(true);
            }

            @Override
            public void onSuccess(String data) {
                handleResult(data);
            }

            @Override
            public void onError(ResultErrorEntity resultErrorEntity) {
                showError(resultErrorEntity);
                dismissLoading();
            }

            @Override
            public void onMessage(String errMsg) {
                ToastUtils.showToast(PasswordLoginActivity.this, "网络错误");
                dismissLoading();
            }

            public void handleResult(String data) {
                LogUtils.log(TAG, "onComplete");
                try {
                    dismissLoading();
                    // Loading is dismissed before parsing, so the indicator is hidden even when
                    // the response can't be parsed.
                    JSONObject jsonObject = new JSONObject(data);
                    LogUtils.log("yyyyyyyyy=", fromPage + "d");
                    // Only a response containing "loginUserId36" counts as a login; without it
                    // nothing is saved and the screen stays open.
                    if (jsonObject.has("loginUserId36")) {
                        String userId = jsonObject.optString("loginUserId36");
                        String loginSign = jsonObject.optString("loginSign");
                        String secret = jsonObject.optString("secret");
                        // The secret is stored both through LoginUtils under "save_private_secret"
                        // and through AppStore, next to the user id and login sign.
                        LoginUtils.saveString(PasswordLoginActivity.this, "save_private_secret", secret);
                        AppStore.saveUserId(PasswordLoginActivity.this, userId);
                        AppStore.saveSecret(PasswordLoginActivity.this, secret);
                        AppStore.saveLoginSign(PasswordLoginActivity.this, loginSign);
                        RequestUtils.sendRequest(AppStore.clientId, "2");
                        //手机登录成功，发送广播
                        Intent intent = new Intent("isLogin.action");
                        intent.putExtra("isLogin", "1");
                        PasswordLoginActivity.this.sendBroadcast(intent);
                        // Routing: "TabMyMarketingActivity" reopens MainActivity on the marketing
                        // tab, "1" opens the page at the copywriter key "pro_gift_url", and blank
                        // or any other value just finishes this screen.
                        if (CommonUtils.isNotBlank(fromPage)) {
                            //如果用户未登陆，点击tab营销，要执行跳转操作
                            if (fromPage.equals("TabMyMarketingActivity")) {
                                Intent intentTabMy = new Intent(PasswordLoginActivity.this, MainActivity.class);
                                intentTabMy.putExtra("tab", "marketing_tab");
                                PasswordLoginActivity.this.startActivity(intentTabMy);
                                PasswordLoginActivity.this.finishWithAnim();
                            } else if (fromPage.equals("1")) {
                                CommonUtils.openWebView(PasswordLoginActivity.this, CopywriterUtil.getCopywriter("pro_gift_url"), "");
                                PasswordLoginActivity.this.finishWithAnim();
                            } else {
                                finishWithAnim();
                            }
                        } else {
                            finishWithAnim();
                        }
                    }
                } catch (JSONException e) {
                    // Only the JSONObject constructor can throw here, so malformed data is logged
                    // with nothing saved and the screen left open.
                    e.printStackTrace();
                }
            }
        });
    }

    @Override
    protected void onBackTitleAction() {
        // Leaving by the title back button still opens the gift page when the screen came from
        // "1"; because fromPage is never null, no null check is needed before equals.
        if (fromPage.equals("1")) {
            CommonUtils.openWebView(this, CopywriterUtil.getCopywriter("pro_gift_url"), "");
            finishWithAnim();
        } else {
            finishWithAnim();
        }
    }

    @Override
    protected void onBackAction() {
        // Same outcome as onBackTitleAction; the blank check changes nothing because "" is not
        // "1".
        if (CommonUtils.isNotBlank(fromPage)) {
            if (fromPage.equals("1")) {
                CommonUtils.openWebView(this, CopywriterUtil.getCopywriter("pro_gift_url"), "");
                finishWithAnim();
            } else {
                finishWithAnim();
            }
        } else {
            finishWithAnim();
        }
    }

    @Override
    public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
        if (isChecked) {
            // Visible and hidden modes both keep TYPE_CLASS_TEXT and swap only the password
            // variation.
            passwordEdit.setInputType(InputType.TYPE_TEXT_VARIATION_VISIBLE_PASSWORD | InputType.TYPE_CLASS_TEXT);
            // Changing the input type can move the cursor, so it is put back at the end of the
            // typed text.
            passwordEdit.setSelection(passwordEdit.getText().length());
        } else {
            passwordEdit.setInputType(InputType.TYPE_TEXT_VARIATION_PASSWORD | InputType.TYPE_CLASS_TEXT);
            passwordEdit.setSelection(passwordEdit.getText().length());
        }
    }

    @Override
    public void beforeTextChanged(CharSequence s, int start, int count, int after) {

    }

    @Override
    public void onTextChanged(CharSequence s, int start, int before, int count) {
        // The same watcher is attached to both fields, so a change to either re-checks both; e.g.
        // "12345678901" with "abc123" enables the button, while a five-character password keeps it
        // disabled.
        if (phoneEdit.getText().toString().trim().matches(phoneRegex) && passwordEdit.getText().toString().trim().length() >= 6) {
            buttonBackground.setColor(getResources().getColor(R.color.theme_color_3));
            loginButton.setEnabled(true);
        } else {
            buttonBackground.setColor(getResources().getColor(R.color.theme_color_7));
            loginButton.setEnabled(false);
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        if (authReceiver != null) {
            // Pairs with the registerReceiver in initViews; the null check covers an onDestroy
            // reached before the receiver was assigned.
            unregisterReceiver(authReceiver);
        }
    }

    @Override
    public void afterTextChanged(Editable s) {

    }

    private class WechatAuthReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            if ("com.belnevex.pro.hudongba.wechat.auth".equals(intent.getAction())) {
                String authCode = intent.getStringExtra("code");
                new WechatLoginApi().request(authCode, new GenericCallback<String>() {


                    @Override
                    public void onComplete() {

                    }

                    @Override
                    public void onError(ResultErrorEntity resultErrorEntity) {
                        // The error entity is logged as JSON before the base class shows it.
                        LogUtils.log(TAG, "onDataError" + CommonUtils.toJson(resultErrorEntity));
                        showError(resultErrorEntity);
                    }

                    @Override
                    public void onSuccess(String data) {
                        super.onSuccess(data);
                        handleResult(data);
                    }

                    @Override
                    public void onMessage(String errMsg) {

                    }

                    public void handleResult(String data) {
                        LogUtils.log(TAG, "onComplete");
                        // Unlike the password path, no "loginUserId36" check is made; optString
                        // returns "" for missing keys, so a response lacking them stores empty
                        // strings and still routes onward.
                        try {
                            JSONObject jsonObject = new JSONObject(data);
                            String userId = jsonObject.optString("loginUserId36");
                            String secret = jsonObject.optString("secret");
                            String loginSign = jsonObject.optString("loginSign");
                            LoginUtils.saveString(PasswordLoginActivity.this, "save_private_secret", secret);
                            AppStore.saveUserId(PasswordLoginActivity.this, userId);
                            AppStore.saveSecret(PasswordLoginActivity.this, secret);
                            AppStore.saveLoginSign(PasswordLoginActivity.this, loginSign);
                            RequestUtils.sendRequest(AppStore.clientId, "2");
                            // Only the WeChat path saves a display name, read from
                            // "loginUserName".
                            String nickName = jsonObject.optString("loginUserName");
                            AppStore.saveUserWechatName(PasswordLoginActivity.this, nickName);
                            //微信登录成功，发送广播
                            Intent mBroadcastIntent = new Intent("isLogin.action");
                            mBroadcastIntent.putExtra("isLogin", "1");
                            PasswordLoginActivity.this.sendBroadcast(mBroadcastIntent);
                            // Routing after WeChat login follows the same fromPage rules as the
                            // password path.
                            if (CommonUtils.isNotBlank(fromPage)) {
                                //如果用户未登陆，点击tab营销，要执行跳转操作
                                if (fromPage.equals("TabMyMarketingActivity")) {
                                    Intent intentTabMy = new Intent(PasswordLoginActivity.this, MainActivity.class);
                                    intentTabMy.putExtra("tab", "marketing_tab");
                                    PasswordLoginActivity.this.startActivity(intentTabMy);
                                    PasswordLoginActivity.this.finishWithAnim();
                                } else if (fromPage.equals("1")) {
                                    CommonUtils.openWebView(PasswordLoginActivity.this, CopywriterUtil.getCopywriter("pro_gift_url"), "");
                                    PasswordLoginActivity.this.finishWithAnim();
                                } else {
                                    finishWithAnim();
                                }
                            } else {
                                finishWithAnim();
                            }
                        } catch (JSONException e) {
                            // As in the password path, only the JSONObject constructor can throw,
                            // so unparseable data is logged before anything is saved.
                            e.printStackTrace();
                        }
                    }
                });
            }
        }
    }
}
