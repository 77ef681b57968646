/*
 * Wraps a platform Toast behind ToastApi. make builds one with the message, the duration and
 * bottom gravity raised by 30 dp, ready to show.
 */
package com.belnevex.pro.hudongba.view.toast;

import android.content.Context;
import android.view.Gravity;
import android.widget.Toast;

import com.belnevex.pro.hudongba.utils.CommonUtils;

public class SystemToast implements ToastApi {

    private Toast toast;
    private Context context;

    public static ToastApi make(Context context, String message, long duration) {
        return new SystemToast(context)
                .setText(message)
                .setDuration(duration)
                .setGravity(Gravity.BOTTOM, 0, CommonUtils.dpToPx(context, 30.0));
    }

    public SystemToast(Context context) {
        this.context = context;
        // The toast is created once, with empty text, and the setters modify it in place.
        toast = Toast.makeText(context, "", Toast.LENGTH_SHORT);
    }

    @Override
    public ToastApi setGravity(int gravity, int xOffset, int yOffset) {
        toast.setGravity(gravity, xOffset, yOffset);
        // Returns this so calls can be chained, as make does.
        return SystemToast.this;
    }

    @Override
    public ToastApi setDuration(long duration) {
        // Narrowed to int. Toast expects LENGTH_SHORT (0) or LENGTH_LONG (1).
        toast.setDuration((int)duration);
        return SystemToast.this;
    }

    @Override
    public ToastApi setText(String message) {
        toast.setText(message);
        return SystemToast.this;
    }

    @Override
    public void show() {
        if (toast != null)
            toast.show();
    }

    @Override
    public void cancel() {
        if (toast != null)
            toast.cancel();
    }
}
