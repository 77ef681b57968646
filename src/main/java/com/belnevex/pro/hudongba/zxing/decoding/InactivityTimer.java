/*
 * Finishes the given activity after five minutes without a call to onActivity: the constructor
 * starts a main-looper countdown, each onActivity restarts it and shutdown cancels it.
 */
package com.belnevex.pro.hudongba.zxing.decoding;

import android.app.Activity;
import android.os.Handler;
import android.os.Looper;

/**
 * 扫码界面无操作计时：5分钟内没有扫码结果就关闭界面，以免相机一直开着。
 */
public final class InactivityTimer {

    private static final long INACTIVITY_DELAY_MS = 5 * 60 * 1000L;

    private final Handler handler = new Handler(Looper.getMainLooper());
    private final Runnable finisher;

    public InactivityTimer(final Activity activity) {
        finisher = new Runnable() {
            @Override
            public void run() {
                activity.finish();
            }
        };
        onActivity();
    }

    /**
     * 有扫码结果时重新计时
     */
    public void onActivity() {
        // Removing first leaves a single pending finish, so each call moves the deadline to 300000
        // ms from now instead of stacking another one.
        handler.removeCallbacks(finisher);
        handler.postDelayed(finisher, INACTIVITY_DELAY_MS);
    }

    public void shutdown() {
        handler.removeCallbacks(finisher);
    }
}
