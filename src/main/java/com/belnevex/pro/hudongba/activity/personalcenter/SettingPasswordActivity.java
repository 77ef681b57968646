/*
 * Lets a logged-in user set a login password by typing it twice. onClick validates the two trimmed
 * fields in a fixed order and stops at the first failure, showing a toast and moving focus to the
 * field that failed. Only a pair that passes every check reaches submitPassword, which sends the
 * password through ChangePasswordService with the user id from AppStore. On success, every
 * activity registered with CloseActivitys is finished, user info is cleared, a logged-out
 * broadcast is sent, and the password login screen is opened.
 */
package com.belnevex.pro.hudongba.activity.personalcenter;

import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.TextView;

import app.api.service.callback.GenericCallback;
import app.api.service.entity.ResultErrorEntity;
import app.api.service.request2.ChangePasswordService;

import com.belnevex.pro.hudongba.R;
import com.belnevex.pro.hudongba.base.BaseActivity;
import com.belnevex.pro.hudongba.utils.AppStore;
import com.belnevex.pro.hudongba.utils.ClickUtils;
import com.belnevex.pro.hudongba.utils.CloseActivitys;
import com.belnevex.pro.hudongba.utils.CommonUtils;
import com.belnevex.pro.hudongba.utils.IntentUtils;
import com.belnevex.pro.hudongba.utils.LogUtils;
import com.belnevex.pro.hudongba.utils.LoginUtils;
import com.belnevex.pro.hudongba.utils.ToastUtils;
import com.belnevex.pro.hudongba.view.uiview.ClearEditText;

public class SettingPasswordActivity extends BaseActivity implements View.OnClickListener {
    private static final String TAG = SettingPasswordActivity.class.getSimpleName();
    private View rootView;
    private ClearEditText passwordEdit, reconfirmEdit;
    private TextView confirmButton;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Registering here lets the finishAll call in the success path close this screen along
        // with the other registered activities.
        CloseActivitys.getInstance().addActivity(this);
        rootView = LayoutInflater.from(this).inflate(R.layout.activity_setting_password, null);
        setContentView(rootView);
        initView();
    }

    private void initView() {
        initTitleBar("", "设置登录密码", "");
        passwordEdit = (ClearEditText) findViewById(R.id.edit_password);
        reconfirmEdit = (ClearEditText) findViewById(R.id.edit_reconfirm_password);
        confirmButton = (TextView) findViewById(R.id.button_confirm);
        confirmButton.setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        if (ClickUtils.isRepeatClick(500)) {
            return;
        }
        switch (v.getId()) {
            case R.id.button_confirm:
                String password = passwordEdit.getText().toString().trim();
                String rePassword = reconfirmEdit.getText().toString().trim();
                // The checks run in this order: an empty first entry, a first entry shorter than
                // six, an empty second entry, then a second entry that is shorter than six or
                // different from the first. For example, "abc123" and "abc124" pass the first
                // three checks and fail the last one with the mismatch toast.
                if (password.length() == 0) {
                    ToastUtils.showToast(this, "请输入密码");
                    passwordEdit.setFocusable(true);
                    passwordEdit.requestFocus();
                } else if (password.length() < 6) {
                    ToastUtils.showToast(this, "输入的密码小于6位");
                    passwordEdit.setFocusable(true);
                    passwordEdit.requestFocus();
                } else if (rePassword.length() == 0) {
                    ToastUtils.showToast(this, "请再次输入密码");
                    reconfirmEdit.setFocusable(true);
                    reconfirmEdit.requestFocus();
                } else if (rePassword.length() < 6 || !password.equals(rePassword)) {
                    ToastUtils.showToast(this, "你输入的密码不一致，请重新输入");
                    reconfirmEdit.setFocusable(true);
                    reconfirmEdit.requestFocus();
                } else {
                    // Only the first entry is sent, because the checks above guarantee that both
                    // entries are equal here.
                    submitPassword(password);
                }
                break;
        }
    }

    /**
     * 设置登录密码
     */
    private void submitPassword(String pwd) {
        // The fixed "2" and the two empty strings are passed unchanged to
        // ChangePasswordService.submit, together with the user id stored in AppStore.
        new ChangePasswordService().submit("2", AppStore.getUserId(), pwd, "", "", new GenericCallback<String>() {
            @Override
            public void onComplete() {
                showLoading(true);
            }

            @Override
            public void onError(ResultErrorEntity error) {
                LogUtils.log(TAG, "onDataError" + CommonUtils.toJson(error));
                showError(error);
                // The error is shown first, and the loading view is dismissed afterwards, on this
                // path only.
                dismissLoading();
            }

            @Override
            public void onMessage(String errorMsg) {
                dismissLoading();
            }

            @Override
            public void onSuccess(String s) {
                super.onSuccess(s);
                LogUtils.log(TAG, "onComplete" + s);
                dismissLoading();
                ToastUtils.showToast(SettingPasswordActivity.this, "设置密码成功,请重新登录", 2000);
                // Every activity registered with CloseActivitys, including this one, is finished
                // before user info is cleared and the login screen is started.
                CloseActivitys.getInstance().finishAll();
                LoginUtils.clearUserInfo(SettingPasswordActivity.this);

                Intent data = new Intent("isLogin.action");
                data.putExtra("isLogin", "0");
                // The broadcast carries isLogin "0", just as the new-password screen sends after
                // its own clear of user info.
                sendBroadcast(data);

                Bundle bundle = new Bundle();
                bundle.putString("from", "");
                // PasswordLoginActivity is started from this finishing activity and receives an
                // empty "from" value in its bundle.
                IntentUtils.startActivityWithBundle(SettingPasswordActivity.this, PasswordLoginActivity.class, bundle);
            }
        });
    }
}
