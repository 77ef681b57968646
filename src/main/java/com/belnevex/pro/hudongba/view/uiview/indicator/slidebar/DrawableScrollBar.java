/*
 * Draws an underline drawable under the tab row and slides its center between two tabs while a
 * page is dragged. IndicatorTabBar calls draw from dispatchDraw with the current position and
 * offset, and the bar reads the tab positions from that same tab bar on every call.
 */
package com.belnevex.pro.hudongba.view.uiview.indicator.slidebar;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.drawable.Drawable;
import android.view.View;

import com.belnevex.pro.hudongba.view.uiview.indicator.IndicatorTabBar;

/**
 * 用图片画的tab下划线，随翻页在tab之间滑动
 */
public class DrawableScrollBar {

    private final IndicatorTabBar tabBar;
    private final Drawable drawable;
    private final int bottomMargin;

    /**
     * @param bottomMargin 下划线到底部的距离(px)
     */
    public DrawableScrollBar(Context context, IndicatorTabBar tabBar, Drawable drawable, int bottomMargin) {
        this.tabBar = tabBar;
        this.drawable = drawable;
        this.bottomMargin = bottomMargin;
    }

    /**
     * 画在position与position+1两个tab之间，offset为翻页进度
     */
    public void draw(Canvas canvas, int position, float offset) {
        View tab = tabBar.getTabView(position);
        if (tab == null || drawable == null) {
            return;
        }
        float center = tab.getLeft() + tab.getWidth() / 2f;
        View next = tabBar.getTabView(position + 1);
        if (next != null && offset > 0) {
            // Interpolates linearly between the two tab centers: centers 50 and 150 with offset
            // 0.25 give 75.
            center += (next.getLeft() + next.getWidth() / 2f - center) * offset;
        }
        // Width is the drawable's own width capped at the tab width, or half the tab when the
        // drawable reports no width. Height is capped at a quarter of the bar height, or is half
        // of bottomMargin when the drawable reports no height.
        int width = drawable.getIntrinsicWidth() > 0 ? Math.min(drawable.getIntrinsicWidth(), tab.getWidth()) : tab.getWidth() / 2;
        int height = drawable.getIntrinsicHeight() > 0 ? Math.min(drawable.getIntrinsicHeight(), tabBar.getHeight() / 4) : bottomMargin / 2;
        int bottom = tabBar.getHeight() - bottomMargin;
        drawable.setBounds((int) (center - width / 2f), bottom - height, (int) (center + width / 2f), bottom);
        drawable.draw(canvas);
    }
}
