/*
 * Replaces the account's phone number by SMS code, using the same validation, code request and
 * countdown as BindPhoneNumActivity. It differs in bindPhone, which reads both fields at submit
 * time, passes "2" as the third argument, and on success saves the returned secret and loginSign,
 * shows a toast and finishes itself rather than opening a success screen. The clickable flag of
 * getCodeView is shared: onClick clears it, and only a failed code request or the countdown
 * reaching 0 sets it again.
 */
package com.belnevex.pro.hudongba.activity.personalcenter;

import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import app.api.service.callback.GenericCallback;
import app.api.service.request2.BindPhoneService;
import app.api.service.request2.MobileCheckRequest;
import app.api.service.entity.ResultErrorEntity;

import com.belnevex.pro.hudongba.R;
import com.belnevex.pro.hudongba.base.BaseActivity;
import com.belnevex.pro.hudongba.utils.AppStore;
import com.belnevex.pro.hudongba.utils.ClickUtils;
import com.belnevex.pro.hudongba.utils.CommonUtils;
import com.belnevex.pro.hudongba.utils.LogUtils;
import com.belnevex.pro.hudongba.utils.LoginUtils;
import com.belnevex.pro.hudongba.utils.ToastUtils;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 功能：绑定新手机号<br>
 */

public class ChangePhoneNumActivity extends BaseActivity implements Handler.Callback, View.OnClickListener {

    private static final String TAG = ChangePhoneNumActivity.class.getSimpleName();

    private View contentView;
    private TextView confirmView, getCodeView;
    private EditText phoneEdit, codeEdit;

    private final String mobile = "";

