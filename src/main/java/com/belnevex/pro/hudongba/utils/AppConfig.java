package com.belnevex.pro.hudongba.utils;

/**
 * 全局配置
 */
public class AppConfig {
    // 回到"我的营销"时要选中的活动列表
    public static String marketingTab = "";
}
