/*
 * Thin wrappers that build an explicit Intent for a target Activity class, optionally attach a
 * Bundle's extras, and start it from the given context.
 */
package com.belnevex.pro.hudongba.utils;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

/**
 * 跳转工具.
 */
public class IntentUtils {

    /**
     * 跳转
     */
    public static void startActivity(Context from, Class<?> to) {
        from.startActivity(new Intent(from, to));
    }

    /**
     * 跳转页面
     */
    public static void startActivityWithBundle(Context from, Class<?> to, Bundle bundle) {
        Intent intent = new Intent(from, to);
        intent.putExtras(bundle);
        from.startActivity(intent);
    }

    /**
     * 跳转带返回值
     */
    public static void startActivityForResult(Activity from, Class<?> to, Bundle bundle, int requestCode) {
        Intent intent = new Intent(from, to);
        intent.putExtras(bundle);
        // requestCode comes back in from's onActivityResult to identify this launch.
        from.startActivityForResult(intent, requestCode);
    }
}
