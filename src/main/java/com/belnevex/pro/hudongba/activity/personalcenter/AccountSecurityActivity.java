/*
 * Shows the account's security state and sends the user to the phone, password or WeChat binding
 * screens. loadAccountInfo runs on every onResume, fetches the account JSON through SearchRequest
 * and stores loginMobile and isPass, which onClick later reads to choose a destination screen. The
 * same load masks the phone number and marks the WeChat row. A WechatAuthReceiver, registered
 * during setup and unregistered in onDestroy, listens for a WeChat auth broadcast carrying a code,
 * sends that code with WechatLoginRequest and saves the returned nickname through AppStore.
 */
package com.belnevex.pro.hudongba.activity.personalcenter;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AdapterView;
import android.widget.LinearLayout;
import android.widget.TextView;

import app.api.service.callback.GenericCallback;
import app.api.service.entity.ResultErrorEntity;
import app.api.service.request2.SearchRequest;
import app.api.service.request2.WechatLoginRequest;

import com.belnevex.pro.hudongba.R;
import com.belnevex.pro.hudongba.app.MainApplication;
import com.belnevex.pro.hudongba.base.BaseActivity;
import com.belnevex.pro.hudongba.utils.AppStore;
import com.belnevex.pro.hudongba.utils.ClickUtils;
import com.belnevex.pro.hudongba.utils.CloseActivitys;
import com.belnevex.pro.hudongba.utils.CommonUtils;
import com.belnevex.pro.hudongba.utils.IntentUtils;
import com.belnevex.pro.hudongba.utils.LogUtils;
import com.belnevex.pro.hudongba.utils.WeChatShareUtil;
import com.belnevex.pro.hudongba.view.imagepicker.SelectDialog;
import com.belnevex.pro.hudongba.view.uiview.LoadingLayout;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 账户安全
 */
