/*
 * Works around the AppBarLayout snapping back when a fling in a nested RecyclerView reaches its
 * edge. During a non-touch (fling) nested scroll, the nested scroll is stopped once the bar is
 * fully expanded or fully collapsed, so no further dy is dispatched. Before each fling, one shared
 * ScrollListener is attached to the view tagged "recyclerView" inside the scroll target. When that
 * list goes idle at its top, the listener expands the bar and detaches itself.
 */
package com.belnevex.pro.hudongba.utils;

import android.content.Context;
import android.support.design.widget.AppBarLayout;
import android.support.design.widget.CoordinatorLayout;
import android.support.v4.view.ViewCompat;
import android.support.v7.widget.RecyclerView;
import android.util.AttributeSet;
import android.view.View;

/**
 * description：解决AppBarLayout顶部嵌套recyclerView拖动快速回弹bug
 */

public class AppBarLayoutBehavior extends AppBarLayout.Behavior {

	/**
	 * Captured on the first layout pass only, because onLayoutChild skips the assignment once
	 * headerLayout is set.
	 */
	float bottomOffset;
	private AppBarLayout headerLayout;
	/**
	 * A single instance is reused for every fling, so its fields always hold the bar and target of
	 * the latest fling.
	 */
	ScrollListener scrollListener = new ScrollListener();

	public AppBarLayoutBehavior(Context context, AttributeSet attrs) {
		super(context, attrs);
	}
	/**
	 * 对RecyclerView进行滑动状态监听，当RecyclerView停止滚动且已经滚动到顶部时，
	 * 展开AppBarLayout，并移除此监听
	 */
	public class ScrollListener extends RecyclerView.OnScrollListener{
		AppBarLayout appBarLayout;
		View targetView;

		@Override
		public void onScrollStateChanged(RecyclerView recyclerView, int newState) {
			super.onScrollStateChanged(recyclerView, newState);
			if (newState == RecyclerView.SCROLL_STATE_IDLE && appBarLayout != null && targetView != null) {
				//根据tag找到RecyclerView
				RecyclerView recyclerView1 = (RecyclerView) targetView.findViewWithTag("recyclerView");
				// The tag is searched for in targetView and its subtree, not in the recyclerView
				// passed to this callback.
				if (recyclerView1 != null) {
					if (!recyclerView1.canScrollVertically(-1)) {
						appBarLayout.setExpanded(true);
					}
					// Detached on the first idle state whether or not the bar was expanded, so
					// each fling gets at most one check.
					recyclerView1.removeOnScrollListener(this);
				}
			}
		}

		@Override
		public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
			super.onScrolled(recyclerView, dx, dy);
		}
	}

	@Override
	public void onNestedScroll(CoordinatorLayout coordinatorLayout, AppBarLayout abl, View target,
							   int dxConsumed, int dyConsumed,
							   int dxUnconsumed, int dyUnconsumed, int type) {
		super.onNestedScroll(coordinatorLayout, abl, target, dxConsumed, dyConsumed, dxUnconsumed,
				dyUnconsumed, type);
		stopNestedScrollAtEdge(dyUnconsumed, abl, target, type);
	}

	private void stopNestedScrollAtEdge(int dyUnconsumed, AppBarLayout abl, View target, int type) {
		if (type == ViewCompat.TYPE_NON_TOUCH) {
			final int currentOffset = getTopAndBottomOffset();

			// The offset runs from 0 (fully expanded) down to -getTotalScrollRange(). With a range
			// of 300, an offset of -300 plus positive unconsumed dy stops the fling, and so does
			// offset 0 with negative dy.
			if (dyUnconsumed < 0 && currentOffset == 0 ||//向上滑时，AppBarLayout完全展开
					dyUnconsumed > 0 && currentOffset == -abl.getTotalScrollRange()) {//向下滑时，AppBarLayout完全收缩
				ViewCompat.stopNestedScroll(target, ViewCompat.TYPE_NON_TOUCH);
				//一旦达到顶部或底部，终止嵌套滚动，从而阻止CoordinatorLayout分发新的dy值给RecyclerView
			}
		}
	}

	@Override
	public boolean onLayoutChild(CoordinatorLayout parent, AppBarLayout abl, int layoutDirection) {
		boolean layoutChild = super.onLayoutChild(parent, abl, layoutDirection);
		if (headerLayout == null) {
			headerLayout = abl;
			bottomOffset = (float) abl.getBottom();
		}
		return layoutChild;
	}

	@Override
	public boolean onStartNestedScroll(CoordinatorLayout parent, AppBarLayout child, View
			directTargetChild, View target, int nestedScrollAxes, int type) {
		// Super is not consulted, so every vertical nested scroll is accepted, even when the bar
		// has nothing to scroll.
		return (nestedScrollAxes & ViewCompat.SCROLL_AXIS_VERTICAL) != 0;
	}

	@Override
	public boolean onNestedPreFling(CoordinatorLayout coordinatorLayout, AppBarLayout child, View
			target, float velocityX, float velocityY) {
		return handleNestedPreFling(coordinatorLayout, child, target, velocityX, velocityY);
	}

	/**
	 * 快速滑动时，给tag为recyclerView的RecyclerView注册滚动监听，之后交给默认的fling处理
	 */
	public boolean handleNestedPreFling(CoordinatorLayout coordinatorLayout, AppBarLayout abl,
            View target, float velocityX, float velocityY) {
		RecyclerView recyclerView = (RecyclerView) target.findViewWithTag("recyclerView");
		if (recyclerView != null) {
			// Removing before adding keeps the shared listener from being registered twice on the
			// same list across repeated flings.
			recyclerView.removeOnScrollListener(scrollListener);
			recyclerView.addOnScrollListener(scrollListener);
			scrollListener.appBarLayout = abl;
			scrollListener.targetView = target;
		}
		return super.onNestedPreFling(coordinatorLayout, abl, target, velocityX, velocityY);
	}

}
