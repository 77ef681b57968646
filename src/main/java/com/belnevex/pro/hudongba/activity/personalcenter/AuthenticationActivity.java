/*
 * Verifies the current login phone before a change. It takes loginMobile from the launching extras
 * and requests a code at once; when the entered code checks out, it opens ChangePhoneNumActivity
 * and finishes. A successful send starts a countdown: a background thread posts one message per
 * second for 60 down to 0, and handleMessage, on the main thread, updates the get-code label and
 * makes it clickable again at 0. The get-code label stays unclickable while a send or countdown is
 * running, which prevents overlapping sends.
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
import app.api.service.entity.ResultErrorEntity;
import app.api.service.request2.MobileCheckRequest;
import app.api.service.request2.VerifyCodeRequest;

import com.belnevex.pro.hudongba.R;
import com.belnevex.pro.hudongba.base.BaseActivity;
import com.belnevex.pro.hudongba.utils.ClickUtils;
import com.belnevex.pro.hudongba.utils.CommonUtils;
import com.belnevex.pro.hudongba.utils.DialogUtil;
import com.belnevex.pro.hudongba.utils.IntentUtils;
import com.belnevex.pro.hudongba.utils.LogUtils;
import com.belnevex.pro.hudongba.utils.ToastUtils;

public class AuthenticationActivity extends BaseActivity implements
        Handler.Callback, View.OnClickListener {

    private View rootView;

    private TextView phoneNumText;

    private TextView confirmButton;

    private TextView getCodeText;

    /**
     * Created when the activity is constructed on the main thread, so it is bound to that looper
     * and handleMessage may touch views.
     */
    private Handler handler = new Handler(this);

    private String loginMobile;

    private EditText codeEditText;

    private static final String TAG = "AuthenticationActivity";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        rootView = LayoutInflater.from(this).inflate(
                R.layout.activity_authentication, null);
        setContentView(rootView);
        initMonitoring();
    }

    private void initMonitoring() {
        initTitleBar("", "", "");
        // The launching intent must carry extras, as AccountSecurityActivity's Bundle does; a
        // missing key falls back to an empty string.
        loginMobile = getIntent().getExtras().getString("loginMobile", "");

        phoneNumText = (TextView) findViewById(R.id.phone_num);
        phoneNumText.setText(loginMobile);

        confirmButton = (TextView) findViewById(R.id.button_confirm);
        confirmButton.setOnClickListener(this);

        getCodeText = (TextView) findViewById(R.id.get_code);
        // Stays unclickable until the first send fails or its countdown ends.
        getCodeText.setClickable(false);
        getCodeText.setOnClickListener(this);

        codeEditText = (EditText) findViewById(R.id.edit_code);

        sendCode();

    }

    private void sendCode() {
        MobileCheckRequest request = new MobileCheckRequest();
        // Failures re-enable the label so the user can request again; a success leaves it disabled
        // and starts the countdown, which re-enables it at 0.
        request.checkMobile(loginMobile, "1", new GenericCallback<String>() {
            @Override
            public void onMessage(String message) {
                getCodeText.setClickable(true);
            }

            @Override
            public void onComplete() {

            }

            @Override
            public void onError(ResultErrorEntity error) {
                getCodeText.setClickable(true);
            }

            @Override
            public void onSuccess(String data) {
                super.onSuccess(data);
                LogUtils.log(TAG, "onComplete" + data);
                startCountdown();
            }
        });
    }

    @Override
    public void onClick(View v) {
        if (ClickUtils.isRepeatClick(500)) {
            return;
        }
        switch (v.getId()) {
            case R.id.button_confirm:
                // A blank or whitespace-only code is rejected before any request is sent.
                if (codeEditText.getText().toString().trim().length() == 0) {
                    ToastUtils.showToast(AuthenticationActivity.this, "");
                    return;
                }
                confirmCode();

                break;
            case R.id.get_code:
                // The label is disabled before resending, so repeated taps cannot start parallel
                // requests.
                getCodeText.setClickable(false);
                sendCode();
                break;
        }
    }

    /**
     * 验证验证码
     */
    private void confirmCode() {
        VerifyCodeRequest request = new VerifyCodeRequest();
        // The same trimmed text that passed the blank check is what gets verified.
        request.verifyCode(loginMobile, codeEditText.getText().toString()
                .trim(), new GenericCallback<String>() {
            @Override
            public void onMessage(String message) {

            }

            @Override
            public void onComplete() {

            }

            @Override
            public void onError(ResultErrorEntity error) {
                LogUtils.log(TAG, "onDataError" + CommonUtils.toJson(error));
                DialogUtil.showErrorHintDialog(AuthenticationActivity.this,
                        error, "");
            }

            @Override
            public void onSuccess(String data) {
                super.onSuccess(data);
                LogUtils.log(TAG, "onComplete" + data);
                IntentUtils.startActivity(AuthenticationActivity.this,
                        ChangePhoneNumActivity.class);
                // Finishing removes this screen from the back stack, so going back from the change
                // screen skips the verification step.
                AuthenticationActivity.this.finish();

            }
        });
    }

    private void startCountdown() {
        new Thread(new Runnable() {
            @Override
            public void run() {
                // Counts from 60 down to 0, which posts 61 messages about one second apart. It
                // stops early once the activity is finishing, so no updates arrive after the user
                // leaves.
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
        // 0 ends the countdown and restores the label. The first tick, 60, switches to the waiting
        // colour while the label is unclickable. Every other value just shows the number.
        if (msg.what == 1) {
            if (msg.arg1 == 0) {
                getCodeText.setClickable(true);
                getCodeText.setText("");
                getCodeText.setTextColor(getResources().getColor(
                        R.color.theme_color_3));
            } else if (msg.arg1 == 60) {
                if (!getCodeText.isClickable()) {
                    getCodeText.setTextColor(getResources().getColor(
                            R.color.theme_color_8));
                }
                getCodeText.setText(msg.arg1 + "");
            } else {
                getCodeText.setText(msg.arg1 + "");
            }
        }
        // Returning false lets the Handler's own handleMessage run after this callback as well.
        return false;
    }

}
