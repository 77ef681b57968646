/*
 * Receives WeChat responses for login and sharing, relays them as local broadcasts, then closes.
 * The SDK handle passes the launching intent and any later one to onResp. The shared
 * AppStore.wxLoginPending flag decides whether a response is also reported as a share, and it is
 * cleared after each response.
 */
package com.belnevex.pro.hudongba.wxapi;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.widget.Toast;

import com.belnevex.pro.hudongba.utils.AppStore;
import com.belnevex.pro.hudongba.utils.BroadcastManager;
import com.belnevex.pro.hudongba.utils.CommonUtils;
import com.tencent.mm.opensdk.modelbase.BaseReq;
import com.tencent.mm.opensdk.modelbase.BaseResp;
import com.tencent.mm.opensdk.modelmsg.SendAuth;
import com.tencent.mm.opensdk.openapi.IWXAPI;
import com.tencent.mm.opensdk.openapi.IWXAPIEventHandler;
import com.tencent.mm.opensdk.openapi.WXAPIFactory;

/**
 * 微信登录注册及分享
 */
public class WXEntryActivity extends Activity implements IWXAPIEventHandler {

    private IWXAPI api;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        api = WXAPIFactory.createWXAPI(this, "YOUR_WECHAT_APP_ID", false);
        api.handleIntent(this.getIntent(), this);
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        // Replacing the stored intent makes getIntent return the new one; otherwise the next line
        // would pass the original intent to the SDK again.
        this.setIntent(intent);
        api.handleIntent(this.getIntent(), this);
    }

    @Override
    public void onResp(BaseResp resp) {
        try {
            switch (resp.errCode) {
                case BaseResp.ErrCode.ERR_OK:
                    // 登录
                    Bundle bundle = new Bundle();
                    resp.toBundle(bundle);
                    // Round-tripping through a Bundle rebuilds the generic response as a login
                    // response so its code field can be read.
                    SendAuth. Resp sendResp = new SendAuth.Resp(bundle);
                    String code = sendResp. code;
                    // 授权
                    if (!CommonUtils.isNullOrEmpty(code)) {
                        // 有code
                        Intent loginIntent = new Intent("com.belnevex.pro.hudongba.wechat.auth");
                        // Limits delivery to receivers inside this app.
                        loginIntent.setPackage(getPackageName());
                        loginIntent.putExtra("code", code);
                        sendBroadcast(loginIntent);
                    }
                    // 分享：发送一个空 Intent，第二个参数是接收者所需权限
                    if (!AppStore.wxLoginPending) {
                        Intent shareIntent = new Intent();
                        // Only receivers holding the named permission get this broadcast.
                        sendBroadcast(shareIntent, "com.belnevex.pro.hudongba.WebDetails.EventWechatBack");
                    }
                    break;
                case BaseResp.ErrCode.ERR_USER_CANCEL:
                    //分享取消
                    break;
                case BaseResp.ErrCode.ERR_AUTH_DENIED:
                    //分享拒绝
                    CommonUtils.showToast(this, "分享失败", Toast.LENGTH_SHORT);
                    break;
            }
            // 分享
            if (!AppStore.wxLoginPending) {
                BroadcastManager.getInstance().post(AppStore.cacheDir, "1");
            }
            // Cleared only after both checks above, so they see the same value; a later response
            // is then treated as a share unless the flag is set again.
            AppStore.wxLoginPending = false;
        } catch (Exception e) {
            e.printStackTrace();
        }
        // Runs after a caught exception too, so the screen closes on every response.
        finish();
    }

    @Override
    public void onReq(BaseReq baseReq) {

    }
}
