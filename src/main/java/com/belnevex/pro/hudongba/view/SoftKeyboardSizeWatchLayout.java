/*
 * Detects the soft keyboard appearing and disappearing by checking, after each global layout, how
 * much of the window's visible frame is covered, and notifies registered listeners on changes. The
 * first frame bottom seen is taken as the full height, and later differences from it are the
 * keyboard height. The context given to the constructor must be an Activity, because the window is
 * reached through it.
 */
package com.belnevex.pro.hudongba.view;

import android.app.Activity;
import android.content.Context;
import android.graphics.Rect;
import android.util.AttributeSet;
import android.widget.RelativeLayout;

import java.util.ArrayList;
import java.util.List;

public class SoftKeyboardSizeWatchLayout extends RelativeLayout {

    public SoftKeyboardSizeWatchLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        this.context=context;
        getViewTreeObserver().addOnGlobalLayoutListener(() -> {
            updateKeyboardState();
        });
    }

    // 动态获取键盘状态(弹起or收起）
    private void updateKeyboardState() {
        Rect r = new Rect();
        ((Activity) context).getWindow().getDecorView().getWindowVisibleDisplayFrame(r);
        if (fullHeight == 0) {
            fullHeight = r.bottom;
        }
        // Example: a full height of 1920 and a visible bottom of 1100 give 820, so listeners get
        // onKeyboardShown(820); a return to 1920 gives 0 and onKeyboardHidden.
        keyboardHeight = fullHeight - r.bottom;
        // 首次回调只记录高度，不通知监听
        if (previousHeight == -1) {
            previousHeight = keyboardHeight;
            return;
        }
        // Listeners fire only when the height changes, so repeated layouts with the keyboard up do
        // not repeat the call.
        if (keyboardHeight != previousHeight) {
            if (keyboardHeight > 0) {
                keyboardShown = true;
                if (listeners != null) {
                    for (KeyboardListener l : listeners) {
                        l.onKeyboardShown(keyboardHeight);
                    }
                }
            } else {
                keyboardShown = false;
                if (listeners != null) {
                    for (KeyboardListener l : listeners) {
                        l.onKeyboardHidden();
                    }
                }
            }
        }
        previousHeight = keyboardHeight;
    }

    private List<KeyboardListener> listeners;
    private boolean keyboardShown = false;
    /**
     * Zero until the first layout; the first visible bottom seen is then kept as the keyboard-free
     * height.
     */
    private int fullHeight = 0;
    private int previousHeight = -1;
    private int keyboardHeight = -1;
    private Context context;

    public boolean isKeyboardShown() {
        return keyboardShown;
    }

    public static interface KeyboardListener {
        public void onKeyboardShown(int keyboardHeight); // 显示
        public void onKeyboardHidden(); // 隐藏
    }

    /**
     * Listeners are kept in registration order and never removed; adding the same one twice makes
     * it get each call twice.
     */
    public void addKeyboardListener(KeyboardListener listener) {
        if (listeners == null) {
            listeners = new ArrayList<KeyboardListener>();
        }
        listeners.add(listener);
    }

}
