/*
 * Image view for cropping: the picture is drawn through a matrix that drag and pinch gestures
 * update, and after each change keepCovered scales and shifts it so no gap opens inside the
 * centred clip rectangle. The first fit happens in onLayout, once per new bitmap or clip size,
 * because only then is the view's size known. getClipRect supplies the clip rectangle for fitting,
 * clamping and cutting, and getClipBitmap renders the whole view and cuts that rectangle out.
 */
package com.belnevex.pro.hudongba.view;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.RectF;
import android.graphics.drawable.Drawable;
import android.support.v7.widget.AppCompatImageView;
import android.util.AttributeSet;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.ScaleGestureDetector;

/**
 * 裁剪用的图片控件：拖动、双指缩放图片，图片始终盖满中间的裁剪区域，取出裁剪区域的图
 */
public class ClipImageView extends AppCompatImageView {

    /**
     * Zero or less means the default: full view width, with the height equal to the width.
     */
    private int clipWidth;
    private int clipHeight;
    private final Matrix imageMatrix = new Matrix();
    private final RectF rect = new RectF();
    private final ScaleGestureDetector scaleDetector;
    private final GestureDetector gestureDetector;
    /**
     * Cleared by setClipSize and setImageBitmap so the next layout fits the image again.
     */
    private boolean initialized;

    public ClipImageView(Context context) {
        this(context, null);
    }

    public ClipImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
        // MATRIX scale type makes drawing follow the matrix given to setImageMatrix.
        setScaleType(ScaleType.MATRIX);
        scaleDetector = new ScaleGestureDetector(context, new ScaleGestureDetector.SimpleOnScaleGestureListener() {
            @Override
            public boolean onScale(ScaleGestureDetector detector) {
                // Scales about the point between the fingers; keepCovered then pulls it back if
                // the image shrank below the clip area.
                imageMatrix.postScale(detector.getScaleFactor(), detector.getScaleFactor(), detector.getFocusX(), detector.getFocusY());
                keepCovered();
                return true;
            }
        });
        gestureDetector = new GestureDetector(context, new GestureDetector.SimpleOnGestureListener() {
            @Override
            public boolean onScroll(MotionEvent e1, MotionEvent e2, float distanceX, float distanceY) {
                // GestureDetector reports the previous position minus the current one, so negating
                // makes the image follow the finger.
                imageMatrix.postTranslate(-distanceX, -distanceY);
                keepCovered();
                return true;
            }
        });
    }

    /**
     * 裁剪区域大小(px)
     */
    public void setClipSize(int clipHeight, int clipWidth) {
        this.clipHeight = clipHeight;
        this.clipWidth = clipWidth;
        initialized = false;
        // The layout pass runs onLayout, which fits the image to the new clip size.
        requestLayout();
    }

    @Override
    public void setImageBitmap(Bitmap bm) {
        super.setImageBitmap(bm);
        initialized = false;
        requestLayout();
    }

    @Override
    protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
        super.onLayout(changed, left, top, right, bottom);
        // getWidth() > 0 waits until the view has been sized; an earlier layout leaves initialized
        // false for a later pass.
        if (!initialized && getDrawable() != null && getWidth() > 0) {
            initialized = true;
            Drawable d = getDrawable();
            float dw = d.getIntrinsicWidth();
            float dh = d.getIntrinsicHeight();
            RectF clip = getClipRect();
            // The larger ratio makes the image cover the clip in both directions; for example a
            // 1200x800 image and a 600x600 clip give max(0.5, 0.75) = 0.75, so 900x600.
            float scale = Math.max(clip.width() / dw, clip.height() / dh);
            imageMatrix.reset();
            imageMatrix.postScale(scale, scale);
            // Centres the scaled image in the view, which also centres it on the clip area because
            // that area is centred too.
            imageMatrix.postTranslate((getWidth() - dw * scale) / 2, (getHeight() - dh * scale) / 2);
            setImageMatrix(imageMatrix);
        }
    }

    private RectF getClipRect() {
        // Example: a 1080x1500 view with no clip size set gives a 1080x1080 area from top 210 to
        // 1290.
        float w = Math.min(clipWidth > 0 ? clipWidth : getWidth(), getWidth());
        float h = Math.min(clipHeight > 0 ? clipHeight : w, getHeight());
        return new RectF((getWidth() - w) / 2, (getHeight() - h) / 2, (getWidth() + w) / 2, (getHeight() + h) / 2);
    }

    /**
     * 图片不能小于或移出裁剪区域
     */
    private void keepCovered() {
        Drawable d = getDrawable();
        if (d == null) {
            return;
        }
        RectF clip = getClipRect();
        // Mapping the drawable's bounds through the matrix gives where the image sits on screen.
        rect.set(0, 0, d.getIntrinsicWidth(), d.getIntrinsicHeight());
        imageMatrix.mapRect(rect);
        if (rect.width() < clip.width() || rect.height() < clip.height()) {
            // Example: the image shows 500x400 and the clip is 600x600, so scale max(1.2, 1.5) =
            // 1.5 gives 750x600.
            float scale = Math.max(clip.width() / rect.width(), clip.height() / rect.height());
            imageMatrix.postScale(scale, scale, clip.centerX(), clip.centerY());
            rect.set(0, 0, d.getIntrinsicWidth(), d.getIntrinsicHeight());
            imageMatrix.mapRect(rect);
        }
        // After that scaling the image is at least as large as the clip, so per axis at most one
        // edge can sit inside it; the shift closes that gap, e.g. rect.left 50 and clip.left 0
        // give dx -50.
        float dx = 0;
        float dy = 0;
        if (rect.left > clip.left) {
            dx = clip.left - rect.left;
        } else if (rect.right < clip.right) {
            dx = clip.right - rect.right;
        }
        if (rect.top > clip.top) {
            dy = clip.top - rect.top;
        } else if (rect.bottom < clip.bottom) {
            dy = clip.bottom - rect.bottom;
        }
        imageMatrix.postTranslate(dx, dy);
        setImageMatrix(imageMatrix);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // The scale detector sees every event; dragging is skipped while a pinch is in progress so
        // two fingers do not also pan.
        scaleDetector.onTouchEvent(event);
        if (!scaleDetector.isInProgress()) {
            gestureDetector.onTouchEvent(event);
        }
        // Returning true keeps the rest of the gesture coming to this view.
        return true;
    }

    /**
     * 取出裁剪区域里的图
     */
    public Bitmap getClipBitmap() {
        if (getWidth() <= 0 || getHeight() <= 0) {
            // Before layout the view has no size and there is nothing to cut.
            return null;
        }
        Bitmap full = Bitmap.createBitmap(getWidth(), getHeight(), Bitmap.Config.ARGB_8888);
        // Draws everything the view shows, background included, at screen size.
        draw(new Canvas(full));
        RectF clip = getClipRect();
        Bitmap clipped = Bitmap.createBitmap(full, (int) clip.left, (int) clip.top, (int) clip.width(), (int) clip.height());
        // Only a separate bitmap is recycled, so the returned one stays usable.
        if (clipped != full) {
            full.recycle();
        }
        return clipped;
    }
}
