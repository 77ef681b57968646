/*
 * Static helpers that prepare the activity window for a custom status bar color, tint the bar from
 * a color resource and switch its text to dark, each gated on the Android version that has the
 * feature. setStatusBarColor only shows once initStatusBar has cleared the translucent flag and
 * set FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS. getStatusBarMode's result is meant to be passed to
 * setStatusBarMode.
 */
package com.belnevex.pro.hudongba.utils;

import android.app.Activity;
import android.os.Build;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;

/**
 * 状态栏颜色及文字颜色设置
 */
public class StatusBarUtils {

    /**
     * @return 0 不支持设置深色状态栏文字；1 支持（Android 6.0及以上）
     */
    public static int getStatusBarMode(Activity activity) {
        // SYSTEM_UI_FLAG_LIGHT_STATUS_BAR exists from API 23 (M), so this returns 1 there and 0 on
        // older devices.
        return Build.VERSION.SDK_INT >= Build.VERSION_CODES.M ? 1 : 0;
    }

    public static void initStatusBar(Activity activity) {
        Window window = activity.getWindow();
        // A translucent status bar would ignore the window's status bar color, and the window must
        // draw system bar backgrounds for setStatusBarColor to apply.
        window.clearFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
        window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
    }

    /**
     * 状态栏文字改为深色
     */
    public static void setStatusBarMode(Activity activity, int mode) {
        if (mode == 1) {
            View decorView = activity.getWindow().getDecorView();
            // OR keeps every UI visibility flag already set and only adds the light-status-bar
            // bit; any mode other than 1 changes nothing.
            decorView.setSystemUiVisibility(decorView.getSystemUiVisibility() | View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR);
        }
    }

    /**
     * @param colorId 颜色资源id
     */
    public static void setStatusBarColor(Activity activity, int colorId) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            // colorId is a resource id, so it is resolved to a color first;
            // Window.setStatusBarColor exists from API 21.
            activity.getWindow().setStatusBarColor(activity.getResources().getColor(colorId));
        }
    }
}
