/*
 * Shows the mobile number passed in the launching intent, runs a resend countdown and checks the
 * code the user types. Opening the screen starts a background thread that posts one tick per
 * second to a Handler. handleMessage turns each tick into the resend link's text, and at zero
 * makes the link clickable again. Tapping the link asks for a new code and restarts the countdown
 * only on success. When the code input reports completion, the code is verified; on success the
 * number and code go to SettingNewPasswordActivity and this screen closes.
 */
package com.belnevex.pro.hudongba.activity.personalcenter;

import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.TextView;

import app.api.service.callback.GenericCallback;
import app.api.service.request2.MobileCheckRequest;
import app.api.service.request2.VerifyCodeRequest;
import app.api.service.entity.ResultErrorEntity;

import com.belnevex.pro.hudongba.R;
import com.belnevex.pro.hudongba.base.BaseActivity;
import com.belnevex.pro.hudongba.utils.ClickUtils;
import com.belnevex.pro.hudongba.utils.CommonUtils;
import com.belnevex.pro.hudongba.utils.DialogUtil;
import com.belnevex.pro.hudongba.utils.IntentUtils;
import com.belnevex.pro.hudongba.utils.LogUtils;
import com.belnevex.pro.hudongba.view.uiview.PasswordInputView;

public class GetVerificationCodeActivity extends BaseActivity implements Handler.Callback, View.OnClickListener {

    private TextView phoneText;
    private PasswordInputView passwordInput;
    private View rootView;
    private TextView sendCodeTimeView;
    private static final String TAG = GetVerificationCodeActivity.class.getSimpleName();
    private String mobile;
    /**
     * Built with this activity as its Callback on the thread that creates the activity, so ticks
     * sent from the countdown thread reach handleMessage on that thread, where views may be
     * changed.
     */
    private Handler handler = new Handler(this);
    /**
     * Holds only the most recently started countdown thread; startCountdown overwrites it, and
     * onDestroy interrupts just that one.
     */
    private Thread countdownThread;

    @Override
    protected void onDestroy() {
        // Interrupting wakes the thread from its sleep, and its catch block returns, so no further
        // ticks are posted. Removing queued messages afterwards drops ticks already sent, so
        // handleMessage never runs after destruction.
        if (countdownThread != null) {
            countdownThread.interrupt();
        }
        handler.removeCallbacksAndMessages(null);
        super.onDestroy();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        rootView = LayoutInflater.from(this).inflate(R.layout.activity_get_verification_code, null);
        setContentView(rootView);
        initMonitoring();
    }

    private void initMonitoring() {
        initTitleBar("","","");
        Bundle extras = getIntent().getExtras();
        // Falls back to an empty string when the "loginMobile" extra is absent; the same value is
        // used for both requests and is forwarded on success.
        mobile = extras.getString("loginMobile","");
        phoneText = (TextView) findViewById(R.id.text_phone);
        phoneText.setText(mobile);
        passwordInput = (PasswordInputView) findViewById(R.id.code);
        initCodeInput();
        sendCodeTimeView = (TextView) findViewById(R.id.text_send_code_time);
        sendCodeTimeView.setOnClickListener(this);
        // Starts unclickable because a countdown begins right below; the tick with arg1 0
        // re-enables it.
        sendCodeTimeView.setClickable(false);
        startCountdown();
    }

    /**
     * 验证码输入
     */
    private void initCodeInput() {
        passwordInput.setInputListener(new PasswordInputView.InputListener() {
            @Override
            public void onInputComplete(String text) {
                // The typed text is read back from the view inside verifyCode, not taken from the
                // callback's argument.
                verifyCode();
            }
        });

    }

    /**
     * 请求发送验证码
     */
    private void requestVerificationCode() {

        // The countdown restarts only after the server accepts the send. On error the link is
        // made clickable again for another try.
        new MobileCheckRequest().checkMobile(mobile, "1", new GenericCallback() {
            @Override
            public void onSuccess(Object obj) {
                String result = (String) obj;
                super.onSuccess(result);
                LogUtils.log(TAG, "onComplete"+result);

                startCountdown();

            }

            @Override
            public void onError(ResultErrorEntity resultErrorEntity) {
                LogUtils.log(TAG,"onDataError"+ CommonUtils.toJson(resultErrorEntity));
                sendCodeTimeView.setClickable(true);

            }

            @Override
            public void onMessage(String resultErrorEntity) {
                sendCodeTimeView.setClickable(true);
            }

            @Override
            public void onComplete() {

            }
        });
    }

