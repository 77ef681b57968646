// Stand-in for the lzy image picker's CropImageView (com.lzy.imagepicker, not on Maven Central): a picture moved and zoomed under a fixed focus frame; saves what the frame holds.
package com.lzy.imagepicker.view;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapShader;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.Rect;
import android.graphics.RectF;
import android.graphics.Shader;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.os.Handler;
import android.os.Looper;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.ScaleGestureDetector;
import android.widget.ImageView;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

public class CropImageView extends ImageView {

    /** the frame's shape */
    public enum Style {
        RECTANGLE, CIRCLE
    }

    public interface OnBitmapSaveCompleteListener {

        void onBitmapSaveSuccess(File file);

        void onBitmapSaveError(File file);
    }

    private Style style = Style.RECTANGLE;
    private int focusWidth = 250;
    private int focusHeight = 250;
    private final RectF focusRect = new RectF();
    private final Matrix matrix = new Matrix();
    private final Paint maskPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint borderPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final ScaleGestureDetector scaleDetector;
    private final Handler handler = new Handler(Looper.getMainLooper());
    private OnBitmapSaveCompleteListener listener;
    private float lastX;
    private float lastY;
    private boolean saving;

    public CropImageView(Context context) {
        this(context, null);
    }

    /**
     * The AttributeSet goes only to ImageView, so colors, border width, frame size and style come
     * just from the defaults and setters here; the real view reads them from its own crop XML
     * attributes.
     */
    public CropImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setScaleType(ScaleType.MATRIX);
        maskPaint.setColor(0xAF000000);
        borderPaint.setStyle(Paint.Style.STROKE);
        borderPaint.setColor(Color.WHITE);
        borderPaint.setStrokeWidth(2 * context.getResources().getDisplayMetrics().density);
        scaleDetector = new ScaleGestureDetector(context, new ScaleGestureDetector.SimpleOnScaleGestureListener() {
            @Override
            public boolean onScale(ScaleGestureDetector detector) {
                matrix.postScale(detector.getScaleFactor(), detector.getScaleFactor(), detector.getFocusX(), detector.getFocusY());
                fitFocus();
                return true;
            }
        });
    }

    public void setFocusStyle(Style style) {
        this.style = style;
        invalidate();
    }

    /** frame size in px (shrunk, keeping its shape, where the view is smaller) */
    public void setFocusWidth(int width) {
        focusWidth = width;
        resetMatrix();
    }

    public void setFocusHeight(int height) {
        focusHeight = height;
        resetMatrix();
    }

    public void setOnBitmapSaveCompleteListener(OnBitmapSaveCompleteListener listener) {
        this.listener = listener;
    }

    @Override
    public void setImageDrawable(Drawable drawable) {
        super.setImageDrawable(drawable);
        resetMatrix();
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        resetMatrix();
    }

    /** centres the frame and makes the picture just cover it */
    private void resetMatrix() {
        Drawable d = getDrawable();
        if (getWidth() == 0 || getHeight() == 0 || focusWidth <= 0 || focusHeight <= 0) return;
        float k = Math.min(1f, Math.min((float) getWidth() / focusWidth, (float) getHeight() / focusHeight));
        float fw = focusWidth * k;
        float fh = focusHeight * k;
        focusRect.set((getWidth() - fw) / 2, (getHeight() - fh) / 2, (getWidth() + fw) / 2, (getHeight() + fh) / 2);
        if (d != null && d.getIntrinsicWidth() > 0 && d.getIntrinsicHeight() > 0) {
            float dw = d.getIntrinsicWidth();
            float dh = d.getIntrinsicHeight();
            float scale = Math.max(fw / dw, fh / dh);
            matrix.setScale(scale, scale);
            matrix.postTranslate(focusRect.centerX() - dw * scale / 2, focusRect.centerY() - dh * scale / 2);
            setImageMatrix(matrix);
        }
        invalidate();
    }

    private RectF imageRect() {
        Drawable d = getDrawable();
        RectF rect = new RectF(0, 0, d.getIntrinsicWidth(), d.getIntrinsicHeight());
        matrix.mapRect(rect);
        return rect;
    }

    /** keeps the picture covering the whole frame */
    private void fitFocus() {
        RectF img = imageRect();
        if (img.width() < focusRect.width() || img.height() < focusRect.height()) {
            float s = Math.max(focusRect.width() / img.width(), focusRect.height() / img.height());
            matrix.postScale(s, s, focusRect.centerX(), focusRect.centerY());
            img = imageRect();
        }
        float dx = 0;
        float dy = 0;
        if (img.left > focusRect.left) dx = focusRect.left - img.left;
        else if (img.right < focusRect.right) dx = focusRect.right - img.right;
        if (img.top > focusRect.top) dy = focusRect.top - img.top;
        else if (img.bottom < focusRect.bottom) dy = focusRect.bottom - img.bottom;
        matrix.postTranslate(dx, dy);
        setImageMatrix(matrix);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (getDrawable() == null) return false;
        scaleDetector.onTouchEvent(event);
        // the mean of the fingers, so adding or lifting one does not jump the picture
        float x = 0;
        float y = 0;
        int count = event.getPointerCount();
        int skip = event.getActionMasked() == MotionEvent.ACTION_POINTER_UP ? event.getActionIndex() : -1;
        int used = 0;
        for (int i = 0; i < count; i++) {
            if (i == skip) continue;
            x += event.getX(i);
            y += event.getY(i);
            used++;
        }
        if (used > 0) {
            x /= used;
            y /= used;
        }
        // Only a drag (the mean point of the fingers) and the pinch handled above move the picture
        // here; the real view can also turn it with two fingers and zoom it on a double tap.
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_MOVE:
                matrix.postTranslate(x - lastX, y - lastY);
                fitFocus();
                break;
            default:
                break;
        }
        lastX = x;
        lastY = y;
        return true;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        Path mask = new Path();
        mask.setFillType(Path.FillType.EVEN_ODD);
        mask.addRect(0, 0, getWidth(), getHeight(), Path.Direction.CW);
        if (style == Style.CIRCLE) {
            mask.addOval(focusRect, Path.Direction.CW);
        } else {
            mask.addRect(focusRect, Path.Direction.CW);
        }
        canvas.drawPath(mask, maskPaint);
        if (style == Style.CIRCLE) {
            canvas.drawOval(focusRect, borderPaint);
        } else {
            canvas.drawRect(focusRect, borderPaint);
        }
    }

    /**
     * Saves what the frame holds, scaled to expectWidth x exceptHeight, into folder (JPEG; PNG cut round for
     * CIRCLE unless isSaveRectangle), then calls the listener on the main thread.
     */
    public void saveBitmapToFile(File folder, int expectWidth, int exceptHeight, boolean isSaveRectangle) {
        Drawable d = getDrawable();
        if (saving || !(d instanceof BitmapDrawable)) return;
        saving = true;
        Bitmap source = ((BitmapDrawable) d).getBitmap();
        Matrix inverse = new Matrix();
        matrix.invert(inverse);
        RectF src = new RectF(focusRect);
        inverse.mapRect(src);
        // drawable px to bitmap px
        float kx = (float) source.getWidth() / d.getIntrinsicWidth();
        float ky = (float) source.getHeight() / d.getIntrinsicHeight();
        Rect r = new Rect(Math.round(src.left * kx), Math.round(src.top * ky), Math.round(src.right * kx), Math.round(src.bottom * ky));
        if (!r.intersect(0, 0, source.getWidth(), source.getHeight()) || r.isEmpty()) {
            r.set(0, 0, source.getWidth(), source.getHeight());
        }
        Bitmap cropped = Bitmap.createBitmap(source, r.left, r.top, r.width(), r.height());
        if (expectWidth > 0 && exceptHeight > 0 && (cropped.getWidth() != expectWidth || cropped.getHeight() != exceptHeight)) {
            cropped = Bitmap.createScaledBitmap(cropped, expectWidth, exceptHeight, true);
        }
        final boolean round = style == Style.CIRCLE && !isSaveRectangle;
        if (round) {
            Bitmap circle = Bitmap.createBitmap(cropped.getWidth(), cropped.getHeight(), Bitmap.Config.ARGB_8888);
            Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
            paint.setShader(new BitmapShader(cropped, Shader.TileMode.CLAMP, Shader.TileMode.CLAMP));
            new Canvas(circle).drawOval(new RectF(0, 0, circle.getWidth(), circle.getHeight()), paint);
            cropped = circle;
        }
        folder.mkdirs();
        String name = new SimpleDateFormat("yyyyMMdd_HHmmss_SSS", Locale.CHINA).format(new Date());
        final File file = new File(folder, "IMG_" + name + (round ? ".png" : ".jpg"));
        final Bitmap output = cropped;
        new Thread() {
            @Override
            public void run() {
                boolean ok;
                OutputStream out = null;
                try {
                    out = new FileOutputStream(file);
                    ok = output.compress(round ? Bitmap.CompressFormat.PNG : Bitmap.CompressFormat.JPEG, 90, out);
                } catch (IOException e) {
                    e.printStackTrace();
                    ok = false;
                } finally {
                    if (out != null) {
                        try {
                            out.close();
                        } catch (IOException e) {
                            e.printStackTrace();
                        }
                    }
                }
                final boolean success = ok;
                handler.post(new Runnable() {
                    @Override
                    public void run() {
                        saving = false;
                        if (listener == null) return;
                        if (success) {
                            listener.onBitmapSaveSuccess(file);
                        } else {
                            listener.onBitmapSaveError(file);
                        }
                    }
                });
            }
        }.start();
    }
}
