/*
 * Shows an about screen that fills three text views with a contact email address, a WeChat account
 * number and the app version name, then reacts to taps on three rows. The service statement row
 * opens WebViewActivity on the serviceDuty page under ApiConfig.webHostUrl. The contact row copies
 * the email address and offers a mail chooser. The WeChat row copies the number and shows a dialog
 * whose button launches WeChat. Both copy actions read emailAddress and wechatNumber, which are
 * set during initMonitoring before any click listener is attached.
 */
package com.belnevex.pro.hudongba.activity.personalcenter;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import app.api.config.ApiConfig;

import com.belnevex.pro.hudongba.R;
import com.belnevex.pro.hudongba.activity.mymarketing.WebViewActivity;
import com.belnevex.pro.hudongba.base.BaseActivity;
import com.belnevex.pro.hudongba.utils.ClickUtils;
import com.belnevex.pro.hudongba.utils.CommonUtils;
import com.belnevex.pro.hudongba.utils.CopywriterUtil;
import com.belnevex.pro.hudongba.utils.DialogUtil2;
import com.belnevex.pro.hudongba.utils.ToastUtils;
import com.belnevex.pro.hudongba.utils.WeChatShareUtil;

/**
 * 关于我们界面.
 */
public class AboutUsActivity extends BaseActivity implements View.OnClickListener {

    private TextView aboutWeText;

    private TextView versionNameText;

    private TextView fwhText;

    private LinearLayout wechatNumLayout;

    /**
     * Registered with the WeChat API in initMonitoring; the dialog button later asks it whether
     * WeChat is installed before trying to launch it.
     */
    private WeChatShareUtil wechatHelper;

    /**
     * Empty until initMonitoring reads it from CopywriterUtil; the same value is both displayed
     * and copied to the clipboard.
     */
    private String wechatNumber = "";

    private String emailAddress = "";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_about_us);
        // Must run after setContentView, because it looks up views in the inflated layout.
        initMonitoring();

    }

    /**
     * 初始化
     */
    private void initMonitoring() {
        initTitleBar(
                "",
                "",
                ""
        );

        wechatHelper = new WeChatShareUtil();
        wechatHelper.registerWxApi(AboutUsActivity.this);

        emailAddress = CopywriterUtil.getCopywriter("");
        wechatNumber = CopywriterUtil.getCopywriter("");


        aboutWeText = (TextView) findViewById(R.id.about_we);
        versionNameText = (TextView) findViewById(R.id.versionName);
        fwhText = (TextView) findViewById(R.id.fwh_tv);

        // Concatenating with an empty string always hands setText a String, even when the source
        // value is null.
        aboutWeText.setText(emailAddress + "");
        fwhText.setText(wechatNumber + "");
        versionNameText.setText(CommonUtils.getVersionName(this) + "");

        wechatNumLayout = (LinearLayout) findViewById(R.id.wechatNum);
        wechatNumLayout.setOnClickListener(this);

        findViewById(R.id.service_statement).setOnClickListener(this);
        findViewById(R.id.contact_us).setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        // When ClickUtils.isRepeatClick(500) reports a repeated tap, the whole click is ignored,
        // so a double tap does not open two pages or dialogs.
        if (ClickUtils.isRepeatClick(500)) {
            return;
        }
        switch (v.getId()) {
            case R.id.service_statement:
                Intent intent = new Intent(this, WebViewActivity.class);
                intent.putExtra("url", ApiConfig.webHostUrl + "/serviceDuty");
                intent.putExtra("from", "");
                startActivity(intent);
                break;
            case R.id.contact_us:
                sendEmail();
                break;
            case R.id.wechatNum:
                // The number is copied before the dialog appears, so it is on the clipboard
                // whichever dialog button the user presses.
                CommonUtils.copyToClipboard(AboutUsActivity.this, wechatNumber,
                        "");
                DialogUtil2.showTipDialog(this, "微信号已复制成功，去微信添加",
                        "", "",
                        "", new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                // The launch intent is only requested once isWxInstalled confirms
                                // WeChat is present; otherwise a toast is shown instead, and the
                                // dialog is dismissed in both cases.
                                if (wechatHelper.isWxInstalled()) {

                                    Intent wechatIntent = getPackageManager()
                                            .getLaunchIntentForPackage(
                                                    "com.tencent.mm");
                                    startActivity(wechatIntent);
                                } else {
                                    ToastUtils.showToast(AboutUsActivity.this, "");
                                }
                                DialogUtil2.dismissTipDialog();
                            }
                        });

                break;
            default:
                break;
        }
    }

    private void sendEmail() {
        // The address is copied first, so it stays on the clipboard whichever mail app is chosen.
        CommonUtils.copyToClipboard(AboutUsActivity.this, emailAddress,
                "邮箱地址已复制成功");

        Intent data = new Intent(Intent.ACTION_SEND);
        // The message/rfc822 type limits the chooser to apps that handle email messages.
        // EXTRA_EMAIL expects an array, so the single address is wrapped in a one-element array.
        data.setType("message/rfc822");
        data.putExtra(Intent.EXTRA_EMAIL, new String[]{emailAddress});
        startActivity(Intent.createChooser(data, "选择邮箱应用"));
    }


}
