/*
 * Lays out the tab views in one horizontal row and draws a DrawableScrollBar over them after the
 * children are drawn. The owning ScrollIndicatorView passes in the page position and scroll
 * offset, and each change asks for a redraw.
 */
package com.belnevex.pro.hudongba.view.uiview.indicator;

import android.content.Context;
import android.graphics.Canvas;
import android.view.View;
import android.widget.LinearLayout;

import com.belnevex.pro.hudongba.view.uiview.indicator.slidebar.DrawableScrollBar;

/**
 * 一排tab，并在选中的tab下面画滑动条
 */
public class IndicatorTabBar extends LinearLayout {

    private DrawableScrollBar scrollBar;
    private int scrollPosition;
    private float scrollOffset;

    public IndicatorTabBar(Context context) {
        super(context);
        setOrientation(HORIZONTAL);
        setWillNotDraw(false);
    }

    /**
     * 第index个tab的View，没有时为null
     */
    public View getTabView(int index) {
        return index >= 0 && index < getChildCount() ? getChildAt(index) : null;
    }

    void setScrollBar(DrawableScrollBar scrollBar) {
        this.scrollBar = scrollBar;
        invalidate();
    }

    void setScrollPosition(int position, float offset) {
        // Offset is the fraction of the way from the tab at position toward the next tab.
        scrollPosition = position;
        scrollOffset = offset;
        invalidate();
    }

    @Override
    protected void dispatchDraw(Canvas canvas) {
        // The children are drawn first, so the bar lands on top of the tabs.
        super.dispatchDraw(canvas);
        if (scrollBar != null) {
            scrollBar.draw(canvas, scrollPosition, scrollOffset);
        }
    }
}
