/*
 * Clickable span that forwards taps to an optional OnClickListener and draws in the paint's link
 * colour without an underline.
 */
package com.belnevex.pro.hudongba.view.uiview;

import android.support.annotation.NonNull;
import android.text.TextPaint;
import android.text.style.ClickableSpan;
import android.view.View;

/**
 * 文字中可点击的一段，点击交给OnClickListener，不带下划线
 */
public class ClickSpan extends ClickableSpan {

    private final View.OnClickListener listener;

    public ClickSpan(View.OnClickListener listener) {
        this.listener = listener;
    }

    @Override
    public void onClick(@NonNull View widget) {
        if (listener != null) {
            listener.onClick(widget);
        }
    }

    @Override
    public void updateDrawState(@NonNull TextPaint ds) {
        // Only colour and underline change, so the size and style of the surrounding text are
        // kept.
        ds.setColor(ds.linkColor);
        ds.setUnderlineText(false);
    }
}
