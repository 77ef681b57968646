/*
 * Vertical picker that draws a window of adapter items around currentItem and lets the user drag
 * or fling through them. Touches go to a GestureDetector; drags call doScroll directly, while
 * flings and the final snap run through a Scroller that computeScroll reads. doScroll adds up a
 * pixel offset and turns whole item heights into changes of currentItem through setCurrentItem,
 * which notifies listeners. The remainder stays in scrollingOffset, and justify animates it back
 * to zero so an item rests centered. In cyclic mode indexes wrap around instead of stopping at the
 * ends.
 */
package com.belnevex.pro.hudongba.view.wheelview;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.LinearGradient;
import android.graphics.Paint;
import android.graphics.Shader;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.View;
import android.widget.Scroller;

import java.util.ArrayList;
import java.util.List;

/**
 * 滚轮选择控件：上下拖动或快速滑动选择条目，松手后停在最近的条目上
 */
public class WheelView extends View {

    private static final int SELECTED_COLOR = 0xff333333;
    private static final int ITEM_COLOR = 0xff999999;
    private static final int LINE_COLOR = 0xffdddddd;

    /**
     * 条目文字大小(px)
     */
    public int textSize;

    private WheelAdapter adapter;
    private int currentItem;
    /**
     * Number of rows in the measured height. onDraw paints visibleItems / 2 + 1 rows on each side
     * of the center.
     */
    private int visibleItems = 5;
    private boolean cyclic;
    private boolean drawShadows;
    /**
     * Separate from isEnabled. When false, touches are swallowed and the wheel does not move.
     */
    private boolean optionEnabled = true;
    private String label;

    private final List<OnWheelChangedListener> changingListeners = new ArrayList<>();
    private final Paint textPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint linePaint = new Paint();
    private final Paint shadowPaint = new Paint();
    private final GestureDetector gestureDetector;
    private final Scroller scroller;
    /**
     * Pixel shift of the drawn items from their rest position; positive moves them down. After
     * doScroll it stays within one item height, and at a non-cyclic end it stays within half an
     * item height.
     */
    private int scrollingOffset;
    /**
     * Last Scroller y read in computeScroll. The Scroller reports absolute positions, so each step
     * is measured against this value, which is reset to 0 before every new fling or snap.
     */
    private int lastScrollY;
    /**
     * True while the Scroller is running the snap from justify rather than a fling. computeScroll
     * uses it to choose what happens when the Scroller finishes.
     */
    private boolean justifying;

    public WheelView(Context context) {
        this(context, null);
    }

