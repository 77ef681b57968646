/*
 * On/off switch drawn as a rounded track with a round white thumb. A click toggles the state
 * through setChecked, which starts a 200 ms animation of thumbPosition toward 0 or 1 and notifies
 * the listener. onDraw places the thumb from that position and picks the track colour from the
 * position and the state.
 */
package com.belnevex.pro.hudongba.view.uiview;

import android.animation.ValueAnimator;
import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.View;

/**
 * 开关按钮：点击切换开/关，滑块动画移动
 */
public class SwitchButton extends View implements View.OnClickListener {

    private static final int CHECKED_COLOR = 0xff51d367;
    private static final int UNCHECKED_COLOR = 0xffdddddd;

    /**
     * 开关状态变化的回调
     */
    public interface OnCheckedChangeListener {
        void onCheckedChanged(SwitchButton view, boolean isChecked);
    }

    private boolean checked;
    /**
     * Thumb place from 0 (left, off) to 1 (right, on); it starts at 0 to match the unchecked
     * start.
     */
    private float thumbPosition;
    private OnCheckedChangeListener onCheckedChangeListener;
    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final RectF rect = new RectF();
    /**
     * Kept so a new toggle can cancel the running animation. The next animation starts from the
     * current thumbPosition, so reversing mid-slide does not jump.
     */
    private ValueAnimator animator;

    public SwitchButton(Context context) {
        this(context, null);
    }

    public SwitchButton(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOnClickListener(this);
    }

    public boolean isChecked() {
        return checked;
    }

    public void setChecked(boolean checked) {
        // Setting the current state again neither animates nor calls the listener.
        if (this.checked == checked) {
            return;
        }
        this.checked = checked;
        animateThumb();
        // The listener runs at once, while the thumb is still moving.
        if (onCheckedChangeListener != null) {
            onCheckedChangeListener.onCheckedChanged(this, checked);
        }
    }

    public void toggle() {
        setChecked(!checked);
    }

    public void setOnCheckedChangeListener(OnCheckedChangeListener listener) {
        onCheckedChangeListener = listener;
    }

    @Override
    public void onClick(View v) {
        // A disabled switch ignores clicks, though setChecked still works when called directly.
        if (isEnabled()) {
            toggle();
        }
    }

    private void animateThumb() {
        if (animator != null) {
            animator.cancel();
        }
        animator = ValueAnimator.ofFloat(thumbPosition, checked ? 1f : 0f);
        animator.setDuration(200);
        animator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                thumbPosition = (float) animation.getAnimatedValue();
                invalidate();
            }
        });
        animator.start();
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        float density = getResources().getDisplayMetrics().density;
        // The default size is 51x31 dp; resolveSize keeps an exact size from the parent and caps
        // the default by an AT_MOST limit.
        setMeasuredDimension(resolveSize((int) (51 * density), widthMeasureSpec),
                resolveSize((int) (31 * density), heightMeasureSpec));
    }

    @Override
    protected void onDraw(Canvas canvas) {
        float width = getWidth() - getPaddingLeft() - getPaddingRight();
        float height = getHeight() - getPaddingTop() - getPaddingBottom();
        float left = getPaddingLeft();
        float top = getPaddingTop();
        float radius = height / 2;
        paint.setAlpha(255);
        // Turning on shows the checked colour at once, because checked is already true; turning
        // off keeps it until the thumb passes the middle.
        paint.setColor(checked || thumbPosition > 0.5f ? CHECKED_COLOR : UNCHECKED_COLOR);
        // setColor resets alpha from the colour value, so the half alpha for a disabled switch
        // must come after it. The later white setColor makes the thumb opaque again.
        if (!isEnabled()) {
            paint.setAlpha(128);
        }
        rect.set(left, top, left + width, top + height);
        canvas.drawRoundRect(rect, radius, radius, paint);
        paint.setColor(0xffffffff);
        float thumbRadius = radius - getResources().getDisplayMetrics().density * 2;
        // The thumb centre moves from left + radius at 0 to left + width - radius at 1. For a
        // 102x62 track, that is 31 to 71 plus left, with the thumb 2dp inside the track edge.
        float cx = left + radius + (width - height) * thumbPosition;
        canvas.drawCircle(cx, top + radius, thumbRadius, paint);
    }
}
