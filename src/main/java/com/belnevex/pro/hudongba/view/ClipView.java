/*
 * Overlay that draws the crop frame: four translucent black rectangles around a clear centred area
 * plus a thin white outline. The area's size follows the same rules as ClipImageView.getClipRect,
 * width defaulting to the view width and height to that width, each capped by the view, so passing
 * both views the same sizes lines the frame up with the area that is cut.
 */
package com.belnevex.pro.hudongba.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.View;

/**
 * 裁剪框：中间留出透明的裁剪区域并描边，四周盖半透明黑色
 */
public class ClipView extends View {

    private final Paint maskPaint = new Paint();
    private final Paint borderPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private int borderWidth;
    private int borderHeight;

    public ClipView(Context context) {
        this(context, null);
    }

    public ClipView(Context context, AttributeSet attrs) {
        super(context, attrs);
        maskPaint.setColor(0xaa000000);
        borderPaint.setColor(0xffffffff);
        borderPaint.setStyle(Paint.Style.STROKE);
        // A stroke of density pixels is 1dp on any screen.
        borderPaint.setStrokeWidth(getResources().getDisplayMetrics().density);
    }

    /**
     * 裁剪框宽度(px)
     */
    public void setBorderWidth(int borderWidth) {
        this.borderWidth = borderWidth;
        // Only a redraw is needed, since the frame size does not change the view's own size.
        invalidate();
    }

    /**
     * 裁剪框高度(px)
     */
    public void setBorderHeight(int borderHeight) {
        this.borderHeight = borderHeight;
        invalidate();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        int width = getWidth();
        int height = getHeight();
        // Example: a 1080-wide view with both sizes unset gives a 1080x1080 area.
        int clipWidth = Math.min(borderWidth > 0 ? borderWidth : width, width);
        int clipHeight = Math.min(borderHeight > 0 ? borderHeight : clipWidth, height);
        int left = (width - clipWidth) / 2;
        int top = (height - clipHeight) / 2;
        // Top band, bottom band, then left and right strips between them, so no region is covered
        // twice and the mask darkness stays even.
        canvas.drawRect(0, 0, width, top, maskPaint);
        canvas.drawRect(0, top + clipHeight, width, height, maskPaint);
        canvas.drawRect(0, top, left, top + clipHeight, maskPaint);
        canvas.drawRect(left + clipWidth, top, width, top + clipHeight, maskPaint);
        // STROKE style draws only the outline, leaving the centre clear.
        canvas.drawRect(left, top, left + clipWidth, top + clipHeight, borderPaint);
    }
}
