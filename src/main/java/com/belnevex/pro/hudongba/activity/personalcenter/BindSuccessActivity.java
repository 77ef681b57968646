/*
 * Confirms a completed phone binding. It reads the "mobile" extra that BindPhoneNumActivity puts
 * on its intent, shows it in a sentence on screen, and closes itself with an animation when
 * sure_bt is tapped.
 */
package com.belnevex.pro.hudongba.activity.personalcenter;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import com.belnevex.pro.hudongba.R;
import com.belnevex.pro.hudongba.base.BaseActivity;

/**
 * 功能：绑定成功<br>
 */
public class BindSuccessActivity extends BaseActivity implements View.OnClickListener {

    private String mobile;

    private TextView mobileView;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_bind_success);

        initMonitoring();
    }

    @SuppressLint("")
    private void initMonitoring() {
        Intent intent = getIntent();
        if (intent != null) {
            // getStringExtra returns null when the extra is missing. That null is then joined into
            // the sentence below as the text "null".
            mobile = intent.getStringExtra("mobile");
        }
        initTitleBar("","","");

        mobileView = (TextView) findViewById(R.id.iphone_num);
        mobileView.setText("你可使用手机号"+ mobile + "登录当前账号");

        findViewById(R.id.sure_bt).setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.sure_bt:
                finishWithAnim();
                break;
        }
    }
}
