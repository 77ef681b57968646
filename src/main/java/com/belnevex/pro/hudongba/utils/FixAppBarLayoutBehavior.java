/*
 * Adjusts AppBarLayout's default behavior for flings that come from a nested scrolling child. A
 * non-touch nested scroll is stopped when the bar is fully expanded, or when dy would push the bar
 * past either edge, so the fling cannot carry on into the bar. A touch-down also aborts the
 * behavior's own running scroller, which is read by reflection, so a new touch halts a bar that is
 * still animating.
 */
package com.belnevex.pro.hudongba.utils;

import android.content.Context;
import android.support.design.widget.AppBarLayout;
import android.support.design.widget.CoordinatorLayout;
import android.support.v4.view.ViewCompat;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.widget.OverScroller;

import java.lang.reflect.Field;

public class FixAppBarLayoutBehavior extends AppBarLayout.Behavior {
	public FixAppBarLayoutBehavior() {
		super();
	}

	public FixAppBarLayoutBehavior(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	@Override
	public void onNestedScroll(CoordinatorLayout coordinatorLayout, AppBarLayout abl, View target, int dxConsumed, int dyConsumed, int dxUnconsumed, int dyUnconsumed, int type) {
		super.onNestedScroll(coordinatorLayout, abl, target, dxConsumed, dyConsumed, dxUnconsumed, dyUnconsumed, type);
		stopNestedScrollAtEdge(dyUnconsumed, abl, target, type);
	}

	@Override
	public void onNestedPreScroll(CoordinatorLayout coordinatorLayout, AppBarLayout child, View target, int dx, int dy, int[] consumed, int type) {
		//如果此时child的topAndBottomOffset==0,说明滑动到顶部了。
		if (type == ViewCompat.TYPE_NON_TOUCH && getTopAndBottomOffset() == 0) {
			// The stop is requested before super handles this dy, and super still runs afterwards.
			ViewCompat.stopNestedScroll(target, type);
		}
		super.onNestedPreScroll(coordinatorLayout, child, target, dx, dy, consumed, type);
		// Here the raw pre-scroll dy is checked, not an unconsumed remainder.
		stopNestedScrollAtEdge(dy, child, target, type);
	}

	private void stopNestedScrollAtEdge(int dy, AppBarLayout abl, View target, int type) {
		if (type == ViewCompat.TYPE_NON_TOUCH) {
			final int currentOffset = getTopAndBottomOffset();

			if (dy < 0 && currentOffset == 0 ||//向上滑时，AppBarLayout完全展开
					dy > 0 && currentOffset == -abl.getTotalScrollRange()) {//向下滑时，AppBarLayout完全收缩
				ViewCompat.stopNestedScroll(target, ViewCompat.TYPE_NON_TOUCH);
				//一旦达到顶部或底部，终止嵌套滚动，从而阻止CoordinatorLayout分发新的dy值给RecyclerView
			}
		}
	}

	@Override
	public boolean onInterceptTouchEvent(CoordinatorLayout parent, AppBarLayout child, MotionEvent ev) {
		return handleInterceptTouch(parent, child, ev);
	}

	public boolean handleInterceptTouch(CoordinatorLayout parent, AppBarLayout abl, MotionEvent ev) {
		//取出私有变量mScroller，并让它停止滚动。
		//这样如果AppBarLayout正在被滑动，再次接触时滑动会立刻停止
		if (ev.getAction() == MotionEvent.ACTION_DOWN) {
			// If the field lookup fails, null comes back and the instanceof check skips the abort.
			Object mScroller = getSuperPrivateField(this, "mScroller");
			if (mScroller instanceof OverScroller) {
				OverScroller overScroller = (OverScroller) mScroller;
				overScroller.abortAnimation();
			}
		}
		return super.onInterceptTouchEvent(parent, abl, ev);
	}

	/**
	 * 获取父类的父类的私有变量
	 */
	private Object getSuperPrivateField(Object object, String fieldName) {
		Object result = null;
		try {
			// The lookup starts at the runtime class and climbs exactly two levels, so it depends
			// on where the declaring class of mScroller sits relative to that class.
			Field field = object.getClass().getSuperclass().getSuperclass().getDeclaredField(fieldName);
			field.setAccessible(true);
			result = field.get(object);
		} catch (Exception e) {
			e.printStackTrace();
		}
		return result;
	}
}
