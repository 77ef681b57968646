/*
 * Stores unread counts, received as strings, into CacheHelper integer entries under fixed keys. It
 * also asks the me tab and me page to refresh their red dots by broadcast.
 */
package com.belnevex.pro.hudongba.utils;

import android.content.Context;
import android.content.Intent;

import com.belnevex.pro.hudongba.app.MainApplication;

/**
 * 小红点逻辑处理
 */
public class RedDotUtils {

    /**
     * 设置活动管家消息未读数
     */
    public static void setPartyManagerCount(String count) {
        // Null or empty text is stored as 0. Other non-numeric text makes Integer.valueOf throw
        // NumberFormatException, and nothing is stored; the same holds for each setter below.
        if (CommonUtils.isNullOrEmpty(count)) {
            count = "0";
        }
        CacheHelper.putInt(MainApplication.appContext, "RedDotUtils.party_manager_count", Integer.valueOf(count));
    }

    /**
     * 设置粉丝关注未读数
     */
    public static void setMyFansCount(String count) {
        if (CommonUtils.isNullOrEmpty(count)) {
            count = "0";
        }
        CacheHelper.putInt(MainApplication.appContext, "RedDotUtils.my_fans_count", Integer.valueOf(count));
    }

    /**
     * 设置我的通知未读数
     */
    public static void setMyNoticeCount(String count) {
        if (CommonUtils.isNullOrEmpty(count)) {
            count = "0";
        }
        CacheHelper.putInt(MainApplication.appContext, "RedDotUtils.my_notice_count", Integer.valueOf(count));
    }

    /**
     * 文章新回复和@数
     */
    public static void setArticleVoteCount(String count) {
        if (CommonUtils.isNullOrEmpty(count)) {
            count = "0";
        }
        CacheHelper.putInt(MainApplication.appContext, "RedDotUtils.article_vote_count", Integer.valueOf(count));
    }

    /**
     * 发送我的页面小红点广播
     */
    public static void sendMeTabDotBroadcast(Context ctx) {
        // The intents carry no extras, so receivers get no count from them.
        ctx.sendBroadcast(new Intent("com.belnevex.pro.hudongba.update.me.tab.dot"));
        ctx.sendBroadcast(new Intent("com.belnevex.pro.hudongba.update.me.page.dot"));
    }
}
