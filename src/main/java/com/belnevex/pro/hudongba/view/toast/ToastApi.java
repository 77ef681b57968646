/*
 * A fluent toast contract: the setters return a ToastApi for chaining, and show or cancel ends the
 * chain.
 */
package com.belnevex.pro.hudongba.view.toast;

public interface ToastApi {
    ToastApi setGravity(int gravity, int xOffset, int yOffset);
    ToastApi setDuration(long duration);
    ToastApi setText(String message);
    void show();
    void cancel();
}
