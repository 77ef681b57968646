/*
 * Single-method callback that passes the clicked View to the handler.
 */
package com.belnevex.pro.hudongba.view;

import android.view.View;

/**
 * 弹窗按钮点击回调
 */
public interface ClickCallback {

    void onClick(View v);
}
