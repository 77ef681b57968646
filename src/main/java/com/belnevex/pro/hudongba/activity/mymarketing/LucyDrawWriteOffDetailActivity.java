/*
 * Shows one winner's write-off details and submits the write-off. The JSON in the entity extra
 * fills the name, phone, activity, award style and prize views and supplies joinSign. Confirm
 * sends joinSign through WriteOffService. After a success, once the user dismisses the dialog, the
 * screen broadcasts isWriteOff.action, which makes the sign-up list reload page 1, and then
 * closes.
 */
package com.belnevex.pro.hudongba.activity.mymarketing;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import app.api.service.callback.GenericCallback;
import app.api.service.request2.WriteOffService;
import app.api.service.entity.ResultErrorEntity;

import com.belnevex.pro.hudongba.R;
import com.belnevex.pro.hudongba.base.BaseActivity;
import com.belnevex.pro.hudongba.utils.CommonUtils;
import com.belnevex.pro.hudongba.utils.DialogUtil2;
import com.belnevex.pro.hudongba.utils.LogUtils;
import com.belnevex.pro.hudongba.utils.ClickUtils;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * description：核销详情界面
 */
public class LucyDrawWriteOffDetailActivity extends BaseActivity implements View.OnClickListener {
    //姓名，电话，活动名称，开奖方式，礼品，取消，确定核销
    private TextView nameView;
    private TextView phoneView;
    private TextView activityView;
    private TextView lotteryView;
    private TextView giftView;
    private TextView confirmButton;
    private TextView cancelButton;
    private static final String TAG = "LucyDrawWriteOffDetailActivity";
    /**
     * Set only from the entity extra and sent by writeOff. It stays null if the extra is empty or
     * if parsing fails before this key is read.
     */
    private String joinSign;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_lucy_draw_write_off_detail);
        initMonitoring();
    }

    /**
     * 界面初始化
     */
    private void initMonitoring() {
        initTitleBar("", "核销详情", "");
        //界面标签及赋值
        nameView = findViewById(R.id.text_name);
        phoneView = findViewById(R.id.text_phone);
        activityView = findViewById(R.id.activice_content);
        lotteryView = findViewById(R.id.lottery);
        giftView = findViewById(R.id.gift);
        confirmButton = findViewById(R.id.button_confirm);
        confirmButton.setOnClickListener(this);
        cancelButton = findViewById(R.id.cancel);
        cancelButton.setOnClickListener(this);
        //得到传值过来的json，将里面的数据取出并解析
        String entity = getIntent().getExtras().getString("entity", "");
        if (!"".equals(entity)) {
            try {
                JSONObject dataJson = new JSONObject(entity);
                // The value is discarded, but getString throws when a key is absent. A missing
                // promotionType, or any later missing key, therefore stops the remaining views
                // from being filled.
                dataJson.getString("promotionType");
                joinSign = dataJson.getString("joinSign");
                String awardStyle = dataJson.getString("rewardDesc");
                String name = dataJson.getString("name");
                String mobile = dataJson.getString("mobile");
                String prizeName = dataJson.getString("prizeName");
                String promotionTitle = dataJson.getString("title");
                nameView.setText(name);
                phoneView.setText(mobile);
                activityView.setText(promotionTitle);
                lotteryView.setText(awardStyle);
                giftView.setText(prizeName);
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }

    }

    @Override
    public void onClick(View view) {
        // A click flagged by ClickUtils.isRepeatClick(500L) is ignored, which keeps a double tap
        // from sending two write-offs.
        if (ClickUtils.isRepeatClick(500L)) {
            return;
        }
        switch (view.getId()) {
            case R.id.button_confirm:
                //核销
                writeOff();
                break;
            case R.id.cancel:
                //取消
                finish();
                break;
        }
    }

    /**
     * 进行核销
     */
    private void writeOff() {
        WriteOffService writeOffService = new WriteOffService();
        // joinSign identifies the record to write off; it comes from the parsed entity.
        writeOffService.writeOff(joinSign, new GenericCallback<String>() {
            @Override
            public void onSuccess(String result) {
                super.onSuccess(result);
                LogUtils.log(TAG, "onComplete" + result);
                //核销成功，返回上一页。需要刷新
                DialogUtil2.showDefineDialog(LucyDrawWriteOffDetailActivity.this, "提示", "核销成功！", "", "确定", new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        DialogUtil2.dismissDialog();
                        // The broadcast is sent before finish so that the sign-up list, which is
                        // registered for this action, reloads with the new state.
                        Intent intent = new Intent("isWriteOff.action");
                        sendBroadcast(intent);
                        finish();
                    }
                });
            }

            @Override
            public void onError(ResultErrorEntity resultErrorEntity) {
                LogUtils.log(TAG, "onDataError" + CommonUtils.toJson(resultErrorEntity));
                // The error dialog shows the error entity serialized to JSON as its message.
                DialogUtil2.showDefineDialog(LucyDrawWriteOffDetailActivity.this, "提示", CommonUtils.toJson(resultErrorEntity) + "", "", "确定", new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        DialogUtil2.dismissDialog();
                    }
                });
            }

            @Override
            public void onMessage(String message) {
                // A network failure is only logged. No dialog is shown, and the screen stays open
                // for another try.
                LogUtils.log(TAG, "onNetError" + message);
            }

            @Override
            public void onComplete() {
            }
        });
    }
}
