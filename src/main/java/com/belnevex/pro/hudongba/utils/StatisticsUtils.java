/*
 * Records a named analytics event with MobclickAgent, always against the application context.
 */
package com.belnevex.pro.hudongba.utils;

import com.belnevex.pro.hudongba.app.MainApplication;
import com.umeng.analytics.MobclickAgent;

/**
 * 统计事件工具类
 */
public class StatisticsUtils {

    public static void trackEvent(String event) {
        MobclickAgent.onEvent(MainApplication.appContext, event);
    }
}
