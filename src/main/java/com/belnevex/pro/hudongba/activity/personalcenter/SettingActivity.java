/*
 * Runs the settings screen: account security, cache size and clearing, logout, and the about page,
 * each reached through onClick. The logout and account-security entries and the fenge view are
 * shown only when AppStore holds a non-blank user id. Clearing the cache and logging out each wait
 * for confirmation in a DialogUtil2 dialog, and the confirm callback does the work and dismisses
 * the dialog. The activity adds itself to CloseActivitys when created.
 */
package com.belnevex.pro.hudongba.activity.personalcenter;

import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.jaeger.library.StatusBarUtil;
import com.belnevex.pro.hudongba.R;
import com.belnevex.pro.hudongba.base.BaseActivity;
import com.belnevex.pro.hudongba.utils.AppStore;
import com.belnevex.pro.hudongba.utils.CacheUtil;
import com.belnevex.pro.hudongba.utils.ClickUtils;
import com.belnevex.pro.hudongba.utils.CloseActivitys;
import com.belnevex.pro.hudongba.utils.CommonUtils;
import com.belnevex.pro.hudongba.utils.DialogUtil2;
import com.belnevex.pro.hudongba.utils.IntentUtils;
import com.belnevex.pro.hudongba.utils.LoginUtils;
import com.belnevex.pro.hudongba.utils.RequestUtils;

public class SettingActivity extends BaseActivity implements View.OnClickListener{

    private TextView exitLoginText;
    private TextView cacheSizeText;
    private TextView accountSecurityText;
    private TextView aboutProText;
    private LinearLayout clearCacheLayout;
    private View rootView;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        CloseActivitys.getInstance().addActivity(this);
        StatusBarUtil.setColor(this, getResources().getColor(R.color.white), 0);
        getWindow().getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR);
        rootView = LayoutInflater.from(this).inflate(R.layout.activity_setting, null);
        setContentView(rootView);
        initMonitoring();
    }

    private void initMonitoring() {
        initTitleBar("", "设置", "");

        accountSecurityText = (TextView) findViewById(R.id.account_security);
        accountSecurityText.setOnClickListener(this);
        // The view with id fenge is shown or hidden together with the account-security entry.
        View view = findViewById(R.id.fenge);

        clearCacheLayout = (LinearLayout) findViewById(R.id.linearLayout_clear_cache);
        clearCacheLayout.setOnClickListener(this);

        cacheSizeText = (TextView) findViewById(R.id.text_cache);
        // The cache size is read here and again right after clearing; it is not refreshed when the
        // screen resumes.
        cacheSizeText.setText(CacheUtil.getCacheSize(SettingActivity.this));

        exitLoginText = (TextView) findViewById(R.id.exit_login);
        exitLoginText.setOnClickListener(this);
        if(CommonUtils.isNotBlank(AppStore.getUserId())) {
            exitLoginText.setVisibility(View.VISIBLE);
            view.setVisibility(View.VISIBLE);
            accountSecurityText.setVisibility(View.VISIBLE);
        }else {
            // When logged out, exit_login becomes INVISIBLE and keeps its space, while account
            // security and fenge become GONE and take none.
            exitLoginText.setVisibility(View.INVISIBLE);
            accountSecurityText.setVisibility(View.GONE);
            view.setVisibility(View.GONE);
        }

        aboutProText = (TextView) findViewById(R.id.text_about_pro);
        aboutProText.setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        if (ClickUtils.isRepeatClick(500))
            return;

        switch (v.getId()){
            case R.id.linearLayout_clear_cache:
                DialogUtil2.showDefineDialog(SettingActivity.this, "是否清除应用缓存？", "", "取消", "确定", new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // Clears the cache, then reads the size again so the label shows the value
                        // after clearing, before closing the dialog.
                        CacheUtil.clearCache(SettingActivity.this);
                        cacheSizeText.setText(CacheUtil.getCacheSize(SettingActivity.this));
                        DialogUtil2.dismissDialog();
                    }
                });
                break;
            case R.id.exit_login:
                DialogUtil2.showDefineDialog(SettingActivity.this, "确定要退出账号吗？", "", "取消", "确定", new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // Runs in this order: report type "3", clear stored user data, close the
                        // dialog, broadcast "isLogin.action" with isLogin "0" (the counterpart of
                        // the "1" sent after login), then finish.
                        RequestUtils.sendRequest(AppStore.clientId,"3");
                        LoginUtils.clearUserInfo(SettingActivity.this);
                        DialogUtil2.dismissDialog();
                        Intent intent = new Intent("isLogin.action");
                        intent.putExtra("isLogin", "0");
                        sendBroadcast(intent);
                        finish();
                    }
                });
                break;
            case R.id.account_security:
                // Reachable only while logged in, since this entry is GONE otherwise.
                startActivity(new Intent(SettingActivity.this, AccountSecurityActivity.class));
                break;
            case R.id.text_about_pro:
                IntentUtils.startActivity(SettingActivity.this, AboutUsActivity.class);
                break;
        }
    }
}
