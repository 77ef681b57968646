/*
 * Picks a toast implementation and forwards every ToastApi call to it. The first construction asks
 * DialogUtil whether notifications are enabled and caches the answer. From then on, toasts use
 * WindowToast when notifications are disabled and SystemToast otherwise.
 */
package com.belnevex.pro.hudongba.view.toast;

import android.app.Activity;
import android.content.Context;

import com.belnevex.pro.hudongba.utils.DialogUtil;

/**
 * 兼容Toast
 */
public class ToastFactory implements ToastApi {

    private ToastApi delegate;
    /**
     * -1 means not yet checked, 1 means window toast, 0 means system toast. It is static, so the
     * check runs once per process.
     */
    private static int useCustomToast = -1;

    public static ToastApi make(Context context, String message, int duration) {
        return new ToastFactory(context, message, duration);
    }

    ToastFactory(Context context, String message, int duration) {
        if (context instanceof Activity && DialogUtil.isContextInvalid(context)) return;
        if (useCustomToast == -1) {
            useCustomToast = !DialogUtil.isNotificationEnabled() ? 1 : 0;
        }
        if (useCustomToast == 1) {
            delegate = WindowToast.make(context, message, duration);
        } else {
            delegate = SystemToast.make(context, message, duration);
        }
    }

    @Override
    public ToastApi setGravity(int gravity, int xOffset, int yOffset) {
        // Returns the delegate's own object, so any further chained calls go straight to the
        // delegate.
        return delegate.setGravity(gravity, xOffset, yOffset);
    }

    @Override
    public ToastApi setDuration(long duration) {
        return delegate.setDuration(duration);
    }

    @Override
    public ToastApi setText(String message) {
        return delegate.setText(message);
    }

    @Override
    public void show() {
        delegate.show();
    }

    @Override
    public void cancel() {
        delegate.cancel();
    }
}
