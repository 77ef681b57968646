/*
 * Receives the WeChat payment result, forwards it as a broadcast, then closes. The SDK handle set
 * up in onCreate passes both the launching intent and later ones from onNewIntent to onResp.
 */
package com.belnevex.pro.hudongba.wxapi;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

import com.tencent.mm.opensdk.modelbase.BaseReq;
import com.tencent.mm.opensdk.modelbase.BaseResp;
import com.tencent.mm.opensdk.openapi.IWXAPI;
import com.tencent.mm.opensdk.openapi.IWXAPIEventHandler;
import com.tencent.mm.opensdk.openapi.WXAPIFactory;

/**
 * 微信支付结果
 */
public class WXPayEntryActivity extends Activity implements IWXAPIEventHandler {

    private IWXAPI api;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        api = WXAPIFactory.createWXAPI(this, "YOUR_WECHAT_APP_ID");
        api.handleIntent(getIntent(), this);
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        setIntent(intent);
        api.handleIntent(intent, this);
    }

    @Override
    public void onReq(BaseReq baseReq) {

    }

    @Override
    public void onResp(BaseResp baseResp) {
        // 微信支付返回广播
        Intent intent = new Intent("com.belnevex.pro.hudongba.wechat_pay_success");
        // Sent for every result code, not only success; receivers must read errCode to tell
        // success, cancel and failure apart.
        intent.putExtra("errCode", baseResp. errCode);
        sendBroadcast(intent);
        finish();
    }
}
