/*
 * CustomListView only holds HorizontalListView, an AdapterView that creates a view for every
 * adapter item at once, lays them side by side and scrolls them horizontally. A data change only
 * marks the list dirty; the next onMeasure rebuilds all children and sums their widths into
 * contentWidth, and onLayout places them left to right. Drags, flings and taps go through one
 * GestureDetector, with every scroll position clamped between 0 and contentWidth minus the view
 * width. A horizontal drag stops the parent chain and an optional ViewPager from taking over the
 * touch stream.
 */
package com.belnevex.pro.hudongba.view;

import android.content.Context;
import android.database.DataSetObserver;
import android.graphics.Rect;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListAdapter;
import android.widget.Scroller;

/**
 * 自定义列表控件
 */
public class CustomListView {

    /**
     * 横向滚动的列表（分类、标签），条目少，全部一次排好
     */
    public static class HorizontalListView extends AdapterView<ListAdapter> {

        private ListAdapter adapter;
        private ViewPager viewPager;
        /**
         * Starts true so the first measure builds the children.
         */
        private boolean dataChanged = true;
        /**
         * Sum of all child widths plus horizontal padding; drives the maximum scroll.
         */
        private int contentWidth;
        /**
         * Set on ACTION_DOWN and used to measure how far a drag has moved.
         */
        private float downX;
        private float downY;
        private final int touchSlop;
        private final Scroller scroller;
        private final GestureDetector gestureDetector;
        /**
         * Reused for each hit test so taps allocate nothing.
         */
        private final Rect hitRect = new Rect();

        private final DataSetObserver dataObserver = new DataSetObserver() {
            @Override
            public void onChanged() {
                // Rebuilding waits for onMeasure, which requestLayout triggers.
                dataChanged = true;
                requestLayout();
                invalidate();
            }

            @Override
            public void onInvalidated() {
                // Invalidated data is handled the same as changed data.
                onChanged();
            }
        };

        public HorizontalListView(Context context) {
            this(context, null);
        }

        public HorizontalListView(Context context, AttributeSet attrs) {
            super(context, attrs);
            touchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
            scroller = new Scroller(context);
            gestureDetector = new GestureDetector(context, new GestureDetector.SimpleOnGestureListener() {
                @Override
                public boolean onDown(MotionEvent e) {
                    // A touch stops any running fling.
                    scroller.forceFinished(true);
                    return true;
                }

                @Override
                public boolean onScroll(MotionEvent e1, MotionEvent e2, float distanceX, float distanceY) {
                    // distanceX is positive when the finger moves left, which scrolls further
                    // right; scrollToX clamps the result.
                    scrollToX(getScrollX() + (int) distanceX);
                    return true;
                }

                @Override
                public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX, float velocityY) {
                    // The velocity is negated because a finger moving right must scroll toward 0;
                    // the fling is bounded to 0..getMaxScrollX().
                    scroller.fling(getScrollX(), 0, (int) -velocityX, 0, 0, getMaxScrollX(), 0, 0);
                    postInvalidateOnAnimation();
                    return true;
                }

                @Override
                public boolean onSingleTapUp(MotionEvent e) {
                    // Children are laid out in content coordinates, so the scroll offset is added;
                    // e.g. a tap at x 100 with scrollX 300 hits content x 400.
                    int x = (int) e.getX() + getScrollX();
                    int y = (int) e.getY();
                    for (int i = 0; i < getChildCount(); i++) {
                        View child = getChildAt(i);
                        child.getHitRect(hitRect);
                        if (hitRect.contains(x, y)) {
                            // The child index serves as the adapter position, since
                            // rebuildChildren adds exactly one child per item in order.
                            performItemClick(child, i, adapter.getItemId(i));
                            return true;
                        }
                    }
                    return false;
                }
            });
        }

        /**
         * 横向拖动列表时不让这个ViewPager翻页
         */
        public void setViewPager(ViewPager viewPager) {
            // Stored only; disallowParentIntercept uses it.
            this.viewPager = viewPager;
        }

        @Override
        public ListAdapter getAdapter() {
            return adapter;
        }

        @Override
        public void setAdapter(ListAdapter adapter) {
            if (this.adapter != null) {
                // Unregistering keeps changes in the old adapter from rebuilding this list.
                this.adapter.unregisterDataSetObserver(dataObserver);
            }
            this.adapter = adapter;
            if (adapter != null) {
                adapter.registerDataSetObserver(dataObserver);
            }
            dataChanged = true;
            // New data starts scrolled to the beginning.
            scrollTo(0, 0);
            requestLayout();
        }

        @Override
        public View getSelectedView() {
            // The list has no selection, so there is no selected view.
            return null;
        }

        @Override
        public void setSelection(int position) {
            // position is taken as the child index; an out-of-range value gives null and nothing
            // happens, otherwise the child's left edge is scrolled to the view's left, clamped.
            View child = getChildAt(position);
            if (child != null) {
                scrollToX(child.getLeft());
            }
        }

