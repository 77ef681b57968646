/*
 * Activity that shows nothing: it finishes itself during onCreate.
 */
package com.belnevex.pro.hudongba.activity;

import android.app.Activity;
import android.os.Bundle;

/**
 * 个推的推送Activity：SplashActivity通过PushManager.registerPushActivity注册，
 * 由推送SDK拉起以保持推送服务，本身不显示界面，创建后立即关闭。
 */
public class GeTuiActivity extends Activity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // Android requires super.onCreate to be called first; skipping it throws
        // SuperNotCalledException.
        super.onCreate(savedInstanceState);
        finish();
    }
}
