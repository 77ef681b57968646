/*
 * Auto-advances a ViewPager by one page every INTERVAL on the main thread, wrapping from the last
 * page to the first, through a Runnable that reposts itself. play starts or restarts the countdown
 * and pause cancels it. Detaching the pager from its window pauses it, and nothing restarts it on
 * reattach, so play must be called again.
 */
package com.belnevex.pro.hudongba.view;

import android.os.Handler;
import android.os.Looper;
import android.support.v4.view.ViewPager;
import android.view.View;

/**
 * Banner自动轮播：每隔几秒翻到下一页，到最后一页后回到第一页
 */
public class BannerDotsHelper {

    /**
     * Milliseconds between page turns.
     */
    private static final long INTERVAL = 3000;

    private final ViewPager viewPager;
    private final Handler handler = new Handler(Looper.getMainLooper());
    private final Runnable nextTask = new Runnable() {
        @Override
        public void run() {
            // With no adapter or one page nothing moves, but the task still reposts and keeps
            // ticking.
            if (viewPager.getAdapter() != null && viewPager.getAdapter().getCount() > 1) {
                // For example with 4 pages and page 3 showing, (3 + 1) % 4 gives 0.
                int next = (viewPager.getCurrentItem() + 1) % viewPager.getAdapter().getCount();
                // Smooth scroll for normal steps; the wrap to page 0 jumps directly.
                viewPager.setCurrentItem(next, next != 0);
            }
            handler.postDelayed(this, INTERVAL);
        }
    };

    public BannerDotsHelper(ViewPager viewPager) {
        this.viewPager = viewPager;
        viewPager.addOnAttachStateChangeListener(new View.OnAttachStateChangeListener() {
            @Override
            public void onViewAttachedToWindow(View v) {
            }

            @Override
            public void onViewDetachedFromWindow(View v) {
                // Stops the reposting loop once the pager leaves the window; attaching again does
                // nothing.
                pause();
            }
        });
    }

    /**
     * 开始(继续)自动轮播
     */
    public void play() {
        // Removing first keeps repeated play calls from queuing two tasks, which would turn pages
        // twice per interval.
        handler.removeCallbacks(nextTask);
        handler.postDelayed(nextTask, INTERVAL);
    }

    /**
     * 停止自动轮播
     */
    public void pause() {
        handler.removeCallbacks(nextTask);
    }
}
