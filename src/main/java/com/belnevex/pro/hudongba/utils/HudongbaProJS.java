/*
 * Exposes methods to JavaScript running in a WebView. Page data and share requests are wrapped in
 * Messages for the host's Handler. Login and follow actions open a screen or send a broadcast
 * through the stored Context, and a cache call removes one of two pairs of cached entries.
 */
package com.belnevex.pro.hudongba.utils;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.webkit.JavascriptInterface;

import com.belnevex.pro.hudongba.activity.personalcenter.PhoneLoginActivity;

import java.io.UnsupportedEncodingException;
import java.net.URLDecoder;

/**
 * 供js调用的公共交互类
 */
@SuppressLint({"JavascriptInterface", "SetJavaScriptEnabled"})
public class HudongbaProJS {

    private Context mContext;
    private Handler mHandler;
    // Without a handler, setData and shareType drop their message.
    public HudongbaProJS(Context context,Handler handler) {
        mContext = context;
        this.mHandler = handler;
    }
    public HudongbaProJS(Context context) {
        mContext = context;
    }

    /**
     * 供js传参的接口
     */
    @JavascriptInterface
    public void setData(String type,String data){
        // The what field stays at 0, as in shareType, so a receiving Handler can tell the two
        // apart only by the Bundle here versus obj there.
        Message msg = Message.obtain();
        Bundle bundle = new Bundle();
        try {
            // Percent-decoded as UTF-8, and '+' becomes a space. Text with a malformed '%' sequence
            // is passed on as the page sent it.
            data = URLDecoder.decode(data, "UTF-8");
        } catch (UnsupportedEncodingException | IllegalArgumentException ignored) {
            ignored.printStackTrace();
        }
        bundle.putString("type", type);
        bundle.putString("data", data);
        msg.setData(bundle);
        if(mHandler != null){
            mHandler.sendMessage(msg);
        }
    }

    @JavascriptInterface
    public void showLoginPage(){
        AnalyticsUtil.recordEventParam("p_login_enter", "enter_name", "详情页");
        gotoLogin();
    }

    private void gotoLogin() {
        Bundle bundle = new Bundle();
        bundle.putString("from", "");
        IntentUtils.startActivityWithBundle(mContext, PhoneLoginActivity.class, bundle);
    }

    /**
     * 关注和取消关注
     */
    @JavascriptInterface
    public void focusShop(String userId,String focusType ) {
        AnalyticsUtil.recordEvent("timeline_focus");
        // The userId argument goes out as the "shop_id" extra and focusType as "focus_state".
        // Nothing here changes follow state directly.
        Intent intent = new Intent("com.belnevex.pro.hudongba.foucus_change_type");
        intent.putExtra("focus_state", focusType);
        intent.putExtra("shop_id", userId);
        mContext.sendBroadcast(intent);
    }

    @JavascriptInterface
    public void shareType(String js) {
        AnalyticsUtil.recordEvent("bmcg_share");
        // A fixed entry is written to the shared map on every call, before the Handler is checked.
        AppStore.idNameMap.put(3, "报名成功");
        Message message = Message.obtain();
        message.what = 0;
        // The raw string from the page goes into obj without the URL decoding that setData
        // applies.
        message.obj = js;
        if(mHandler != null){
            mHandler.sendMessage(message);
        }
    }

    /**
     * 删除缓存
     * @param type "1"：删除vip缓存，其他：删除普通缓存
     */
    @JavascriptInterface
    public void removeVipCouponCode(String type) {
        // TextUtils.equals is null-safe, so null or any other value clears the regular cache pair.
        if (TextUtils.equals("1", type)) {
            CacheHelper.remove(mContext, CacheHelper.VIP_RED_DATA_CACHE_TIMESTAMP_KEY);
            CacheHelper.remove(mContext, CacheHelper.VIP_DIALOG_RED_DATA_KEY);
        } else {
            CacheHelper.remove(mContext, CacheHelper.RED_DATA_CACHE_TIMESTAMP_KEY);
            CacheHelper.remove(mContext, CacheHelper.RED_DATA_CACHE_KEY);
        }
    }
}
