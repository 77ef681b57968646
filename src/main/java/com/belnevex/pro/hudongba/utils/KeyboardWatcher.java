/*
 * Reports when the soft keyboard shows or hides. On every global layout of the activity's content
 * view, it measures how much of the root view lies outside the window's visible frame. The
 * listener is called only when the computed state changes.
 */
package com.belnevex.pro.hudongba.utils;

import android.app.Activity;
import android.content.Context;
import android.graphics.Rect;
import android.os.Build;
import android.util.TypedValue;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;

/**
 * 判断虚拟键盘展示隐藏监听.
 */
public class KeyboardWatcher {

    private Context context;
    public KeyboardWatcher(Context context) {
        this.context = context;
    }

    // Constants
    //虚拟键盘高度阈值
    private static final int KEYBOARD_VISIBLE_THRESHOLD_DP = 100;
    private static final int EACH_NAV_BAR_DEFAULT_HEIGHTT_DP = 48;

    public void setVisibilityListener(final VisibilityListener listener, Activity activity) {
        // The first child of android.R.id.content is the layout set by setContentView, so this
        // must run after that call.
        final View contentView = ((ViewGroup) activity.findViewById(android.R.id.content)).getChildAt(0);

        contentView.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
            private final Rect visibleRect = new Rect();
            // magic number representing the height of the ime
            private final int thresholdDp = KEYBOARD_VISIBLE_THRESHOLD_DP +
                    (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP ? EACH_NAV_BAR_DEFAULT_HEIGHTT_DP : 0);
            // Starts false, so a first layout with the keyboard hidden sends no callback.
            private boolean lastVisible;

            @Override
            public void onGlobalLayout() {
                // On API 21 and above the threshold is 148 dp, which is 444 px at density 3.
                int thresholdPx = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, thresholdDp,
                        contentView.getResources().getDisplayMetrics());
                contentView.getWindowVisibleDisplayFrame(visibleRect);
                // Get screen height (in pixels)
                int screenHeight = contentView.getRootView().getHeight();
                // Calculate the height of hidden content (in pixels)
                int hiddenContentHeight = screenHeight - (visibleRect.bottom - visibleRect.top);
                // Example: a root height of 2400 px with a visible frame from 0 to 1300 leaves
                // 1100 px hidden. That is at least 444, so the keyboard counts as shown.
                boolean isVisible = (hiddenContentHeight >= thresholdPx);
                if (isVisible == lastVisible) {
                    return;
                }
                lastVisible = isVisible;
                listener.onVisibilityChanged(isVisible);
            }
        });
    }

    public interface VisibilityListener {
        void onVisibilityChanged(boolean visible);
    }

}
