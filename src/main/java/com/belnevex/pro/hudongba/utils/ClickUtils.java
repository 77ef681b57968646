/*
 * Rejects calls that come within the given number of milliseconds of the last accepted call, using
 * one static timestamp shared by every caller.
 */
package com.belnevex.pro.hudongba.utils;

/**
 * 点击相关工具
 */
public class ClickUtils {
    private static long lastClickTime;

    /**
     * 判断是否重复点击
     * @param millisecond
     * 间隔毫秒数
     * @return 是否为重复点击
     */
    public static boolean isRepeatClick(long millisecond){
        // With 500: a call at 1000 is accepted, 1400 is rejected and 1600 is accepted, because
        // rejected calls leave lastClickTime unchanged.
        if (System.currentTimeMillis() - lastClickTime <= millisecond) {
            return true;
        }
        lastClickTime = System.currentTimeMillis();
        return false;
    }
}
