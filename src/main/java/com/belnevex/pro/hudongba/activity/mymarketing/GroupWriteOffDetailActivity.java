/*
 * Shows one scanned sign-up record and lets the user confirm or cancel its write-off. initViews
 * parses the JSON string in the "entity" extra, keeps joinSign, and fills the name, date, price,
 * phone and title views. Confirm sends joinSign to WriteOffService. On success a dialog appears,
 * and closing it broadcasts "isWriteOff.action" before the screen finishes;
 * GroupBookDetailActivity listens for that broadcast and reloads.
 */
package com.belnevex.pro.hudongba.activity.mymarketing;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import app.api.service.callback.GenericCallback;
import app.api.service.request2.WriteOffService;
import app.api.service.entity.ResultErrorEntity;

import com.belnevex.pro.hudongba.R;
import com.belnevex.pro.hudongba.base.BaseActivity;
import com.belnevex.pro.hudongba.utils.DialogUtil2;

import org.json.JSONException;
import org.json.JSONObject;

public class GroupWriteOffDetailActivity extends BaseActivity implements View.OnClickListener {

    private Activity activity;
    private TextView nameText;
    private TextView timeText;
    private TextView priceText;
    private TextView tagText;
    private TextView phoneText;
    private TextView contentText;
    private TextView cancelButton;
    private TextView confirmButton;
    /**
     * Holds the record key that submitWriteOff sends. It stays null when the extra is empty or
     * when parsing fails before this key is read.
     */
    private String joinSign;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_group_write_off_detail);
        initViews();
    }

    private void initViews() {
        activity = this;
        initTitleBar("", "核销详情", "");
        nameText = (TextView) findViewById(R.id.text_name);
        priceText = (TextView) findViewById(R.id.price_tv);
        tagText = findViewById(R.id.tag_tv);
        phoneText = (TextView) findViewById(R.id.text_phone);
        contentText = (TextView) findViewById(R.id.activice_content);
        timeText = findViewById(R.id.time);
        confirmButton = findViewById(R.id.button_confirm);
        confirmButton.setOnClickListener(this);
        cancelButton = findViewById(R.id.cancel);
        cancelButton.setOnClickListener(this);

        // The empty default means a missing extra skips parsing, leaving every view blank and
        // joinSign null.
        String entity = getIntent().getExtras().getString("entity", "");

        try {
            if (!"".equals(entity)) {
                JSONObject jsonObject = new JSONObject(entity);
                // getString throws JSONException for a missing key, and the setText calls come
                // after all the reads. So one missing key leaves every view blank, and joinSign is
                // set only if ptDate and promotionType are present.
                String ptDate = jsonObject.getString("ptDate");
                jsonObject.getString("promotionType");
                joinSign = jsonObject.getString("joinSign");
                String payMoney = jsonObject.getString("payMoney");
                String name = jsonObject.getString("name");
                String mobile = jsonObject.getString("mobile");
                /*团长类型*/
                String commanderType = jsonObject.getString("commanderType");
                String title = jsonObject.getString("title");

                nameText.setText(name);
                timeText.setText(ptDate);
                // Commander type "1" hides the tag label; any other value, including an empty one,
                // shows it.
                if ("1".equals(commanderType)) {
                    tagText.setVisibility(View.GONE);
                } else {
                    tagText.setVisibility(View.VISIBLE);
                }
                // The amount is shown exactly as received, with only the currency sign added in
                // front.
                priceText.setText("￥" + payMoney);
                phoneText.setText(mobile);
                contentText.setText(title);
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }

    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.button_confirm:
                submitWriteOff();
                break;
            case R.id.cancel:
                finishWithAnim();
                break;
        }
    }

    private void submitWriteOff() {
        new WriteOffService().writeOff(joinSign, new GenericCallback<String>() {
            @Override
            public void onMessage(String msg) {

            }

            @Override
            public void onError(ResultErrorEntity result) {
                // The error dialog only closes itself; the screen stays open so the user can
                // confirm again or cancel.
                DialogUtil2.showDefineDialog(activity, "提示", result.errorContext + "", "", "确定", new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        DialogUtil2.dismissDialog();
                    }
                });
            }

            @Override
            public void onSuccess(String result) {
                super.onSuccess(result);

                // The broadcast and the finish happen only after the user taps the dialog button,
                // not as soon as the request succeeds.
                DialogUtil2.showDefineDialog(activity, "提示", "核销成功！", "", "确定", new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        DialogUtil2.dismissDialog();
                        // The action string must match the IntentFilter in
                        // GroupBookDetailActivity, or the detail screen will not refresh.
                        Intent intent = new Intent("isWriteOff.action");
                        sendBroadcast(intent);
                        finishWithAnim();
                    }
                });
            }

            @Override
            public void onComplete() {

            }
        });
    }
}
