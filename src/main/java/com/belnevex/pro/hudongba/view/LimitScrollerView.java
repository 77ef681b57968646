/*
 * Shows one adapter view at a time and, while scrolling is on, swaps to the next one every three
 * seconds by sliding the new view up from below and the old one out the top. startScroll shows the
 * first item and posts scrollTask on the main-thread handler. scrollTask advances currentIndex
 * modulo the count, calls showItem and reposts itself until stopScroll clears scrolling and
 * removes it. A click anywhere on the frame reports the tag of the current view.
 */
package com.belnevex.pro.hudongba.view;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.util.AttributeSet;
import android.view.View;
import android.widget.FrameLayout;

/**
 * 上下轮播的一行消息：每隔几秒向上滚出当前条目、滚入下一条，循环显示
 */
public class LimitScrollerView extends FrameLayout implements View.OnClickListener {

    private static final long INTERVAL = 3000;
    private static final long DURATION = 500;

    /**
     * 条目数据
     */
    public interface DataAdapter {
        int getCount();

        View getView(int position);
    }

    /**
     * 点击条目的回调，参数为条目View的tag
     */
    public interface OnItemClickListener {
        void onItemClick(Object o);
    }

    private DataAdapter dataAdapter;
    private OnItemClickListener onItemClickListener;
    /**
     * Bound to the main looper, so scrollTask and the view changes it makes run on the UI thread.
     */
    private final Handler handler = new Handler(Looper.getMainLooper());
    private View currentView;
    private int currentIndex;
    private boolean scrolling;

    private final Runnable scrollTask = new Runnable() {
        @Override
        public void run() {
            if (!scrolling || dataAdapter == null || dataAdapter.getCount() == 0) {
                return;
            }
            // With a single item nothing is swapped, but the task keeps reposting, so items added
            // later start rotating without a new startScroll.
            if (dataAdapter.getCount() > 1) {
                currentIndex = (currentIndex + 1) % dataAdapter.getCount();
                showItem(currentIndex, true);
            }
            handler.postDelayed(this, INTERVAL);
        }
    };

    public LimitScrollerView(Context context) {
        this(context, null);
    }

    public LimitScrollerView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOnClickListener(this);
    }

    public void setDataAdapter(DataAdapter dataAdapter) {
        this.dataAdapter = dataAdapter;
    }

    public void setOnItemClickListener(OnItemClickListener onItemClickListener) {
        this.onItemClickListener = onItemClickListener;
    }

    /**
     * 开始滚动，已在滚动时不变
     */
    public void startScroll() {
        startScroll(false);
    }

    /**
     * @param restart 为true时从第一条重新开始
     */
    public void startScroll(boolean restart) {
        if (dataAdapter == null || dataAdapter.getCount() == 0) {
            return;
        }
        // A second plain startScroll while running is ignored, so the timer is neither reset nor
        // doubled.
        if (scrolling && !restart) {
            return;
        }
        // Removing any queued task first keeps at most one scrollTask pending.
        stopScroll();
        // The first item is shown on the first start, on a restart, or when the saved index lies
        // past a shrunk data set, e.g. index 4 with only 3 items left.
        if (restart || currentView == null || currentIndex >= dataAdapter.getCount()) {
            currentIndex = 0;
            showItem(0, false);
        }
        scrolling = true;
        handler.postDelayed(scrollTask, INTERVAL);
    }

    public void stopScroll() {
        scrolling = false;
        handler.removeCallbacks(scrollTask);
    }

    private void showItem(int index, boolean animate) {
        final View oldView = currentView;
        currentView = dataAdapter.getView(index);
        // getView must return a view with no parent, because each result is added as a new child;
        // for a moment the old and new views are both children.
        addView(currentView, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));
        if (oldView == null) {
            return;
        }
        // With no old view, or before layout has given this frame a height, there is nothing to
        // slide, so the old view is dropped at once.
        if (!animate || getHeight() == 0) {
            removeView(oldView);
            return;
        }
        // The new view starts one full height below, and both views move up together over
        // DURATION; the old view is removed only when its slide ends.
        currentView.setTranslationY(getHeight());
        currentView.animate().translationY(0).setDuration(DURATION).start();
        oldView.animate().translationY(-getHeight()).setDuration(DURATION).withEndAction(new Runnable() {
            @Override
            public void run() {
                removeView(oldView);
            }
        }).start();
    }

    @Override
    public void onClick(View v) {
        // The listener receives whatever tag the adapter set on the current item view.
        if (onItemClickListener != null && currentView != null) {
            onItemClickListener.onItemClick(currentView.getTag());
        }
    }

    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        // Stops the repeating task once the view leaves the window.
        stopScroll();
    }
}
