/*
 * ViewPager whose swipe paging can be switched off. When it is off, the pager neither intercepts
 * nor handles touches, so child views get the gestures and pages change only through
 * setCurrentItem.
 */
package com.belnevex.pro.hudongba.view.uiview.viewpager;

import android.content.Context;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.view.MotionEvent;

/**
 * 可关闭左右滑动翻页的ViewPager，关闭后手势交给页面内部处理，只能通过代码切换页面
 */
public class ConflictViewPager extends ViewPager {

    private boolean scrollEnabled = true;

    public ConflictViewPager(Context context) {
        super(context);
    }

    public ConflictViewPager(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setScrollEnabled(boolean scrollEnabled) {
        this.scrollEnabled = scrollEnabled;
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        // Returns before ViewPager sees the event, so ViewPager's own drag handling never runs
        // while swiping is disabled.
        return scrollEnabled && super.onInterceptTouchEvent(ev);
    }

    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        return scrollEnabled && super.onTouchEvent(ev);
    }
}
