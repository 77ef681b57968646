/*
 * Shows the user's 互豆 balances, total, gift and recharge, and opens web pages for the transaction
 * record and for recharging. The texts are first filled from a new WealthEnity, so they show its
 * default field values until the first load returns. onResume reloads the balances every time the
 * screen comes to the front, such as after returning from the recharge page. Errors and messages
 * leave the last shown values in place.
 */
package com.belnevex.pro.hudongba.activity.personalcenter;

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

public class MyHuDouActivity extends BaseActivity implements View.OnClickListener {

    private TextView totalDouText;
    private TextView giveDouText;
    private TextView rechargeDouText;
    private WealthEnity wealth;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_my_hu_dou);

        // Gives initMonitoring an entity to read before any data has loaded.
        wealth = new WealthEnity();

        initMonitoring();
    }

    private void initMonitoring() {
        initTitleBar("","我的互豆","");
        totalDouText = (TextView) findViewById(R.id.hudou_num);
        giveDouText = (TextView) findViewById(R.id.give_dou);
        rechargeDouText = (TextView) findViewById(R.id.recharge_dou);
        giveDouText.setText("赠送豆"+wealth.coinGift);
        rechargeDouText.setText("充值豆"+wealth.coinRecharge);
        totalDouText.setText(wealth.coinTotal + "");
        findViewById(R.id.deal_record).setOnClickListener(this);
        findViewById(R.id.recharge_bt).setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.deal_record:
                // Both pages are paths under ApiConfig.webHostUrl, opened with an empty second
                // argument; enterWithAnim runs after opening.
                CommonUtils.openWebView(this, ApiConfig.webHostUrl + "/record", "");
                enterWithAnim();
                break;
            case R.id.recharge_bt:
                CommonUtils.openWebView(this, ApiConfig.webHostUrl + "/chargeconfirm", "");
                enterWithAnim();
                break;
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        loadWealth();
    }

    public void loadWealth(){
        new WealthService().loadWealth(new GenericCallback<WealthEnity>() {
            @Override
            public void onSuccess(WealthEnity wealthEnity) {
                // Replaces the held entity and redraws the three texts in the same formats
                // initMonitoring uses, so the screen matches the latest load.
                wealth = wealthEnity;
                giveDouText.setText("赠送豆"+wealth.coinGift);
                rechargeDouText.setText("充值豆"+wealth.coinRecharge);
                totalDouText.setText(wealth.coinTotal + "");
            }

            @Override
            public void onError(ResultErrorEntity resultErrorEntity) {

            }

            @Override
            public void onMessage(String resultErrorEntity) {

            }

            @Override
            public void onComplete() {

            }
        });
    }
}
