/*
 * Shows toasts by adding a view directly to the WindowManager, one at a time, through a static
 * queue shared by all instances. show enqueues the toast and, if no chain is running, starts one.
 * Each step of the chain posts on the main handler: attach the head's view, then after its
 * duration remove it and dequeue again, until the queue is empty and the chain stops. The view is
 * borrowed from a platform Toast built in setText, so text must be set before the toast can
 * appear.
 */
package com.belnevex.pro.hudongba.view.toast;

import android.annotation.TargetApi;
import android.content.Context;
import android.graphics.PixelFormat;
import android.os.Build;
import android.os.Handler;
import android.view.Gravity;
import android.view.View;
import android.view.WindowManager;
import android.widget.TextView;
import android.widget.Toast;

import com.belnevex.pro.hudongba.utils.CommonUtils;

import java.util.concurrent.BlockingQueue;
import java.util.concurrent.LinkedBlockingDeque;
import java.util.concurrent.atomic.AtomicInteger;

/**
 * 自定义Toast.用WindowManager实现
 * 特点：支持多个连续Toast，等待上一个Toast消失后再显示下一个
 */
public class WindowToast implements ToastApi {

    private WindowManager windowManager;
    private WindowManager.LayoutParams windowParams;
    private View toastView;
    private long duration;
    private Context context;
    /**
     * A no-argument Handler binds to the Looper of the thread that loads this class, and every
     * window change runs there.
     */
    private static Handler mainHandler = new Handler();
    /**
     * Shared by all instances. The head is the toast on screen. It stays queued while shown and
     * leaves the queue when its removal runs.
     */
    private static BlockingQueue<WindowToast> pendingToasts = new LinkedBlockingDeque<>();
    /**
     * Works as a 0/1 flag. It is 1 while a dequeue chain is scheduled or running and returns to 0
     * when showNextToast finds the queue empty.
     */
    private static AtomicInteger activeCount = new AtomicInteger(0);
    /**
     * A single static runnable, so removeCallbacks in cancel clears every pending dequeue at once.
     */
    private static final Runnable dequeueRunnable = new Runnable() {
        @Override
        public void run() {
            showNextToast();
        }
    };

    /**
     * Per-instance runnables keep one toast's posted work separate from another's.
     */
    private final Runnable addViewRunnable = new Runnable() {
        @Override
        public void run() {
            addViewToWindow();
        }
    };

    private final Runnable removeViewRunnable = new Runnable() {
        @Override
        public void run() {
            removeViewFromWindow();
        }
    };

    /**
     * setText must come before setGravity, because setGravity reads the layout direction from the
     * view that setText installs.
     */
    public static ToastApi make(Context context, String message, long duration) {
        return new WindowToast(context)
                .setText(message)
                .setDuration(duration)
                .setGravity(Gravity.BOTTOM, 0, CommonUtils.dpToPx(context, 30.0));
    }

    public WindowToast(Context context) {
        this.context = context;
        windowManager = (WindowManager) this.context.getSystemService(Context.WINDOW_SERVICE);

        windowParams = new WindowManager.LayoutParams();
        windowParams.height = WindowManager.LayoutParams.WRAP_CONTENT;
        windowParams.width = WindowManager.LayoutParams.WRAP_CONTENT;
        windowParams.format = PixelFormat.TRANSLUCENT;
        windowParams.windowAnimations = android.R.style.Animation_Toast;
        // TYPE_TOAST combined with the not-focusable and not-touchable flags means the toast takes
        // no input, and touches pass to the windows beneath.
        windowParams.type = WindowManager.LayoutParams.TYPE_TOAST;
        windowParams.setTitle("Toast");
        windowParams.flags = WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON
                | WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE
                | WindowManager.LayoutParams.FLAG_NOT_TOUCHABLE;
        // Centered until setGravity replaces it.
        windowParams.gravity = Gravity.CENTER;
    }