    public WheelView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public WheelView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        textSize = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_SP, 16, getResources().getDisplayMetrics());
        textPaint.setTextAlign(Paint.Align.CENTER);
        linePaint.setColor(LINE_COLOR);
        scroller = new Scroller(context);
        gestureDetector = new GestureDetector(context, new GestureDetector.SimpleOnGestureListener() {
            @Override
            public boolean onDown(MotionEvent e) {
                // Touching the wheel stops any fling or snap in progress, so the finger takes
                // over.
                scroller.forceFinished(true);
                return true;
            }

            @Override
            public boolean onScroll(MotionEvent e1, MotionEvent e2, float distanceX, float distanceY) {
                // distanceY is the old position minus the new one, so it is negated: dragging down
                // gives a positive delta, which moves the items down and toward lower indexes.
                doScroll((int) -distanceY);
                return true;
            }

            @Override
            public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX, float velocityY) {
                lastScrollY = 0;
                justifying = false;
                // The fling starts from 0, and computeScroll turns the Scroller's positions into
                // doScroll steps.
                scroller.fling(0, 0, 0, (int) velocityY, 0, 0, -0x7ffffff, 0x7ffffff);
                invalidate();
                return true;
            }
        });
        // Turned off so that a drag held still is not treated as a long press.
        gestureDetector.setIsLongpressEnabled(false);
    }

    public WheelAdapter getAdapter() {
        return adapter;
    }

    public void setAdapter(WheelAdapter adapter) {
        this.adapter = adapter;
        // The old drag offset belongs to the old items, so it is dropped. currentItem is pulled
        // back into range, for example 7 with 5 items becomes 4. No change listener fires here.
        scrollingOffset = 0;
        if (adapter != null && currentItem >= adapter.getItemsCount()) {
            currentItem = Math.max(0, adapter.getItemsCount() - 1);
        }
        requestLayout();
        invalidate();
    }

    public int getCurrentItem() {
        return currentItem;
    }

    public void setCurrentItem(int index) {
        // There is nothing to select without items. An out-of-range index is ignored unless the
        // wheel is cyclic, where it wraps: with 12 items, -1 becomes 11 and 13 becomes 1.
        if (adapter == null || adapter.getItemsCount() == 0) {
            return;
        }
        int count = adapter.getItemsCount();
        if (index < 0 || index >= count) {
            if (!cyclic) {
                return;
            }
            index = ((index % count) + count) % count;
        }
        // Listeners fire only on a real change, and each gets the old and the new index.
        if (index != currentItem) {
            int old = currentItem;
            currentItem = index;
            for (OnWheelChangedListener listener : changingListeners) {
                listener.onChanged(this, old, currentItem);
            }
            invalidate();
        }
    }

    public void setCyclic(boolean cyclic) {
        this.cyclic = cyclic;
        invalidate();
    }

    public void setVisibleItems(int count) {
        visibleItems = count;
        requestLayout();
    }

    public void setLabel(String label) {
        this.label = label;
        invalidate();
    }

    public void setDrawShadows(boolean drawShadows) {
        this.drawShadows = drawShadows;
        invalidate();
    }

    /**
     * 是否可以拖动选择
     */
    public void setOptionEnabled(boolean optionEnabled) {
        this.optionEnabled = optionEnabled;
    }

    public void addChangingListener(OnWheelChangedListener listener) {
        changingListeners.add(listener);
    }

    private int getItemHeight() {
        // A row is 2.2 times the text size. For example, 16 sp at a scale of 3 is 48 px of text,
        // which gives a row of 105 px.
        return (int) (textSize * 2.2f);
    }

    private String getItemText(int index) {
        // Returns null, meaning the row stays blank, for an empty adapter or for an out-of-range
        // index when not cyclic. In cyclic mode the index wraps as in setCurrentItem.
        if (adapter == null || adapter.getItemsCount() == 0) {
            return null;
        }
        int count = adapter.getItemsCount();
        if (index < 0 || index >= count) {
            if (!cyclic) {
                return null;
            }
            index = ((index % count) + count) % count;
        }
        Object item = adapter.getItem(index);
        return item == null ? null : item.toString();
    }

    private void doScroll(int delta) {
        if (adapter == null || adapter.getItemsCount() == 0) {
            return;
        }
        scrollingOffset += delta;
        int itemHeight = getItemHeight();
        // Whole item heights in the accumulated offset become index steps. With a row of 100 and
        // an offset of 250, count is 2: the wheel moves two items toward lower indexes and keeps
        // 50. Division truncates toward zero, so -250 gives -2 with -50 left over.
        int count = scrollingOffset / itemHeight;
        int pos = currentItem - count;
        int itemsCount = adapter.getItemsCount();
        if (cyclic) {
            pos = ((pos % itemsCount) + itemsCount) % itemsCount;
        } else if (pos < 0) {
            count = currentItem;
            pos = 0;
        } else if (pos >= itemsCount) {
            count = currentItem - itemsCount + 1;
            pos = itemsCount - 1;
        }
        int offset = scrollingOffset;
        if (pos != currentItem) {
            // Goes through setCurrentItem so listeners fire during the drag. Each doScroll call
            // gives one callback, even when several rows are crossed.
            setCurrentItem(pos);
        }
        scrollingOffset = offset - count * itemHeight;
        if (!cyclic) {
            // 首尾不能拖出超过一个条目
            if ((currentItem == 0 && scrollingOffset > 0) || (currentItem == itemsCount - 1 && scrollingOffset < 0)) {
                // At the first or last item, a further pull is capped at half a row: with a row of
                // 100, the offset is held at 50 at the top and -50 at the bottom.
                scrollingOffset = Math.max(-itemHeight / 2, Math.min(itemHeight / 2, scrollingOffset));
            }
        }
        invalidate();
    }

    private void justify() {
        int itemHeight = getItemHeight();
        int delta;
        // Snaps to the nearest rest position. Past half a row it finishes the step: an offset of
        // 70 in a row of 100 scrolls +30, and doScroll turns that into the next item. Otherwise it
        // returns to 0, so an offset of 30 scrolls -30.
        if (scrollingOffset > itemHeight / 2) {
            delta = itemHeight - scrollingOffset;
        } else if (scrollingOffset < -itemHeight / 2) {
            delta = -itemHeight - scrollingOffset;
        } else {
            delta = -scrollingOffset;
        }
        if (delta != 0) {
            lastScrollY = 0;
            justifying = true;
            // The snap is a 200 ms Scroller run. justifying tells computeScroll to end with a zero
            // offset instead of starting another snap.
            scroller.startScroll(0, 0, 0, delta, 200);
            invalidate();
        }
    }

    @Override
    public void computeScroll() {
        // The framework calls this on each frame after an invalidate. It feeds the Scroller's
        // movement since the last frame into doScroll.
        if (scroller.computeScrollOffset()) {
            int y = scroller.getCurrY();
            int delta = y - lastScrollY;
            lastScrollY = y;
            if (delta != 0) {
                doScroll(delta);
            }
            // A non-cyclic fling that has already reached the half-row cap at either end is
            // stopped early, because doScroll would only keep it pinned there.
            if (!justifying && !cyclic && adapter != null
                    && ((currentItem == 0 && scrollingOffset >= getItemHeight() / 2)
                    || (currentItem == adapter.getItemsCount() - 1 && scrollingOffset <= -getItemHeight() / 2))) {
                scroller.forceFinished(true);
            }
            // When a fling ends, a snap starts. When a snap ends, the offset is set to exactly 0
            // to drop any leftover from rounding.
            if (scroller.isFinished()) {
                if (justifying) {
                    scrollingOffset = 0;
                    justifying = false;
                    invalidate();
                } else {
                    justify();
                }
            } else {
                // Keeps frames coming while the Scroller runs, and computeScroll is called again
                // on each one.
                postInvalidateOnAnimation();
            }
        }
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // Returns true even when the wheel is disabled, so the touch is consumed and not passed
        // on.
        if (!isEnabled() || !optionEnabled || adapter == null) {
            return true;
        }
        // Stops parents such as scroll views from taking over the vertical drag.
        getParent().requestDisallowInterceptTouchEvent(true);
        gestureDetector.onTouchEvent(event);
        // On release a snap starts only if no fling is running; a fling snaps on its own when it
        // ends in computeScroll.
        if ((event.getAction() == MotionEvent.ACTION_UP || event.getAction() == MotionEvent.ACTION_CANCEL)
                && scroller.isFinished()) {
            justify();
        }
        return true;
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        textPaint.setTextSize(textSize);
        int maxLength = adapter != null ? adapter.getMaxLength() : 4;
        // Width is the width of the digit zero times the item length, capped at 8, plus 2 spare
        // characters, plus the label. For example, a length of 4 gives six digit widths.
        int width = (int) (textPaint.measureText("0") * (Math.min(maxLength, 8) + 2));
        if (label != null) {
            width += (int) textPaint.measureText(label);
        }
        int height = getItemHeight() * visibleItems;
        setMeasuredDimension(resolveSize(width + getPaddingLeft() + getPaddingRight(), widthMeasureSpec),
                resolveSize(height + getPaddingTop() + getPaddingBottom(), heightMeasureSpec));
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        textPaint.setTextSize(textSize);
        int itemHeight = getItemHeight();
        int width = getWidth();
        int centerY = getHeight() / 2;
        Paint.FontMetrics fm = textPaint.getFontMetrics();
        // Moves the baseline so the glyphs are centered vertically on y, since ascent is negative
        // and descent positive.
        float baselineShift = -(fm.ascent + fm.descent) / 2;
        float centerX = width / 2f;
        // One extra row is drawn on each side, so a row is already painted as it slides into view.
        // For example, 5 visible items draw rows -3..3.
        int half = visibleItems / 2 + 1;
        for (int i = -half; i <= half; i++) {
            String text = getItemText(currentItem + i);
            if (text == null) {
                continue;
            }
            // Each row sits i rows from the center, shifted by scrollingOffset.
            float y = centerY + i * itemHeight + scrollingOffset + baselineShift;
            textPaint.setColor(i == 0 ? SELECTED_COLOR : ITEM_COLOR);
            canvas.drawText(text, centerX, y, textPaint);
            if (i == 0 && label != null) {
                textPaint.setTextAlign(Paint.Align.LEFT);
                // The label is drawn only beside the center row. It is left-aligned a quarter of
                // the text size after the item text, and it does not move with scrollingOffset.
                canvas.drawText(label, centerX + textPaint.measureText(text) / 2 + textSize / 4f, centerY + baselineShift, textPaint);
                textPaint.setTextAlign(Paint.Align.CENTER);
            }
        }
        // Two lines frame the center row.
        canvas.drawLine(0, centerY - itemHeight / 2f, width, centerY - itemHeight / 2f, linePaint);
        canvas.drawLine(0, centerY + itemHeight / 2f, width, centerY + itemHeight / 2f, linePaint);
        if (drawShadows) {
            // The shadows cover visibleItems / 2 rows at the top and bottom and fade toward the
            // center.
            int shadowHeight = itemHeight * (visibleItems / 2);
            shadowPaint.setShader(new LinearGradient(0, 0, 0, shadowHeight, 0xeeffffff, 0x00ffffff, Shader.TileMode.CLAMP));
            canvas.drawRect(0, 0, width, shadowHeight, shadowPaint);
            shadowPaint.setShader(new LinearGradient(0, getHeight(), 0, getHeight() - shadowHeight, 0xeeffffff, 0x00ffffff, Shader.TileMode.CLAMP));
            canvas.drawRect(0, getHeight() - shadowHeight, width, getHeight(), shadowPaint);
        }
    }
}
