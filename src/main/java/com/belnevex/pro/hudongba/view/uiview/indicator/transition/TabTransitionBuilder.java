/*
 * Blends a tab's text color, and optionally its text size, between the unselected and selected
 * values by a fraction from 0 to 1. ScrollIndicatorView calls onTransition for every tab as pages
 * move. The setters return this so they can be chained.
 */
package com.belnevex.pro.hudongba.view.uiview.indicator.transition;

import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

/**
 * 切换tab时文字颜色和大小的渐变
 */
public class TabTransitionBuilder {

    private int selectColor = 0xff000000;
    private int unSelectColor = 0xff999999;
    /**
     * -1 means no size is set; the text size is changed only when both sizes are positive.
     */
    private float selectSize = -1;
    private float unSelectSize = -1;

    /**
     * @param selectColor   选中的文字颜色
     * @param unSelectColor 未选中的文字颜色
     */
    public TabTransitionBuilder setColor(int selectColor, int unSelectColor) {
        this.selectColor = selectColor;
        this.unSelectColor = unSelectColor;
        return this;
    }

    /**
     * @param selectSize   选中的文字大小(sp)
     * @param unSelectSize 未选中的文字大小(sp)
     */
    public TabTransitionBuilder setSize(float selectSize, float unSelectSize) {
        this.selectSize = selectSize;
        this.unSelectSize = unSelectSize;
        return this;
    }

    /**
     * @param tabView       tab的View
     * @param selectPercent 选中程度，0为未选中，1为选中
     */
    public void onTransition(View tabView, float selectPercent) {
        // Only the first TextView found depth-first is styled, so in a tab with several labels
        // only the first one changes.
        TextView textView = findTextView(tabView);
        if (textView == null) {
            return;
        }
        textView.setTextColor(blendColor(unSelectColor, selectColor, selectPercent));
        if (selectSize > 0 && unSelectSize > 0) {
            // Sizes 18 and 14 at percent 0.5 give 16. setTextSize(float) treats the value as sp.
            textView.setTextSize(unSelectSize + (selectSize - unSelectSize) * selectPercent);
        }
    }

    private static TextView findTextView(View view) {
        if (view instanceof TextView) {
            return (TextView) view;
        }
        if (view instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) view;
            for (int i = 0; i < group.getChildCount(); i++) {
                TextView textView = findTextView(group.getChildAt(i));
                if (textView != null) {
                    return textView;
                }
            }
        }
        return null;
    }

    private static int blendColor(int from, int to, float percent) {
        // Each 8-bit channel is interpolated on its own and then packed back. For example, a
        // channel going from 0x99 to 0x00 at 0.5 becomes 153 - 76.5, truncated to 76.
        int a = (int) (((from >>> 24) & 0xff) + (((to >>> 24) & 0xff) - ((from >>> 24) & 0xff)) * percent);
        int r = (int) (((from >> 16) & 0xff) + (((to >> 16) & 0xff) - ((from >> 16) & 0xff)) * percent);
        int g = (int) (((from >> 8) & 0xff) + (((to >> 8) & 0xff) - ((from >> 8) & 0xff)) * percent);
        int b = (int) ((from & 0xff) + ((to & 0xff) - (from & 0xff)) * percent);
        return (a << 24) | (r << 16) | (g << 8) | b;
    }
}
