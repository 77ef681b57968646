/*
 * Callback that WheelView invokes with the previous and the new selected index.
 */
package com.belnevex.pro.hudongba.view.wheelview;

/**
 * WheelView当前条目变化的回调
 */
public interface OnWheelChangedListener {

    void onChanged(WheelView wheel, int oldValue, int newValue);
}
