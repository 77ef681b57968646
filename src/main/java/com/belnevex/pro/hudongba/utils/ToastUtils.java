/*
 * Forwards toast requests to CommonUtils.showToast, using Toast.LENGTH_SHORT when the caller gives
 * no duration.
 */
package com.belnevex.pro.hudongba.utils;

import android.content.Context;
import android.widget.Toast;

/**
 * Toast工具
 */
public class ToastUtils {

    public static void showToast(Context context, String message) {
        CommonUtils.showToast(context, message, Toast.LENGTH_SHORT);
    }

    public static void showToast(Context context, String message, int duration) {
        CommonUtils.showToast(context, message, duration);
    }
}
