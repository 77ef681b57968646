/*
 * Reads and writes values in the private SharedPreferences file "userInfoNew". Every accessor
 * first reopens that file into the static prefs field. The save methods use commit, which writes
 * synchronously and returns whether the write succeeded.
 */
package com.belnevex.pro.hudongba.utils;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * 登录辅助工具类
 */
public class LoginUtils {
    private static SharedPreferences prefs;

    private static void openPrefs(Context context, String preferencesName) {
        prefs = context.getSharedPreferences(preferencesName, Context.MODE_PRIVATE);
    }

    public static boolean saveBoolean(Context mContext, String key, boolean value) {
        openPrefs(mContext, "userInfoNew");
        // commit blocks the calling thread until the write completes; its boolean result is passed
        // back to the caller.
        return prefs.edit().putBoolean(key, value).commit();
    }

    public static boolean getBoolean(Context mContext, String key, boolean defValue) {
        openPrefs(mContext, "userInfoNew");
        // If the key holds a value of another type, SharedPreferences throws ClassCastException
        // instead of returning defValue.
        return prefs.getBoolean(key, defValue);
    }

    public static boolean saveInt(Context mContext, String key, int value) {
        openPrefs(mContext, "userInfoNew");
        return prefs.edit().putInt(key, value).commit();
    }

    public static boolean saveLong(Context mContext, String key, long value) {
        openPrefs(mContext, "userInfoNew");
        return prefs.edit().putLong(key, value).commit();
    }

    public static long getLong(Context mContext, String key, long defValue) {
        openPrefs(mContext, "userInfoNew");
        return prefs.getLong(key, defValue);
    }

    public static boolean saveString(Context mContext, String key, String value) {
        openPrefs(mContext, "userInfoNew");
        return prefs.edit().putString(key, value).commit();
    }

    public static String getString(Context mContext, String key, String defValue) {
        openPrefs(mContext, "userInfoNew");
        return prefs.getString(key, defValue);
    }

    /**
     * Overwrites eight login-related keys with empty strings instead of removing them, so later
     * getString calls return "" rather than their defValue.
     */
    public static void clearUserInfo(Context mContext) {
        LoginUtils.saveString(mContext, "save_private_secret", "");
        LoginUtils.saveString(mContext, "save_user_Id", "");
        LoginUtils.saveString(mContext, "save_login_sign", "");
        LoginUtils.saveString(mContext, "save_user_name", "");
        LoginUtils.saveString(mContext, "save_user_head", "");
        LoginUtils.saveString(mContext, "save_user_publish_auth_state", "");
        LoginUtils.saveString(mContext, "save_user_publish_apply_validate_state", "");
        LoginUtils.saveString(mContext, "save_user_wechat_name", "");
    }
}
