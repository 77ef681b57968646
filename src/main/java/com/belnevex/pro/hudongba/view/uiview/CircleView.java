/*
 * Draws two filled circles centred on the view, on top of the normal ImageView content. The outer
 * circle uses the bottom colour and the inner one the top colour, shrunk by the border width, so
 * the bottom colour shows as a ring. Each setter updates its field or Paint and calls invalidate,
 * so the next onDraw uses the new value.
 */
package com.belnevex.pro.hudongba.view.uiview;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.widget.ImageView;

/**
 * 圆形view
 */
public class CircleView extends ImageView {
    private Paint topPaint;
    private Paint bottomPaint;

    private final int defaultColor = Color.BLACK;
    private int colorTop = defaultColor;
    private int colorBottom = defaultColor;
    /**
     * Border width in pixels, taken off the outer radius to get the inner one; at 0 the inner
     * circle covers the outer one completely.
     */
    private int border = 0;

    public CircleView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        topPaint = new Paint();
        topPaint.setAntiAlias(true);
        topPaint.setColor(colorTop);

        bottomPaint = new Paint();
        bottomPaint.setAntiAlias(true);
        bottomPaint.setColor(colorBottom);
    }

    public CircleView(Context context) {
        this(context,null);
    }

    public CircleView(Context context, AttributeSet attrs) {
        this(context, attrs,0);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        // Takes the smaller side and halves it, so the circle fits the view: a 200x120 view gives
        // 120, then a radius of 60.
        int radius = getWidth() / 2 <= getHeight() / 2 ? getWidth() : getHeight();
        radius = radius / 2;
        canvas.drawCircle(getWidth() / 2,getHeight() / 2, radius, bottomPaint);
        // Drawn second so it paints over the outer circle and leaves only a ring of the bottom
        // colour, border pixels wide.
        canvas.drawCircle(getWidth() / 2,getHeight() / 2, radius - border, topPaint);
    }

    public int getColorTop() {
        return colorTop;
    }

    public void setColorTop(int colorTop) {
        this.colorTop = colorTop;
        topPaint.setColor(this.colorTop);
        invalidate();
    }

    public int getColorBottom() {
        return colorBottom;
    }

    public void setColorBottom(int colorBottom) {
        this.colorBottom = colorBottom;
        bottomPaint.setColor(this.colorBottom);
        invalidate();
    }

    public int getBordor() {
        return border;
    }

    public void setBordor(int border) {
        this.border = border;
        invalidate();
    }

}
