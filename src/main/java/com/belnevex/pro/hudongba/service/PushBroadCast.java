/*
 * Handles taps on system push notifications sent with the "notification_clicked" action: it
 * records an analytics event, caches the push extras and opens an activity. The cached
 * is_start_splash flag, defaulting to true, chooses the path. One path opens MainActivity or
 * SplashActivity directly according to notify_type; the other opens SplashActivity with the push
 * extras and marks acache.isneed_delely.
 */
package com.belnevex.pro.hudongba.service;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.belnevex.pro.hudongba.activity.MainActivity;
import com.belnevex.pro.hudongba.activity.SplashActivity;
import com.belnevex.pro.hudongba.utils.CacheHelper;
import com.belnevex.pro.hudongba.utils.AnalyticsUtil;
import com.belnevex.pro.hudongba.utils.LoginUtils;

/**
 * 处理推送通知被点击后的跳转
 */
public class PushBroadCast extends BroadcastReceiver {
    private static final String NOTIFICATION_CLICKED = "notification_clicked";// 来自通知栏被点击后
    @Override
    public void onReceive(Context context, Intent intent) {
        if (NOTIFICATION_CLICKED.equals(intent.getAction())) {// 来自通知栏被点击后
            AnalyticsUtil.recordEvent("me_push");
            // Defaults to true when never cached, which selects the notify_type branch.
            boolean isStartSplash = CacheHelper.getBoolean(context, "is_start_splash", true);
            CacheHelper.putBoolean(context, "acache.isclickpush", true);
            String tabtype_switch = intent.getStringExtra("type");
            String typeValue = intent.getStringExtra("typeValue");
            String tabindex_switch = intent.getStringExtra("value");
            String tab_switch = intent.getStringExtra("tab");
            // Extras are cached under renamed keys (type to tabtype_switch, value to
            // tabindex_switch, tab to tab_switch) before any activity starts, so the opened screen
            // can read them from CacheHelper as well as from the Intent.
            CacheHelper.putString(context, "tabtype_switch", tabtype_switch);
            CacheHelper.putString(context, "tabindex_switch", tabindex_switch);
            CacheHelper.putString(context, "tab_switch", tab_switch);
            if (isStartSplash) {
                String notify_type = intent.getStringExtra("notify_type");
                // Resets the stored background start time to 0 on this path only.
                LoginUtils.saveLong(context, "SPNewUtil.run_background_start_time", 0L);
                // GeTuiIntentService sends "1"; the "5" branch passes relogin instead of the push
                // extras, and any other value opens nothing, though the cache writes above still
                // happen.
                if ("1".equals(notify_type)) {// 通知样式产生跳转
                    Intent i = new Intent(context, MainActivity.class);
                    i.putExtra("type", tabtype_switch);
                    i.putExtra("value", tabindex_switch);
                    i.putExtra("tab", tab_switch);
                    i.putExtra("typeValue", typeValue);
                    i.setAction(Intent.ACTION_MAIN);
                    // NEW_TASK is required because a receiver's context is not an Activity.
                    i.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                    i.addCategory(Intent.CATEGORY_LAUNCHER);
                    context.startActivity(i);
                    CacheHelper.putBoolean(context, "acache.isneed_delely", false);
                } else if ("5".equals(notify_type)) {// 通知样式产生跳转
                    Intent splashPush = new Intent(context, SplashActivity.class);
                    boolean relogin = intent.getBooleanExtra("relogin", true);
                    splashPush.putExtra("relogin", relogin);
                    splashPush.setAction(Intent.ACTION_MAIN);
                    splashPush.addCategory(Intent.CATEGORY_LAUNCHER);
                    splashPush.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                    context.startActivity(splashPush);
                }
            } else {
                // This path marks acache.isneed_delely true, while the MainActivity path sets it
                // false.
                CacheHelper.putBoolean(context, "acache.isneed_delely", true);
                Intent splashPush = new Intent(context, SplashActivity.class);
                splashPush.putExtra("type", tabtype_switch);
                splashPush.putExtra("value", tabindex_switch);
                splashPush.putExtra("tab", tab_switch);
                splashPush.putExtra("typeValue", typeValue);
                splashPush.setAction(Intent.ACTION_MAIN);
                splashPush.addCategory(Intent.CATEGORY_LAUNCHER);
                splashPush.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                context.startActivity(splashPush);
            }
        }
    }
}