    private void verifyCode() {

        // The code is trimmed before sending, and the same trimmed text is put in the bundle for
        // the next screen.
        new VerifyCodeRequest().verifyCode(mobile, passwordInput.getText().toString().trim(), new GenericCallback() {
            @Override
            public void onSuccess(Object obj) {
                String result = (String) obj;
                super.onSuccess(result);
                LogUtils.log(TAG, "onComplete"+result);

                Bundle bundle = new Bundle();
                bundle.putString("loginMobile",mobile);
                bundle.putString("code",passwordInput.getText().toString().trim());
                // The next screen receives the keys "loginMobile" and "code"; finish then removes
                // this screen, so going back skips it.
                IntentUtils.startActivityWithBundle(GetVerificationCodeActivity.this, SettingNewPasswordActivity.class,bundle);

                finish();

            }

            @Override
            public void onError(ResultErrorEntity resultErrorEntity) {
                LogUtils.log(TAG,"onDataError"+ CommonUtils.toJson(resultErrorEntity));

                //显示错误对话框

                DialogUtil.showErrorHintDialog(GetVerificationCodeActivity.this, resultErrorEntity, "我知道了");
            }

            @Override
            public void onMessage(String resultErrorEntity) {

            }

            @Override
            public void onComplete() {

            }
        });
    }

    @Override
    public void onClick(View v) {
        // Taps that ClickUtils.isRepeatClick(500) reports as repeats are dropped before any
        // request is made.
        if (ClickUtils.isRepeatClick(500)) {
            return;
        }
        switch (v.getId()) {
            //发送验证码
            case R.id.text_send_code_time:
                // Disabled before the request so that more taps do nothing while it is pending;
                // the error and message callbacks re-enable it, and on success the countdown takes
                // over.
                sendCodeTimeView.setClickable(false);
                requestVerificationCode();
                break;
        }
    }

    /**
     * 启动计时器
     */
    private void startCountdown() {
        countdownThread = new Thread(new Runnable() {
            @Override
            public void run() {
                // Posts 61 ticks, 60 down to 0, one second apart, so the link unlocks about 60
                // seconds after the start; the thread sleeps once more after the 0 tick and then
                // ends.
                for(int i = 60; i>= 0;i--){
                    Message message = Message.obtain();
                    message.arg1 = i;
                    message.what = 1;
                    handler.sendMessage(message);
                    try {
                        //sleep 1s
                        Thread.sleep(1000);
                    } catch (InterruptedException e) {
                        e.printStackTrace();
                        return;
                    }
                }
            }
        });
        countdownThread.start();
    }

    @Override
    public boolean handleMessage(Message msg) {
        // Only messages tagged 1 are handled. A tick of 60 begins a round and greys the text with
        // theme_color_8 while the link is unclickable; a tick of, say, 45 shows "45s后重新发送".
        if (msg.what ==1){
            //点击时间随时间减小
            if (msg.arg1 == 0) {
                //时间停止后 恢复可点击状态
                sendCodeTimeView.setText("重新发送验证码");
                sendCodeTimeView.setClickable(true);
                sendCodeTimeView.setTextColor(getResources().getColor(R.color.theme_color_3));
            } else if (msg.arg1 == 60){
                if (!sendCodeTimeView.isClickable()) {
                    sendCodeTimeView.setTextColor(getResources().getColor(R.color.theme_color_8));
                }
                sendCodeTimeView.setText(msg.arg1+"s后重新发送");
            } else {
                sendCodeTimeView.setText(msg.arg1+"s后重新发送");
            }
        }
        // Returning false lets the Handler also run its own handleMessage, which a plain Handler
        // leaves empty.
        return false;
    }
}
