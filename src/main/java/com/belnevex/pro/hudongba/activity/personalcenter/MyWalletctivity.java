/*
 * Shows the user's wallet: on every resume it requests a WealthEnity from WealthService and writes
 * its three amounts into the confirmed, total and withdrawn text views. The withdraw button and
 * the bill entry open web pages under ApiConfig.webHostUrl with the enter animation instead of
 * native screens. Because loading happens in onResume, the figures refresh whenever the user comes
 * back from those pages.
 */
package com.belnevex.pro.hudongba.activity.personalcenter;

import android.annotation.SuppressLint;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import app.api.config.ApiConfig;
import app.api.service.adapter.WealthEnity;
import app.api.service.callback.GenericCallback;
import app.api.service.request2.WealthService;
import app.api.service.entity.ResultErrorEntity;

import com.belnevex.pro.hudongba.R;
import com.belnevex.pro.hudongba.base.BaseActivity;
import com.belnevex.pro.hudongba.utils.CommonUtils;
import com.belnevex.pro.hudongba.utils.CopywriterUtil;

/**
 * 我的钱包
 */
public class MyWalletctivity extends BaseActivity implements View.OnClickListener {

    private TextView allEarningText;
    private TextView yetWithdrawText;
    private TextView withdrawMoneyText;
    private TextView withdrawButton;
    private WealthEnity wealth;
    private TextView withdrawTipText;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_my_walletctivity);
        initMonitoring();
    }

    private void initMonitoring() {
        initTitleBar("", "我的钱包", "");
        withdrawTipText = findViewById(R.id.withdraw_tip);
        // The minimum withdrawal amount in this tip is read from CopywriterUtil under the key
        // "pro_withdraw_limit", so the threshold shown follows that value rather than a literal in
        // this class.
        withdrawTipText.setText("可提现金额（" + CopywriterUtil.getCopywriter("pro_withdraw_limit") + "元起提）");
        withdrawMoneyText = findViewById(R.id.withdraw_money);
        withdrawButton = findViewById(R.id.withdraw);
        withdrawButton.setOnClickListener(this);
        allEarningText = findViewById(R.id.all_earning_num);
        yetWithdrawText = findViewById(R.id.yet_withdraw);
        findViewById(R.id.my_bill).setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.withdraw:
                CommonUtils.openWebView(this, ApiConfig.webHostUrl + "/withdraw", "");
                enterWithAnim();
                break;
            case R.id.my_bill:
                CommonUtils.openWebView(this, ApiConfig.webHostUrl + "/mybill", "");
                enterWithAnim();
                break;
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Reloading here instead of in onCreate means balances changed on the withdraw or bill
        // page appear as soon as this screen is visible again.
        loadWealth();
    }

    public void loadWealth() {
        new WealthService().loadWealth(new GenericCallback<WealthEnity>() {
            @Override
            public void onComplete() {
            }

            @Override
            public void onError(ResultErrorEntity resultErrorEntity) {
                showError(resultErrorEntity);
            }

            @Override
            public void onMessage(String errMsg) {
            }

            @SuppressLint("SetTextI18n")
            @Override
            public void onSuccess(WealthEnity wealthEnity) {
                try {
                    wealth = wealthEnity;
                    // Each amount arrives as a string; exactly "0" is widened to "0.00" and
                    // anything else is shown as sent, e.g. "0" becomes "0.00" while "12.5" stays
                    // "12.5".
                    if (wealth.moneyConfirm.equals("0")) {
                        withdrawMoneyText.setText("0.00");
                    } else {
                        withdrawMoneyText.setText(wealth.moneyConfirm);
                    }
                    if (wealth.moneyTotal.equals("0")) {
                        allEarningText.setText("0.00");
                    } else {
                        allEarningText.setText(wealth.moneyTotal);
                    }
                    if (wealth.moneyWithdraw.equals("0")) {
                        yetWithdrawText.setText("0.00");
                    } else {
                        yetWithdrawText.setText(wealth.moneyWithdraw);
                    }
                } catch (Exception e) {
                    // A null amount makes equals throw here; fields set earlier in this callback
                    // keep their new values and the rest keep their old text.
                    e.printStackTrace();
                }

            }
        });
    }
}
