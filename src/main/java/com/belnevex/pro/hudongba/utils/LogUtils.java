/*
 * Static helpers that turn any object into text with String.valueOf and write it to Logcat at
 * debug or info level.
 */
package com.belnevex.pro.hudongba.utils;

import android.util.Log;

/**
 * 日志工具
 */
public class LogUtils {

    public static void log(String tag, Object msg) {
        Log.d(tag, String.valueOf(msg));
    }

    public static void i(String tag, Object msg) {
        Log.i(tag, String.valueOf(msg));
    }
}