    /**
     * The Handler binds to the main thread's looper when the activity is constructed, so countdown
     * messages from the worker thread are handled where views may be updated.
     */
    private Handler handler = new Handler(this);

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        contentView = LayoutInflater.from(ChangePhoneNumActivity.this).inflate(R.layout.activity_change_phone_num, null);
        setContentView(contentView);
        initMonitoring();
    }

    private void initMonitoring() {
       initTitleBar("","","");

        confirmView = (TextView) findViewById(R.id.button_confirm);
        confirmView.setOnClickListener(this);

        getCodeView = (TextView) findViewById(R.id.get_code);
        getCodeView.setOnClickListener(this);

        phoneEdit = (EditText) findViewById(R.id.edit_phone);
        codeEdit = (EditText) findViewById(R.id.edit_code);
    }

    public void onClick(View v) {
        if (ClickUtils.isRepeatClick(500)) {
            //过滤短时间内的重复点击
            return;
        }
        switch (v.getId()) {
            case R.id.get_code:
                if (phoneEdit.getText().toString().trim().length() == 0) {
                    ToastUtils.showToast(this, "请输入手机号");
                    phoneEdit.setFocusable(true);
                    phoneEdit.requestFocus();
                    return;
                }
                if (!phoneEdit.getText().toString().trim().matches("^1\\d{10}$")) {
                    ToastUtils.showToast(this, "您输入的手机号码有误，请重试");
                    phoneEdit.setFocusable(true);
                    phoneEdit.requestFocus();
                    return;
                }
                // Clearing clickability before sending stops repeated requests. The code request's
                // error callbacks or the countdown's final tick restore it.
                getCodeView.setClickable(false);
                sendSmsCode();
                break;
            case R.id.button_confirm:
                if (phoneEdit.getText().toString().trim().length() == 0) {
                    ToastUtils.showToast(this, "请输入手机号");
                    phoneEdit.setFocusable(true);
                    phoneEdit.requestFocus();
                    return;
                }
                if (!phoneEdit.getText().toString().trim().matches("^1\\d{10}$")) {
                    ToastUtils.showToast(this, "您输入的手机号码有误，请重试");
                    phoneEdit.setFocusable(true);
                    phoneEdit.requestFocus();
                    return;
                }
                // Only the presence of a code is checked; its value is not checked here.
                if (codeEdit.getText().toString().trim().length() == 0) {
                    ToastUtils.showToast(this, "");
                    codeEdit.setFocusable(true);
                    codeEdit.requestFocus();
                    return;
                }
                // No arguments are passed; bindPhone reads the phone and code from the fields
                // itself when it submits.
                bindPhone();
                break;
            default:
                break;
        }
    }

    /**
     * 发送手机短信
     */
    private void sendSmsCode() {
        MobileCheckRequest mobileCheckRequest = new MobileCheckRequest();
        // The trimmed phone text is read again here rather than reused from onClick, though no
        // code changes the field between the two reads.
        mobileCheckRequest.checkMobile(phoneEdit.getText().toString().trim(), "0", new GenericCallback() {
            @Override
            public void onSuccess(Object data) {
                onSuccess((String) data);
            }

            @Override
            public void onError(ResultErrorEntity errorEntity) {
                LogUtils.log(TAG, "onDataError" + CommonUtils.toJson(errorEntity));
                showError(errorEntity);
                getCodeView.setClickable(true);
            }

            @Override
            public void onMessage(String content) {
                LogUtils.log(TAG, "onNetError" + content);
                getCodeView.setClickable(true);
            }

            @Override
            public void onComplete() {
            }

            public void onSuccess(String result) {
                super.onSuccess(result);
                LogUtils.log(TAG, "onComplete" + result);
                // The countdown starts only after the code request succeeds; error callbacks
                // re-enable the view instead.
                startCountdown();
            }
        });
    }

    /**
     * 绑定手机号
     */
    private void bindPhone() {
        BindPhoneService bindPhoneService = new BindPhoneService();
        // The literal "2" here is where this screen differs from BindPhoneNumActivity, which
        // passes "3".
        bindPhoneService.submit(phoneEdit.getText().toString().trim(), codeEdit.getText().toString().trim(), "2", new GenericCallback() {
            @Override
            public void onSuccess(Object data) {
                // The cast to String routes the payload to the overload below; any other payload
                // type would throw ClassCastException.
                onSuccess((String) data);
            }

            @Override
            public void onComplete() {
                showLoading(true);
            }

            @Override
            public void onError(ResultErrorEntity errorEntity) {
                LogUtils.log(TAG, "onDataError" + CommonUtils.toJson(errorEntity));
                showError(errorEntity);
                dismissLoading();
            }

            @Override
            public void onMessage(String content) {
                dismissLoading();
            }

            public void onSuccess(String result) {
                super.onSuccess(result);
                LogUtils.log(TAG, "onComplete");

                try {
                    // optString supplies a default for missing keys, so only text that is not
                    // valid JSON lands in the catch.
                    JSONObject jsonObject = new JSONObject(result);
                    String secret = jsonObject.optString("secret");
                    String loginSign = jsonObject.optString("loginSign");
                    // 保存SP并登陆
                    LoginUtils.saveString(ChangePhoneNumActivity.this, "save_private_secret", secret);
                    AppStore.saveSecret(ChangePhoneNumActivity.this, secret);
                    AppStore.saveLoginSign(ChangePhoneNumActivity.this, loginSign);
                } catch (JSONException e) {
                    e.printStackTrace();
                }

                // These steps run whether or not parsing succeeded, so the screen closes even when
                // no credentials were saved.
                dismissLoading();
                ToastUtils.showToast(ChangePhoneNumActivity.this, "");
                ChangePhoneNumActivity.this.finish();
            }
        });
    }



    /**
     * 开始倒定时
     */
    private void startCountdown() {
        // The thread posts 61 messages with arg1 from 60 down to 0, one second apart, and stops
        // early once the activity is finishing.
        new Thread(new Runnable() {
            @Override
            public void run() {
                for (int i = 60; i >= 0; i--) {
                    if (isFinishing()) {
                        return;
                    }
                    Message msg = Message.obtain();
                    msg.arg1 = i;
                    msg.what = 1;
                    handler.sendMessage(msg);
                    try {
                        Thread.sleep(1000);
                    } catch (InterruptedException e) {
                        e.printStackTrace();
                    }
                }
            }
        }).start();
    }

    @Override
    public boolean handleMessage(Message msg) {
        switch (msg.what) {
            case 1:
                // arg1 0 re-enables the view and restores theme_color_3. arg1 60 is the first tick
                // and switches to theme_color_8 while the view is unclickable. Any other value
                // just shows the number.
                if (msg.arg1 == 0) {
                    getCodeView.setText("");
                    getCodeView.setClickable(true);
                    getCodeView.setTextColor(getResources().getColor(R.color.theme_color_3));
                } else if (msg.arg1 == 60) {
                    if (!getCodeView.isClickable()) {
                        getCodeView.setTextColor(getResources().getColor(R.color.theme_color_8));
                    }
                    getCodeView.setText(msg.arg1 + "");
                } else {
                    getCodeView.setText(msg.arg1 + "");
                }
                break;
        }
        // Returning false lets the Handler's own handleMessage run after this callback.
        return false;
    }
}