        private void rebuildChildren() {
            // The InLayout variant avoids another layout request while measuring; every item view
            // is created anew, as no convertView is passed.
            removeAllViewsInLayout();
            if (adapter == null) {
                return;
            }
            for (int i = 0; i < adapter.getCount(); i++) {
                View child = adapter.getView(i, null, this);
                ViewGroup.LayoutParams lp = child.getLayoutParams();
                if (lp == null) {
                    // Item views without layout params are measured as wrap-content.
                    lp = new ViewGroup.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
                }
                // Passing true prevents this addition from requesting a new layout.
                addViewInLayout(child, -1, lp, true);
            }
        }

        @Override
        protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
            if (dataChanged) {
                dataChanged = false;
                rebuildChildren();
            }
            int heightMode = MeasureSpec.getMode(heightMeasureSpec);
            // An exact height gives children that height minus padding; otherwise children choose
            // their own height.
            int childHeightSpec = heightMode == MeasureSpec.EXACTLY
                    ? MeasureSpec.makeMeasureSpec(MeasureSpec.getSize(heightMeasureSpec) - getPaddingTop() - getPaddingBottom(), MeasureSpec.EXACTLY)
                    : MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED);
            int maxHeight = 0;
            contentWidth = getPaddingLeft() + getPaddingRight();
            for (int i = 0; i < getChildCount(); i++) {
                View child = getChildAt(i);
                ViewGroup.LayoutParams lp = child.getLayoutParams();
                // Only a positive fixed width is forced; WRAP_CONTENT and MATCH_PARENT are both
                // measured unconstrained.
                int childWidthSpec = lp.width > 0
                        ? MeasureSpec.makeMeasureSpec(lp.width, MeasureSpec.EXACTLY)
                        : MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED);
                child.measure(childWidthSpec, childHeightSpec);
                contentWidth += child.getMeasuredWidth();
                maxHeight = Math.max(maxHeight, child.getMeasuredHeight());
            }
            int height = heightMode == MeasureSpec.EXACTLY ? MeasureSpec.getSize(heightMeasureSpec)
                    : resolveSize(maxHeight + getPaddingTop() + getPaddingBottom(), heightMeasureSpec);
            // resolveSize caps the width at the parent's limit, so contentWidth may exceed it and
            // the excess scrolls; e.g. contentWidth 1500 with at most 1080 gives width 1080.
            setMeasuredDimension(resolveSize(contentWidth, widthMeasureSpec), height);
        }

        @Override
        protected void onLayout(boolean changed, int l, int t, int r, int b) {
            int left = getPaddingLeft();
            for (int i = 0; i < getChildCount(); i++) {
                View child = getChildAt(i);
                // Children are top-aligned at the top padding, not centred vertically.
                child.layout(left, getPaddingTop(), left + child.getMeasuredWidth(), getPaddingTop() + child.getMeasuredHeight());
                left += child.getMeasuredWidth();
            }
            // Clamps the scroll again, since the width or content may have shrunk.
            scrollToX(getScrollX());
        }

        private int getMaxScrollX() {
            // With the example above, 1500 - 1080 gives 420; content narrower than the view gives
            // 0.
            return Math.max(0, contentWidth - getWidth());
        }

        private void scrollToX(int x) {
            scrollTo(Math.max(0, Math.min(x, getMaxScrollX())), 0);
        }

        @Override
        public void computeScroll() {
            // Each animation frame moves to the scroller's current position until the fling ends.
            if (scroller.computeScrollOffset()) {
                scrollToX(scroller.getCurrX());
                postInvalidateOnAnimation();
            }
        }

        @Override
        public boolean onInterceptTouchEvent(MotionEvent ev) {
            switch (ev.getAction()) {
                case MotionEvent.ACTION_DOWN:
                    downX = ev.getX();
                    downY = ev.getY();
                    // The detector must see the down, or it cannot compute distances once this
                    // view takes over the moves.
                    gestureDetector.onTouchEvent(ev);
                    break;
                case MotionEvent.ACTION_MOVE:
                    float dx = Math.abs(ev.getX() - downX);
                    // Only a drag past the slop and more horizontal than vertical is taken, so
                    // taps and vertical drags still reach children and parents; returning true
                    // sends the following events to onTouchEvent.
                    if (dx > touchSlop && dx > Math.abs(ev.getY() - downY)) {
                        disallowParentIntercept();
                        return true;
                    }
                    break;
                default:
                    break;
            }
            return false;
        }

        @Override
        public boolean onTouchEvent(MotionEvent event) {
            // Covers moves that arrive here directly, such as when no child took the down.
            if (event.getAction() == MotionEvent.ACTION_MOVE && Math.abs(event.getX() - downX) > touchSlop) {
                disallowParentIntercept();
            }
            if (event.getAction() == MotionEvent.ACTION_DOWN) {
                // Keeps the start point current when the down reaches this view itself.
                downX = event.getX();
                downY = event.getY();
            }
            gestureDetector.onTouchEvent(event);
            // Returning true claims the whole gesture for this view.
            return true;
        }

        private void disallowParentIntercept() {
            if (getParent() != null) {
                // The request is passed on up the parent chain, so no ancestor intercepts for the
                // rest of this gesture.
                getParent().requestDisallowInterceptTouchEvent(true);
            }
            if (viewPager != null) {
                // A separate call covers the pager set through setViewPager.
                viewPager.requestDisallowInterceptTouchEvent(true);
            }
        }
    }
}
