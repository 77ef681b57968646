/*
 * Lets the user enter a new password and submits it together with the mobile number and code that
 * arrive in the launching intent's extras. The confirm button starts disabled, and every text
 * change re-runs initMonitoring, which enables the button only once the trimmed password has at
 * least six characters. A tap on the button sends the request through LoginRequest2. On success,
 * the stored user info is cleared, an "isLogin.action" broadcast goes out with isLogin "0", and
 * only this screen finishes.
 */
package com.belnevex.pro.hudongba.activity.personalcenter;

import android.content.Intent;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import app.api.service.callback.GenericCallback;
import app.api.service.entity.ResultErrorEntity;
import app.api.service.request2.LoginRequest2;

import com.belnevex.pro.hudongba.R;
import com.belnevex.pro.hudongba.base.BaseActivity;
import com.belnevex.pro.hudongba.utils.ClickUtils;
import com.belnevex.pro.hudongba.utils.CommonUtils;
import com.belnevex.pro.hudongba.utils.LogUtils;
import com.belnevex.pro.hudongba.utils.LoginUtils;
import com.belnevex.pro.hudongba.utils.ToastUtils;

public class SettingNewPasswordActivity extends BaseActivity implements TextWatcher, View.OnClickListener {
    private static final String TAG = SettingNewPasswordActivity.class.getSimpleName();
    private View rootView;
    private EditText passwordEdit;
    private TextView confirmButton;
    /**
     * Both are read from the intent extras in initView and default to an empty string when their
     * key is absent.
     */
    private String loginMobile, code;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        rootView = LayoutInflater.from(this).inflate(R.layout.activity_setting_new_password, null);
        setContentView(rootView);
        initView();
    }

    private void initView() {
        initTitleBar("", "", "");
        Bundle bundle = getIntent().getExtras();
        loginMobile = bundle.getString("loginMobile", "");
        code = bundle.getString("code", "");
        passwordEdit = (EditText) findViewById(R.id.edit_password);
        passwordEdit.addTextChangedListener(this);
        confirmButton = (TextView) findViewById(R.id.button_confirm);
        confirmButton.setOnClickListener(this);
        // The button stays disabled until initMonitoring counts six trimmed characters, so an
        // empty or short password cannot be sent.
        confirmButton.setEnabled(false);
    }

    @Override
    public void onClick(View v) {
        // A tap that ClickUtils reports as a repeat within the 500 interval is dropped, so one
        // press sends one request.
        if (ClickUtils.isRepeatClick(500)) {
            return;
        }
        switch (v.getId()) {
            case R.id.button_confirm:
                // The password is trimmed here in the same way initMonitoring trims it, so the
                // value sent has the length that enabled the button.
                resetPassword(passwordEdit.getText().toString().trim(), loginMobile);
                break;
        }
    }

    /**
     * 重置密码
     */
    private void resetPassword(String pwd, String mobile) {
        // The stored code and the given mobile and password go to LoginRequest2.login, and the
        // callback below handles the loading view, the error display and the success steps.
        new LoginRequest2().login(code, mobile, pwd, new GenericCallback<String>() {
            @Override
            public void onComplete() {
                showLoading(true);
            }

            @Override
            public void onError(ResultErrorEntity error) {
                LogUtils.log(TAG, "onDataError" + CommonUtils.toJson(error));
                dismissLoading();
                showError(error);
            }

            @Override
            public void onMessage(String errorMsg) {
                dismissLoading();
            }

            @Override
            public void onSuccess(String s) {
                super.onSuccess(s);
                dismissLoading();
                LogUtils.log(TAG, "onComplete" + s);
                ToastUtils.showToast(SettingNewPasswordActivity.this, "设置新密码成功,请重新登录", 3000);
                // User info is cleared before the broadcast, so receivers of the logged-out signal
                // already see the cleared state.
                LoginUtils.clearUserInfo(SettingNewPasswordActivity.this);
                //退出本页面不关闭所有activity
                Intent data = new Intent("isLogin.action");
                data.putExtra("isLogin", "0");
                // Receivers of "isLogin.action" get "0" as the isLogin extra, and finish() then
                // closes only this activity.
                sendBroadcast(data);
                finish();
            }
        });

    }

    @Override
    public void beforeTextChanged(CharSequence s, int start, int count, int after) {

    }

    @Override
    public void onTextChanged(CharSequence s, int start, int before, int count) {

    }

    @Override
    public void afterTextChanged(Editable s) {
        // Runs after every edit, including deletions, so the button switches back off when the
        // text drops below six characters.
        initMonitoring();
    }

    public void initMonitoring() {
        // For example, "  abc12 " trims to five characters and leaves the button disabled with the
        // grey background, while "abc123" has six characters and enables the button with the
        // purple background.
        int psdLength = passwordEdit.getText().toString().trim().length();
        if (psdLength >= 6) {
            confirmButton.setEnabled(true);
            confirmButton.setBackgroundResource(R.drawable.btn_purple_circle_corner);
        } else {
            confirmButton.setEnabled(false);
            confirmButton.setBackgroundResource(R.drawable.bg_register_phone_login_not);
        }
    }
}