public class AccountSecurityActivity extends BaseActivity implements
        View.OnClickListener {

    private static final String TAG = "AccountSecurityActivity";
    private LinearLayout phoneNumLayout;

    private LinearLayout setPasswordLayout;

    private LinearLayout wechatLayout;
    /**
     * The value "0" means no password is set. Any other value, including the empty string
     * optString returns for a missing key, is treated as a password already set, both by the
     * labels and by the set-password click.
     */
    private String isPass = "0";

    private TextView phoneNumText;

    private TextView setPassHintText;

    private TextView setPasswordText;

    private TextView bindStateText;

    /**
     * Empty until the first successful load. While it is blank, the phone row opens
     * BindPhoneNumActivity instead of the verification dialog.
     */
    private String loginMobile = "";
    private WeChatShareUtil wechatHelper;

    /**
     * Kept so onDestroy can unregister the same instance; the null check there covers a destroy
     * that happens before setup ran.
     */
    private WechatAuthReceiver wechatAuthReceiver;

    private View rootView;

    private LoadingLayout loadingLayout;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        CloseActivitys.getInstance().addActivity(this);
        rootView = LayoutInflater.from(this).inflate(
                R.layout.activity_account_security, null);

        setContentView(rootView);
        initMonitoring();

    }

    private void initMonitoring() {
        initTitleBar("", "", "");


        IntentFilter filter = new IntentFilter();
        filter.addAction("com.belnevex.pro.hudongba.wechat.auth");
        wechatAuthReceiver = new WechatAuthReceiver();
        // Registered with MainApplication.BROADCAST_PERMISSION, so only senders holding that
        // permission can deliver the auth broadcast to this receiver.
        registerReceiver(wechatAuthReceiver, filter, MainApplication.BROADCAST_PERMISSION, null);

        wechatHelper = new WeChatShareUtil();
        wechatHelper.registerWxApi(this);

        loadingLayout = (LoadingLayout) findViewById(R.id.loading_layout);

        phoneNumLayout = (LinearLayout) findViewById(R.id.linearLayout_phone_num);
        phoneNumLayout.setOnClickListener(this);

        setPasswordLayout = (LinearLayout) findViewById(R.id.linearLayout_set_password);
        setPasswordLayout.setOnClickListener(this);

        wechatLayout = (LinearLayout) findViewById(R.id.linearLayout_wechat);
        wechatLayout.setOnClickListener(this);

        phoneNumText = (TextView) findViewById(R.id.text_phone_num);

        setPassHintText = (TextView) findViewById(R.id.sign_setPass);

        setPasswordText = (TextView) findViewById(R.id.text_set_password);

        bindStateText = (TextView) findViewById(R.id.bind_state);

        // A retry from the loading layout simply repeats the account request.
        loadingLayout.setOnRetryListener(new LoadingLayout.OnRetryListener() {
            @Override
            public void onRetry(View v) {
                loadAccountInfo();
            }
        });
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Reloading in onResume rather than onCreate refreshes the phone and password state after
        // the user returns from the bind, verify or password screens this activity starts.
        loadAccountInfo();
    }

    /**
     * 获取账号信息.
     */
    private void loadAccountInfo() {
        SearchRequest request = new SearchRequest();
        request.load(new GenericCallback<String>() {
            @Override
            public void onSuccess(String data) {
                loadingLayout.setStatus(0);
                super.onSuccess(data);
                LogUtils.log(TAG, "onComplete" + data);
                try {
                    JSONObject object = new JSONObject(data);

                    // optString yields an empty string for a missing key, so loginMobile and
                    // isPass are not null here, and the length check below cannot throw.
                    loginMobile = object.optString("loginMobile");
                    isPass = object.optString("isPass");

                    // The password row is shown only when a phone number is on file.
                    if (CommonUtils.isNotBlank(loginMobile)) {
                        setPasswordLayout.setVisibility(View.VISIBLE);
                    } else {
                        setPasswordLayout.setVisibility(View.GONE);
                    }

                    String isBindWeixin = object.optString("isBindWeixin");

                    // Values shorter than 11 characters are not masked. An 11-digit number such as
                    // 13812345678 becomes 138****5678, keeping the first three characters and
                    // everything from index 7 on; a longer value keeps all of its characters from
                    // index 7.
                    if (loginMobile.length() < 11) {
                        phoneNumText.setText("");
                    } else {
                        // 手机号中间四位以****显示
                        String mobile6 = loginMobile.substring(0, 3) + "****" + loginMobile.substring(7, loginMobile.length());
                        phoneNumText.setText(mobile6);
                    }
                    if (isPass.equals("0")) {
                        setPassHintText.setText("");
                        setPasswordText.setText("");
                    } else {
                        setPassHintText.setText("");
                        setPasswordText.setText("");
                    }

                    // A bound account makes the WeChat row unclickable, so taps on it no longer
                    // reach onClick to start a new WeChat login.
                    if (isBindWeixin.equals("0")) {
                        bindStateText.setText("");
                    } else {
                        bindStateText.setText("");
                        wechatLayout.setClickable(false);
                    }

                } catch (JSONException e) {
                    // A parse failure is only printed; the fields keep whatever values they held
                    // before.
                    e.printStackTrace();
                }
            }

            @Override
            public void onMessage(String message) {
                // Both failure paths set the loading layout to the same status, 3. onMessage also
                // shows a generic retry-later message, while onError shows the server's error.
                showToastMessage(getString(R.string.send_error_later));
                loadingLayout.setStatus(3);
            }

            @Override
            public void onError(ResultErrorEntity error) {
                loadingLayout.setStatus(3);
                showError(error);
                LogUtils.log(TAG, "onDataError" + CommonUtils.toJson(error));
                dismissLoading();
            }

            @Override
            public void onComplete() {
                loadingLayout.setStatus(4);
            }
        });

    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        if (wechatAuthReceiver != null) {
            unregisterReceiver(wechatAuthReceiver);
        }

    }

    @Override
    public void onClick(View v) {
        // When ClickUtils.isRepeatClick(500) reports a repeated tap, the click is ignored.
        if (ClickUtils.isRepeatClick(500)) {
            return;
        }

        switch (v.getId()) {
            case R.id.linearLayout_phone_num:
                // With a phone on file, a one-item SelectDialog appears. Choosing index 0 passes
                // the number to AuthenticationActivity, which must verify it by code before
                // ChangePhoneNumActivity opens. Without a phone, the user goes straight to
                // binding.
                if (CommonUtils.isNotBlank(loginMobile)) {
                    List<String> titles = new ArrayList<>();
                    titles.add("");
                    SelectDialog.show(this, new SelectDialog.OnItemSelectListener() {
                        @Override
                        public void onItemSelect(AdapterView<?> adapterView, View view, int i, long l) {
                            if (i == 0) {
                                Bundle bundle = new Bundle();
                                bundle.putString("loginMobile", loginMobile);
                                IntentUtils.startActivityWithBundle(AccountSecurityActivity.this, AuthenticationActivity.class, bundle);
                            }
                        }
                    }, titles);
                } else {
                    IntentUtils.startActivity(this, BindPhoneNumActivity.class);
                }

                break;
            case R.id.linearLayout_set_password:
                // Uses the isPass value from the last successful load: "0" leads to setting a
                // password, anything else leads to changing it.
                if (isPass.equals("0")) {
                    IntentUtils.startActivity(this, SettingPasswordActivity.class);
                } else {
                    IntentUtils.startActivity(this, ChangePasswordActivity.class);
                }
                break;
            case R.id.linearLayout_wechat:
                // Nothing comes back to this method. The only place in this class that consumes a
                // WeChat auth code is WechatAuthReceiver.
                wechatHelper.sendLoginRequest();
                break;
            default:
                break;
        }
    }

    /**
     * Turns the auth code from the WeChat broadcast into a bind request and stores the resulting
     * nickname.
     */
    private class WechatAuthReceiver extends BroadcastReceiver {

        @Override
        public void onReceive(Context context, Intent intent) {
            // The action is checked again, so an intent with any other action is ignored.
            if ("com.belnevex.pro.hudongba.wechat.auth".equals(intent.getAction())) {
                String code = intent.getStringExtra("code");

                WechatLoginRequest request = new WechatLoginRequest();
                // The code extra is passed as received; getStringExtra returns null if the sender
                // left it out.
                request.login(code,
                        new GenericCallback<String>() {
                            @Override
                            public void onMessage(String message) {

                            }

                            @Override
                            public void onComplete() {

                            }

                            @Override
                            public void onError(
                                    ResultErrorEntity error) {
                                LogUtils.log(TAG, "onDataError"
                                        + CommonUtils.toJson(error));
                                showError(error);
                            }

                            @Override
                            public void onSuccess(String data) {
                                super.onSuccess(data);
                                LogUtils.log(TAG, "onComplete"
                                        + data);
                                try {
                                    JSONObject object = new JSONObject(data);
                                    String nickName = object.optString("nickName");
                                    // Only the nickname is saved here. The bind label changes when
                                    // loadAccountInfo next runs, for example on the next onResume.
                                    AppStore.saveUserWechatName(AccountSecurityActivity.this, nickName);
                                } catch (JSONException e) {
                                    e.printStackTrace();
                                }
                            }
                        });
            }
        }
    }

}