    @Override
    @TargetApi(Build.VERSION_CODES.JELLY_BEAN_MR1)
    public ToastApi setGravity(int gravity, int xOffset, int yOffset) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR1) {
            // Converts relative START/END into absolute LEFT/RIGHT for the current layout
            // direction. This reads toastView, which must already be set.
            gravity = Gravity.getAbsoluteGravity(gravity, toastView.getContext().getResources().getConfiguration().getLayoutDirection());
        }
        windowParams.gravity = gravity;
        // Fill gravities also need a weight of 1 to stretch across that axis.
        if ((gravity & Gravity.HORIZONTAL_GRAVITY_MASK) == Gravity.FILL_HORIZONTAL) {
            windowParams.horizontalWeight = 1.0f;
        }
        if ((gravity & Gravity.VERTICAL_GRAVITY_MASK) == Gravity.FILL_VERTICAL) {
            windowParams.verticalWeight = 1.0f;
        }
        windowParams.y = yOffset;
        windowParams.x = xOffset;
        return this;
    }

    @Override
    public ToastApi setDuration(long duration) {
        if (duration < 0)
            this.duration = 0;

        // 0 and 1 match Toast.LENGTH_SHORT and LENGTH_LONG and become 2000 ms and 3500 ms. Any
        // other value is taken as milliseconds, so 5000 shows for five seconds.
        if (duration == 0)
            this.duration = 2_000;
        else if (duration == 1)
            this.duration = 3_500;
        else
            this.duration = duration;
        return this;
    }

    public ToastApi setView(View view) {
        this.toastView = view;
        return this;
    }

    @Override
    public ToastApi setText(String message) {
        // The platform toast is built only for its styled view and is never shown. If getView
        // returns null, toastView stays unset and nothing appears when this toast's turn comes.
        Toast toast = Toast.makeText(context, message, Toast.LENGTH_SHORT);
        View view = toast.getView();
        if (view != null) {
            TextView tv = (TextView) view.findViewById(android.R.id.message);
            tv.setText(message);
            setView(view);
        }
        return this;
    }

    @Override
    public void show() {
        pendingToasts.offer(this);
        // Only a caller that finds no running chain starts one. Every other toast waits until the
        // chain reaches its entry.
        if (activeCount.get() == 0) {
            activeCount.incrementAndGet();
            mainHandler.post(dequeueRunnable);
        }
    }

    @Override
    public void cancel() {
        // If nothing is queued and no chain is running, there is nothing to cancel.
        if (activeCount.get() == 0 && pendingToasts.isEmpty())
            return;

        // Only the head, which is the toast on screen, can be cancelled. A queued toast that has
        // not been shown yet stays in the queue and will still appear.
        if (this.equals(pendingToasts.peek())) {
            // Drops the pending dequeue, then posts the removal before the dequeue so the head
            // leaves the queue before the next peek. The earlier delayed removal still fires later
            // and finds toastView null.
            mainHandler.removeCallbacks(dequeueRunnable);
            mainHandler.post(removeViewRunnable);
            mainHandler.post(dequeueRunnable);
        }
    }

    private void addViewToWindow() {
        try {
            if (toastView != null) {
                // Removing first means addView is never handed a view that already has a parent,
                // which WindowManager rejects.
                if (toastView.getParent() != null) {
                    windowManager.removeView(toastView);
                }
                windowManager.addView(toastView, windowParams);
            }
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    private void removeViewFromWindow() {
        try {
            if (toastView != null) {
                // The view is detached only when it was actually attached. toastView is then set
                // to null, so a repeated removal does nothing.
                if (toastView.getParent() != null) {
                    windowManager.removeView(toastView);
                }
                toastView = null;
            }
        } catch (Exception ex) {
            ex.printStackTrace();
        }
        // Runs even if the removal threw, so the head always leaves the queue.
        pendingToasts.remove(this);
    }

    private static void showNextToast() {
        WindowToast current = pendingToasts.peek();
        if (current == null) {
            activeCount.decrementAndGet();
        } else {
            mainHandler.post(current.addViewRunnable);
            // The removal and the dequeue are posted with the same delay in this order, so the
            // handler runs the removal first and the next peek sees the following toast. For
            // example, with two 2000 ms toasts, the first shows at 0 and is replaced at 2000. The
            // second leaves at 4000, after which the chain finds the queue empty and resets
            // activeCount.
            mainHandler.postDelayed(current.removeViewRunnable, current.duration);
            mainHandler.postDelayed(dequeueRunnable, current.duration);
        }
    }
}
