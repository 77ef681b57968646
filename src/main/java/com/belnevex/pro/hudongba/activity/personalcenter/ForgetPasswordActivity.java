/*
 * Collects a phone number for password recovery and checks it with the server before moving on.
 * The next button is enabled and restyled only while the trimmed input matches phoneRegex, and
 * this is re-evaluated after every edit. A valid tap sends the number through MobileCheckRequest.
 * On success it opens GetVerificationCodeActivity with the number under loginMobile and closes
 * this screen.
 */
package com.belnevex.pro.hudongba.activity.personalcenter;

import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import app.api.service.callback.GenericCallback;
import app.api.service.entity.ResultErrorEntity;
import app.api.service.request2.MobileCheckRequest;

import com.belnevex.pro.hudongba.R;
import com.belnevex.pro.hudongba.base.BaseActivity;
import com.belnevex.pro.hudongba.utils.ClickUtils;
import com.belnevex.pro.hudongba.utils.CommonUtils;
import com.belnevex.pro.hudongba.utils.IntentUtils;
import com.belnevex.pro.hudongba.utils.LogUtils;
import com.belnevex.pro.hudongba.utils.ToastUtils;

/**
 * 忘记密码页面
 */
public class ForgetPasswordActivity extends BaseActivity implements TextWatcher, View.OnClickListener {
    private static final String TAG = "ForgetPasswordActivity";
    /**
     * 视图
     */
    private View rootView;
    private TextView nextButton;
    private EditText phoneEdit;
    /**
     * 约束条件
     */
    private final String phoneRegex = "^1\\d{10}$";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        rootView = LayoutInflater.from(this).inflate(R.layout.activity_forget_password, null);
        setContentView(rootView);
        initMonitoring();
    }

    private void initMonitoring() {
        initTitleBar("", "", "");
        nextButton = (TextView) findViewById(R.id.button_next);
        nextButton.setOnClickListener(this);
        // Starts disabled because the field is empty. afterTextChanged enables it once the input
        // matches.
        nextButton.setEnabled(false);
        phoneEdit = (EditText) findViewById(R.id.edit_phone);
        phoneEdit.addTextChangedListener(this);
    }

    public void updateNextButton() {
        // phoneRegex accepts exactly 11 digits starting with 1. "13800138000" enables the button;
        // "1380013800" (10 digits) or "23800138000" disables it.
        if (phoneEdit.getText().toString().trim().matches(phoneRegex)) {
            nextButton.setEnabled(true);
            nextButton.setBackgroundResource(R.drawable.btn_purple_circle_corner);
        } else {
            nextButton.setEnabled(false);
            nextButton.setBackgroundResource(R.drawable.bg_register_phone_login_not);
        }
    }

    @Override
    public void onClick(View v) {
        if (ClickUtils.isRepeatClick(500)) {
            return;
        }

        if (v.getId() == R.id.button_next) {
            // The tap checks the same rule again. Empty input and a malformed number each get
            // their own toast and return focus to the field; only a match sends the request.
            if (phoneEdit.getText().toString().trim().length() == 0) {
                ToastUtils.showToast(this, "请输入手机号");
                phoneEdit.setFocusable(true);
                phoneEdit.requestFocus();
            } else if (!phoneEdit.getText().toString().trim().matches(phoneRegex)) {
                ToastUtils.showToast(this, "您输入的手机号码有误，请重试");
                phoneEdit.setFocusable(true);
                phoneEdit.requestFocus();
            } else {// 请求发送验证码
                requestVerificationCode(phoneEdit.getText().toString().trim());
            }
        }
    }

    /**
     * 调用发送验证码接口
     */
    private void requestVerificationCode(String mobile) {
        // 调用验证码接口
        MobileCheckRequest request = new MobileCheckRequest();
        // Sends the trimmed number with "1" as the second argument. An error shows the server's
        // errorDescribe text and keeps the user on this page.
        request.checkMobile(mobile, String.valueOf(1), new GenericCallback() {
            @Override
            public void onSuccess(Object object) {
                handleSuccess((String) object);
            }

            @Override
            public void onError(ResultErrorEntity errEntity) {
                LogUtils.i(TAG, "onDataError" + CommonUtils.toJson(errEntity));
                ToastUtils.showToast(ForgetPasswordActivity.this, errEntity.errorDescribe);
            }


            @Override
            public void onMessage(String errorMessage) {
            }

            @Override
            public void onComplete() {

            }

            public void handleSuccess(String data) {
                super.onSuccess(data);
                LogUtils.i(TAG, "onComplete" + data);
                Bundle bundle = new Bundle();
                // Reads the field again rather than the mobile argument. finish() afterwards takes
                // this page off the back stack, so Back skips it.
                bundle.putString("loginMobile", phoneEdit.getText().toString().trim());
                IntentUtils.startActivityWithBundle(ForgetPasswordActivity.this, GetVerificationCodeActivity.class, bundle);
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
        // Runs after every change, programmatic ones included, so the button state follows the
        // text.
        updateNextButton();
    }
}
