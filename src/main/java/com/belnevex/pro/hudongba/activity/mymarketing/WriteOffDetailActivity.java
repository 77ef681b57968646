/*
 * Shows one participant's record, passed in as a JSON string under the "entity" extra, and lets
 * the user confirm a write-off for it. onCreate builds the screen through initMonitoring, which
 * fills the text views from the JSON and keeps joinSign. The confirm button later sends that
 * joinSign through WriteOffService. On success a dialog is shown, and closing it broadcasts
 * "isWriteOff.action" and finishes the activity; on error the serialized error is shown in a
 * dialog, and cancel simply finishes.
 */
package com.belnevex.pro.hudongba.activity.mymarketing;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import app.api.service.callback.GenericCallback;
import app.api.service.entity.ResultErrorEntity;
import app.api.service.request2.WriteOffService;

import com.belnevex.pro.hudongba.R;
import com.belnevex.pro.hudongba.base.BaseActivity;
import com.belnevex.pro.hudongba.utils.ClickUtils;
import com.belnevex.pro.hudongba.utils.CommonUtils;
import com.belnevex.pro.hudongba.utils.DialogUtil2;
import com.belnevex.pro.hudongba.utils.LogUtils;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 核销详情
 */

public class WriteOffDetailActivity extends BaseActivity implements View.OnClickListener {
    private static final String logTag = "WriteOffDetailActivity";

    private TextView confirmButton, cancelButton;
    private TextView nameText, phoneText, contentText, timeText, addressText, priceText;
    private LinearLayout priceLayout;
    /**
     * Set from the entity JSON in initMonitoring and sent as-is by writeOff; it stays null when
     * the extra is empty or parsing fails before the joinSign key is read.
     */
    private String joinSign;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_write_off_detail);
        initMonitoring();
    }

    private void initMonitoring() {
        initTitleBar("", "核销详情", "");
        confirmButton = (TextView) findViewById(R.id.button_confirm);
        confirmButton.setOnClickListener(this);
        priceLayout = (LinearLayout) findViewById(R.id.addressAndPrice);
        nameText = (TextView) findViewById(R.id.text_name);
        phoneText = (TextView) findViewById(R.id.text_phone);
        contentText = (TextView) findViewById(R.id.activice_content);
        timeText = (TextView) findViewById(R.id.time);
        addressText = (TextView) findViewById(R.id.address);
        priceText = (TextView) findViewById(R.id.price);
        cancelButton = (TextView) findViewById(R.id.cancel);
        cancelButton.setOnClickListener(this);
        // An absent "entity" string defaults to "", which skips parsing and leaves every view with
        // its layout text.
        String joinList = getIntent().getExtras().getString("entity", "");
        if (!"".equals(joinList)) {
            try {
                // Every key is read with getString before any view is set, so one missing key
                // throws and leaves all text views unfilled, though joinSign keeps its value if it
                // was read before the failure.
                JSONObject jo = new JSONObject(joinList);
                String time = jo.getString("partyDate");
                String promotionType = jo.getString("promotionType");
                joinSign = jo.getString("joinSign");
                String price = jo.getString("price");
                String name = jo.getString("name");
                String phone = jo.getString("mobile");
                String address = jo.getString("partyLocation");
                String activityTitle = jo.getString("title");
                nameText.setText(name);
                timeText.setText(time);
                phoneText.setText(phone);
                contentText.setText(activityTitle);
                // Only promotionType "2" shows the address-and-price row and fills it; any other
                // value hides the row without writing address or price.
                if (promotionType.equals("2")) {
                    priceLayout.setVisibility(View.VISIBLE);
                    addressText.setText(address);
                    priceText.setText(price);
                } else {
                    priceLayout.setVisibility(View.GONE);
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
    }

    @Override
    public void onClick(View v) {
        // When ClickUtils.isRepeatClick reports a repeat inside the 500 ms window, the click is
        // dropped before either button acts.
        if (ClickUtils.isRepeatClick(500L)) {
            return;
        }
        switch (v.getId()) {
            case R.id.button_confirm:
                writeOff();
                break;
            case R.id.cancel:
                finish();
                break;
        }
    }

    private void writeOff() {
        WriteOffService service = new WriteOffService();
        service.writeOff(joinSign, new GenericCallback<String>() {
            @Override
            public void onSuccess(String data) {
                super.onSuccess(data);
                LogUtils.log(logTag, "onComplete" + data);
                DialogUtil2.showDefineDialog(
                        WriteOffDetailActivity.this,
                        "提示",
                        "核销成功！",
                        "",
                        "确定",
                        new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                DialogUtil2.dismissDialog();
                                // The broadcast goes out only when the user taps the success
                                // dialog's button, and finish follows it, so listeners for
                                // "isWriteOff.action" hear about the write-off just as this screen
                                // closes.
                                Intent intent = new Intent("isWriteOff.action");
                                sendBroadcast(intent);
                                finish();
                            }
                        });
            }

            @Override
            public void onError(ResultErrorEntity error) {
                LogUtils.log(logTag, "onDataError" + CommonUtils.toJson(error));
                // The dialog text is the whole error entity serialized by CommonUtils.toJson; its
                // button only dismisses, so the activity stays open and confirm can be tapped
                // again.
                DialogUtil2.showDefineDialog(
                        WriteOffDetailActivity.this,
                        "提示",
                        "" + CommonUtils.toJson(error),
                        "",
                        "确定",
                        new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                DialogUtil2.dismissDialog();
                            }
                        });
            }

            @Override
            public void onMessage(String msg) {
                // Network-level messages are only logged; the user sees no dialog.
                LogUtils.log(logTag, "onNetError" + msg);
            }

            @Override
            public void onComplete() {
            }
        });
    }
}
