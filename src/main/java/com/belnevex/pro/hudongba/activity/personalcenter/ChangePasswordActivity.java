/*
 * Changes the account password. A TextWatcher on all three fields enables the confirm button only
 * when each has at least 6 characters, and the click handler then runs stricter trimmed checks
 * before calling changePassword. On success, every activity registered with CloseActivitys is
 * finished, stored user info is cleared, a broadcast announces the logged-out state, and the
 * password login screen opens. The registration in onCreate is what makes finishAll close this
 * screen as well.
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
import app.api.service.request2.ChangePasswordService;
import app.api.service.entity.ResultErrorEntity;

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

/**
 * 功能：修改密码<br>
 */

public class ChangePasswordActivity extends BaseActivity implements TextWatcher, View.OnClickListener {

    private static final String TAG = ChangePasswordActivity.class.getSimpleName();

    private View contentView;

    private EditText oldPasswordEdit, newPasswordEdit, confirmPasswordEdit;

    private TextView confirmButton;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Registering here is required for finishAll in the success callback to close this
        // activity along with the others.
        CloseActivitys.getInstance().addActivity(this);
        contentView = LayoutInflater.from(ChangePasswordActivity.this).inflate(R.layout.activity_change_password, null);
        setContentView(contentView);
        initMonitoring();
    }

    private void initMonitoring() {
        initTitleBar("","","");

        oldPasswordEdit = (EditText) findViewById(R.id.edit_old_password);
        newPasswordEdit = (EditText) findViewById(R.id.edit_new_password);
        confirmPasswordEdit = (EditText) findViewById(R.id.edit_reconfirm_password);

        confirmButton = (TextView) findViewById(R.id.button_confirm);
        confirmButton.setOnClickListener(this);

        oldPasswordEdit.addTextChangedListener(this);
        newPasswordEdit.addTextChangedListener(this);
        confirmPasswordEdit.addTextChangedListener(this);
    }

    @Override
    public void beforeTextChanged(CharSequence s, int start, int count, int after) {

    }

    @Override
    public void onTextChanged(CharSequence s, int start, int before, int count) {

    }

    @Override
    public void afterTextChanged(Editable s) {
        // Any edit in any of the three fields re-evaluates the button, because this activity is
        // the watcher for all of them.
        updateConfirmButton();
    }

    /**
     * Lengths are measured untrimmed here but trimmed in onClick. For example, "  abcd  " has 8
     * characters and enables the button, but trims to 4, so tapping it shows the old-password
     * length toast.
     */
    public void updateConfirmButton() {
        if (oldPasswordEdit.getText().toString().length() >= 6
                && newPasswordEdit.getText().toString().length() >= 6
                && confirmPasswordEdit.getText().toString().length() >= 6) {
            confirmButton.setEnabled(true);
            confirmButton.setBackgroundResource(R.drawable.btn_purple_selector_4r);
        } else {
            confirmButton.setEnabled(false);
            confirmButton.setBackgroundResource(R.drawable.bg_purple_btn_focus_4r);
        }
    }

    @Override
    public void onClick(View view) {
        if (ClickUtils.isRepeatClick(500)) {
            //过滤短时间内的重复点击
            return;
        }
        if (view.getId() == R.id.button_confirm) {
            String oldPasswordText = oldPasswordEdit.getText().toString().trim();
            String newPasswordText = newPasswordEdit.getText().toString().trim();
            String confirmPasswordText = confirmPasswordEdit.getText().toString().trim();

            // Fields are checked in order (old, new, confirm), each for being empty and then for
            // being shorter than 6. The first failure shows a toast, focuses that field and stops.
            if (oldPasswordText.length() == 0) {
                ToastUtils.showToast(this, "");
                oldPasswordEdit.setFocusable(true);
                oldPasswordEdit.requestFocus();
                return;
            }
            if (oldPasswordText.length() < 6) {
                ToastUtils.showToast(this, "输入的旧密码小于6位");
                oldPasswordEdit.setFocusable(true);
                oldPasswordEdit.requestFocus();
                return;
            }
            if (newPasswordText.length() == 0) {
                ToastUtils.showToast(this, "");
                newPasswordEdit.setFocusable(true);
                newPasswordEdit.requestFocus();
                return;
            }
            if (newPasswordText.length() < 6) {
                ToastUtils.showToast(this, "输入的新密码小于6位");
                newPasswordEdit.setFocusable(true);
                newPasswordEdit.requestFocus();
                return;
            }
            if (confirmPasswordText.length() == 0) {
                ToastUtils.showToast(this, "");
                confirmPasswordEdit.setFocusable(true);
                confirmPasswordEdit.requestFocus();
                return;
            }
            // A confirmation that differs from the new password fails here even when it is long
            // enough.
            if (confirmPasswordText.length() < 6 || !newPasswordText.equals(confirmPasswordText)) {
                ToastUtils.showToast(this, "你输入的密码不一致，请重新输入");
                confirmPasswordEdit.setFocusable(true);
                confirmPasswordEdit.requestFocus();
                return;
            }
            // The new password is passed first and the old one second, matching the parameter
            // order of changePassword.
            changePassword(newPasswordText, oldPasswordText);
        }
    }

    /**
     * 修改密码
     */
    private void changePassword(String newPasswordText, String oldPasswordText) {
        ChangePasswordService changePasswordService = new ChangePasswordService();
        // The call passes "1", the stored user id, the new password, the old password and an empty
        // string, in that order.
        changePasswordService.submit("1", AppStore.getUserId(), newPasswordText, oldPasswordText, "", new GenericCallback() {
            @Override
            public void onSuccess(Object data) {
                // The payload is cast to String and handed to the overload below, which does the
                // success handling.
                onSuccess((String) data);
            }

            @Override
            public void onComplete() {
                showLoading(true);
            }

            @Override
            public void onError(ResultErrorEntity errorEntity) {
                LogUtils.log(TAG, "onDataError" + CommonUtils.toJson(errorEntity));
                dismissLoading();
                showError(errorEntity);
            }

            @Override
            public void onMessage(String content) {
                dismissLoading();
            }

            public void onSuccess(String result) {
                super.onSuccess(result);
                LogUtils.log(TAG, "onComplete" + result);
                dismissLoading();

                ToastUtils.showToast(ChangePasswordActivity.this, "", 3000);
                // After the success toast, registered activities are closed and stored user info
                // is cleared. The broadcast then sends isLogin "0" on "isLogin.action", and
                // finally PasswordLoginActivity opens with a "from" option.
                CloseActivitys.getInstance().finishAll();
                LoginUtils.clearUserInfo(ChangePasswordActivity.this);

                Intent i = new Intent("isLogin.action");
                i.putExtra("isLogin", "0");
                sendBroadcast(i);

                Bundle option = new Bundle();
                option.putString("from", "");
                IntentUtils.startActivityWithBundle(ChangePasswordActivity.this, PasswordLoginActivity.class, option);
            }
        });
    }
}
