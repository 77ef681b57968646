/*
 * Draws the ImageView's picture as a circle or a rounded rectangle with an optional border. It
 * falls back to plain ImageView drawing for shape 0, or for a drawable that is neither a
 * BitmapDrawable nor a ColorDrawable. Each draw turns the drawable into a bitmap and strokes the
 * border first. It then paints the bitmap through a clamped BitmapShader scaled to the area inside
 * the border.
 */
package com.belnevex.pro.hudongba.utils;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Bitmap;
import android.graphics.BitmapShader;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.RectF;
import android.graphics.Shader;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.widget.ImageView;

import com.belnevex.pro.hudongba.R;

/**
 * description：可圆，圆角，以及带边框的ImageView
 */

@SuppressLint("AppCompatCustomView")
public class ImageViewPlus extends ImageView {

    /** 形状类别：0 普通，1 圆形，2 圆角矩形 */
    private int shapeType;

    /** 边框颜色 */
    private int borderColor;

    /** 边框宽度 */
    private int borderWidth;

    /** 圆角半径（矩形模式下有效） */
    private int cornerRadius;

    private Paint fillPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private Paint borderPaint = new Paint(Paint.ANTI_ALIAS_FLAG);

    /** 边框区域 */
    private RectF borderRect = new RectF();

    /** 图片区域 */
    private RectF imageRect = new RectF();

    private Matrix shaderMatrix = new Matrix();
    private BitmapShader bitmapShader;
    private Bitmap currentBitmap;

    public ImageViewPlus(Context context, AttributeSet attrs) {
        super(context, attrs);

        TypedArray typedArray = context.obtainStyledAttributes(attrs, R.styleable.ImageViewPlus);
        // Styleable values are read by index. With no attributes set, the shape is 0, the border
        // is transparent and both sizes are 0 px.
        shapeType    = typedArray.getInt(3, 0);
        borderColor  = typedArray.getColor(0, Color.TRANSPARENT);
        borderWidth  = typedArray.getDimensionPixelSize(1, dpToPx(0));
        cornerRadius = typedArray.getDimensionPixelSize(2, dpToPx(0));
        typedArray.recycle();
    }

    @Override
    protected void onDraw(Canvas canvas) {

        Drawable drawable = getDrawable();
        Bitmap bitmap = drawableToBitmap(drawable);

        if (bitmap == null || shapeType == 0) {
            super.onDraw(canvas);
        } else {

            int viewWidth  = getWidth();
            int viewHeight = getHeight();

            // 实际宽度，高度
            int width  = Math.min(viewWidth, viewHeight);
            // A circle uses the shorter side for both dimensions, while a rounded rectangle uses
            // the full view size.
            float actualWidth  = shapeType == 1 ? width : viewWidth;
            float actualHeight = shapeType == 1 ? width : viewHeight;

            // 边框宽度
            float halfBorderWidth = borderWidth / 2f;
            float doubleBorderWidth = borderWidth * 2;

            // The shader is rebuilt only when the bitmap differs from the last one, but its matrix
            // is set again on every draw.
            if (bitmapShader == null || !bitmap.equals(currentBitmap)) {
                currentBitmap = bitmap;
                bitmapShader  = new BitmapShader(currentBitmap, Shader.TileMode.CLAMP, Shader.TileMode.CLAMP);
            }

            if (bitmapShader != null) {
                // Each axis is scaled on its own, so the aspect ratio is not kept: in a 100x100
                // view with a 4 px border, a 50x25 bitmap gets scales of 1.84 and 3.68.
                float scaleX = (actualWidth  - doubleBorderWidth) / bitmap.getWidth();
                float scaleY = (actualHeight - doubleBorderWidth) / bitmap.getHeight();
                shaderMatrix.setScale(scaleX, scaleY);
                bitmapShader.setLocalMatrix(shaderMatrix);
            }

            fillPaint.setShader(bitmapShader);
            borderPaint.setStyle(Paint.Style.STROKE);
            borderPaint.setStrokeWidth(borderWidth);
            borderPaint.setColor(borderWidth > 0 ? borderColor : Color.TRANSPARENT);

            if (shapeType == 1) {
                float originX = width / 2f;
                float originY = width / 2f;
                // Take width 100 and border 4: the stroke circle has radius 48 around (50,50) and
                // covers radii 46 to 50. After the translate, the fill circle at (46,46) with
                // radius 46 lands on (50,50) in view terms and meets the stroke's inner edge.
                canvas.drawCircle(originX, originY, originX - halfBorderWidth, borderPaint);
                canvas.translate(borderWidth, borderWidth);
                canvas.drawCircle(originX - borderWidth, originY - borderWidth, originX - borderWidth, fillPaint);
            } else if (shapeType == 2) {
                // The border rectangle is inset by half the stroke so the stroke stays inside the
                // view. The image rectangle is shrunk by twice the border and then shifted one
                // border width by the translate below.
                borderRect.set(halfBorderWidth, halfBorderWidth, actualWidth - halfBorderWidth, actualHeight - halfBorderWidth);
                imageRect.set(0, 0, actualWidth - doubleBorderWidth, actualHeight - doubleBorderWidth);
                // Both radii shrink with the border and stop at 0: cornerRadius 10 with border 4
                // gives 8 for the stroke and 6 for the picture.
                float rx = cornerRadius - halfBorderWidth > 0f ? cornerRadius - halfBorderWidth : 0f;
                float ix = cornerRadius - borderWidth     > 0f ? cornerRadius - borderWidth     : 0f;
                canvas.drawRoundRect(borderRect, rx, rx, borderPaint);
                canvas.translate(borderWidth, borderWidth);
                canvas.drawRoundRect(imageRect, ix, ix, fillPaint);
            }
        }
    }

    /** dp转px */
    private int dpToPx(int dp) {
        // Rounds to the nearest pixel: 3 dp at density 1.5 gives 4.5 + 0.5, cast to 5.
        return (int) (dp * getResources().getDisplayMetrics().density + 0.5f);
    }

    /**
     * drawable转bitmap
     */
    private Bitmap drawableToBitmap(Drawable drawable) {

        if (drawable instanceof BitmapDrawable) {
            return ((BitmapDrawable) drawable).getBitmap();
        } else if (drawable instanceof ColorDrawable) {
            // On each call, a ColorDrawable is painted into a fresh ARGB_8888 bitmap the size of
            // its current bounds.
            Rect rect = drawable.getBounds();
            int width = rect.right - rect.left;
            int height = rect.bottom - rect.top;
            int color = ((ColorDrawable) drawable).getColor();
            Bitmap bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
            Canvas canvas = new Canvas(bitmap);
            canvas.drawARGB(Color.alpha(color), Color.red(color), Color.green(color), Color.blue(color));
            return bitmap;
        }
        return null;
    }
}
