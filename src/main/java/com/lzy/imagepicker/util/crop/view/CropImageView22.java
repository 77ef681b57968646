/*
 * An ImageView that lays a movable crop window over its bitmap and saves the selected region as a
 * JPEG file. After each layout the window is set just inside the displayed bitmap's bounds through
 * the static Edge coordinates, so those coordinates are shared by every instance. A touch-down
 * picks a handle through CropGeometry, moves drag it, and each draw paints the thirds grid, the
 * dimmed mask with its border, and the corner marks from the same coordinates. Cropping maps the
 * window back into bitmap pixels through the image matrix. Saving writes on a background thread
 * and reports back through a main-looper handler to a static listener.
 */
package com.lzy.imagepicker.util.crop.view;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.PointF;
import android.graphics.Rect;
import android.graphics.RectF;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.support.annotation.NonNull;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.widget.ImageView;

import com.lzy.imagepicker.R;
import com.lzy.imagepicker.util.crop.util.CropGeometry;
import com.lzy.imagepicker.util.crop.util.DensityUtil;
import com.lzy.imagepicker.util.crop.edge.Edge;
import com.lzy.imagepicker.util.crop.handle.CropWindowEdgeSelector;
import com.lzy.imagepicker.view.CropImageView;

import java.io.File;
import java.io.IOException;
import java.io.OutputStream;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

/**
 * Custom view that provides cropping capabilities to an image.
 */
public class CropImageView22 extends ImageView {

    /**
     * Set in onSizeChanged and used only as the far extent of the mask strips in drawOverlay; it
     * stays 0 until the first size change.
     */
    int viewHeight = 0;
    int viewWidth = 0;
    /**
     * Set on the calling thread in saveCroppedImage and cleared on the writer thread, hence
     * volatile; while true, further save requests are ignored.
     */
    private volatile boolean saving = false;
    /**
     * Distance that the corner marks sit outside the crop border, used with cornerStrokeWidth in
     * drawCorners.
     */
    private float cornerOffset;
    private float cornerLength;

    private Paint borderPaint;
    private Paint gridPaint;
    private Paint cornerPaint;
    /**
     * Static, so the listener set on any instance receives the results of every instance's saves;
     * SaveHandler reads it when each message is delivered.
     */
    private static CropImageView.OnBitmapSaveCompleteListener saveListener;
    /**
     * One handler for the whole class, created when the class loads and bound to the main looper.
     */
    private static Handler messageHandler = new SaveHandler();

    /**
     * Displayed bitmap bounds in view coordinates, recomputed on each layout and passed to
     * updateCropWindow while dragging.
     */
    private RectF cropRect = new RectF();
    private float touchTolerance;
    private float cornerStrokeWidth;
    /**
     * Non-null only between a touch-down that hit a handle and the following up or cancel;
     * moveHandle does nothing while it is null.
     */
    private CropWindowEdgeSelector edgeSelector;
    /**
     * Gap between the finger and the grabbed handle, filled by CropGeometry.getOffset and added
     * back in moveHandle so the handle keeps its place relative to the finger instead of jumping
     * to it.
     */
    private PointF touchOffset = new PointF();

    public CropImageView22(Context context) {
        super(context);
        initPaints(context);
    }

    public CropImageView22(Context context, AttributeSet attrs) {
        super(context,attrs);
        initPaints(context);
    }

    /**
     * All three paints share one color and differ only in stroke width: 3 dp for the border, 1 dp
     * for the grid and 5 dp for the corners.
     */
    private void initPaints(@NonNull Context context) {
        borderPaint = new Paint();
        borderPaint.setStyle(Paint.Style.STROKE);
        borderPaint.setStrokeWidth(DensityUtil.dp2px(context, 3f));
        borderPaint.setColor(Color.parseColor("#FF6C00"));
        gridPaint = new Paint();
        gridPaint.setStyle(Paint.Style.STROKE);
        gridPaint.setStrokeWidth(DensityUtil.dp2px(context, 1f));
        gridPaint.setColor(Color.parseColor("#FF6C00"));
        cornerPaint = new Paint();
        cornerPaint.setStyle(Paint.Style.STROKE);
        cornerPaint.setStrokeWidth(DensityUtil.dp2px(context, 5f));
        cornerPaint.setColor(Color.parseColor("#FF6C00"));

        // 拖动边界的时候触摸的范围的大小
        touchTolerance = DensityUtil.dp2px(context, 24f);

        // Not applied to any paint; it only feeds the corner-mark offsets in drawCorners.
        cornerStrokeWidth = DensityUtil.dp2px(context, 3f);
        cornerOffset = DensityUtil.dp2px(context, 5f);
        cornerLength = DensityUtil.dp2px(context, 20f);
    }

    /**
     * Every layout pass resets the window to the bitmap bounds inset by 1%, so a selection made
     * before a relayout is overwritten.
     */
    @Override
    protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
        super.onLayout(changed, left, top, right, bottom);
        cropRect = getBitmapRect();
        initEdges(cropRect);
    }

    /**
     * Grid first, then the mask and border, then the corner marks, so the corners paint over the
     * border.
     */
    @Override
    protected void onDraw(@NonNull Canvas canvas) {
        super.onDraw(canvas);
        drawGrid(canvas);
        drawOverlay(canvas);
        drawCorners(canvas);
    }

    public void setOnBitmapSaveCompleteListener(CropImageView.OnBitmapSaveCompleteListener listener) {
        CropImageView22.saveListener = listener;
    }

    /**
     * Returns a new rotated bitmap, or the input unchanged when the angle is 0, the input is null,
     * memory runs out, or createBitmap hands back the same object; the input is never recycled
     * here.
     */
    public Bitmap rotateBitmap(Bitmap bitmap, int rotateDegree) {
        if (rotateDegree != 0 && bitmap != null) {
            Matrix matrix = new Matrix();
            matrix.setRotate(rotateDegree, (float) bitmap.getWidth() / 2, (float) bitmap.getHeight() / 2);
            try {
                Bitmap converted = Bitmap.createBitmap(bitmap, 0, 0, bitmap.getWidth(), bitmap.getHeight(), matrix, true);
                if (bitmap != converted) {
                    return converted;
                }
            } catch (OutOfMemoryError ex) {
                ex.printStackTrace();
            }
        }
        return bitmap;
    }

    /**
     * A touch-down returns true even when no handle is hit, so the view keeps getting the
     * gesture's moves. Moves stop the parent from intercepting, and up or cancel lets it intercept
     * again.
     */
    @Override
    public boolean onTouchEvent(@NonNull MotionEvent event) {
        if (isEnabled()) {
            switch (event.getAction()) {
                case MotionEvent.ACTION_DOWN:
                    selectHandle(event.getX(), event.getY());
                    return true;
                case MotionEvent.ACTION_UP:
                case MotionEvent.ACTION_CANCEL:
                    getParent().requestDisallowInterceptTouchEvent(false);
                    releaseHandle();
                    return true;
                case MotionEvent.ACTION_MOVE:
                    moveHandle(event.getX(), event.getY());
                    getParent().requestDisallowInterceptTouchEvent(true);
                    return true;
                default:
                    return false;
            }
        } else {
            return false;
        }
    }

    /**
     * Maps the crop window to a pixel rectangle in the bitmap. For example, with translation 100,
     * scale 2 and left edge 150, x = (-100 + 150) / 2 = 25. Width is clamped so x + width never
     * passes the bitmap width. Returns null unless the drawable is a BitmapDrawable.
     */
    public Rect getImageRect() {
        Drawable drawable = getDrawable();
        if (drawable == null || !(drawable instanceof BitmapDrawable)) {
            return null;
        }

        final float[] matrixValues = new float[9];
        getImageMatrix().getValues(matrixValues);

        //当ImageView内图片小于ImageView时，处理偏移量
        float offSetX = (matrixValues[2] > 0 ? -matrixValues[2] : 0);
        float offSetY = (matrixValues[5] > 0 ? -matrixValues[5] : 0);

        final Bitmap bitmap = ((BitmapDrawable) drawable).getBitmap();

        // 获取当前ImageView的实际显示比例
        final float x = (offSetX + Edge.LEFT.getCoordinate()) / matrixValues[0];
        final float y = (offSetY + Edge.TOP.getCoordinate()) / matrixValues[4];
        final float width = Math.min(Edge.getWidth() / matrixValues[0], bitmap.getWidth() - x);
        final float height = Math.min(Edge.getHeight() / matrixValues[4], bitmap.getHeight() - y);
        return new Rect((int) x, (int) y, (int) (x + width), (int) (y + height));
    }

    /**
     * Uses the same mapping as getImageRect but copies the region out. Float values are truncated
     * to int, so the result can be up to one pixel short of the window.
     */
    public Bitmap getCroppedImage() {
        Drawable drawable = getDrawable();
        if (drawable == null || !(drawable instanceof BitmapDrawable)) {
            return null;
        }

        float[] matrixValues = new float[9];
        getImageMatrix().getValues(matrixValues);

        //当ImageView内图片小于ImageView时，处理偏移量
        float offSetX = (matrixValues[2] > 0 ? -matrixValues[2] : 0);
        float offSetY = (matrixValues[5] > 0 ? -matrixValues[5] : 0);

        Bitmap bitmap = ((BitmapDrawable) drawable).getBitmap();

        // 获取当前ImageView的实际显示比例
        float x = (offSetX + Edge.LEFT.getCoordinate()) / matrixValues[0];
        float y = (offSetY + Edge.TOP.getCoordinate()) / matrixValues[4];
        float width = Math.min(Edge.getWidth() / matrixValues[0], bitmap.getWidth() - x);
        float height = Math.min(Edge.getHeight() / matrixValues[4], bitmap.getHeight() - y);
        return Bitmap.createBitmap(bitmap, (int) x, (int) y, (int) width, (int) height);
    }

    /**
     * Gives the drawable's displayed rectangle in view coordinates, clipped to the view. For
     * example, a 400x300 drawable at scale 2 and translation (0, 60) in an 800x1000 view gives (0,
     * 60, 800, 660). With no drawable it returns an empty rect.
     */
    private RectF getBitmapRect() {
        Drawable drawable = this.getDrawable();
        if (drawable == null) {
            return new RectF();
        }

        float[] matrixValues = new float[9];
        this.getImageMatrix().getValues(matrixValues);

        float scaleX = matrixValues[Matrix.MSCALE_X];
        float scaleY = matrixValues[Matrix.MSCALE_Y];
        float transX = matrixValues[Matrix.MTRANS_X];
        float transY = matrixValues[Matrix.MTRANS_Y];

        int drawableIntrinsicWidth = drawable.getIntrinsicWidth();
        int drawableIntrinsicHeight = drawable.getIntrinsicHeight();

        int drawableDisplayWidth = Math.round(drawableIntrinsicWidth * scaleX);
        int drawableDisplayHeight = Math.round(drawableIntrinsicHeight * scaleY);

        float left = Math.max(transX, 0);
        float top = Math.max(transY, 0);
        float right = Math.min(left + drawableDisplayWidth, this.getWidth());
        float bottom = Math.min(top + drawableDisplayHeight, this.getHeight());

        return new RectF(left, top, right, bottom);
    }

    /**
     * Insets each side by 1% of the bitmap rect. An 800 px wide rect starts the window 8 px in
     * from the left and right.
     */
    private void initEdges(@NonNull RectF bitmapRect) {
        float cropWidth = bitmapRect.width() * 0.01f;
        float cropHeight = bitmapRect.height() * 0.01f;
        Edge.LEFT.initCoordinate(bitmapRect.left + cropWidth);
        Edge.TOP.initCoordinate(bitmapRect.top + cropHeight);
        Edge.RIGHT.initCoordinate(bitmapRect.right - cropWidth);
        Edge.BOTTOM.initCoordinate(bitmapRect.bottom - cropHeight);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        viewWidth = w;
        viewHeight = h;
    }

    /**
     * Two vertical and two horizontal lines split the window into thirds. For a 300 px wide window
     * they sit 100 px in from each side.
     */
    private void drawGrid(@NonNull Canvas canvas) {
        final float l = Edge.LEFT.getCoordinate();
        final float t = Edge.TOP.getCoordinate();
        final float r = Edge.RIGHT.getCoordinate();
        final float b = Edge.BOTTOM.getCoordinate();

        final float oneThirdCropWidth = Edge.getWidth() / 3;
        final float x1 = l + oneThirdCropWidth;
        canvas.drawLine(x1, t, x1, b, gridPaint);
        final float x2 = r - oneThirdCropWidth;
        canvas.drawLine(x2, t, x2, b, gridPaint);

        final float oneThirdCropHeight = Edge.getHeight() / 3;
        final float y1 = t + oneThirdCropHeight;
        canvas.drawLine(l, y1, r, y1, gridPaint);
        final float y2 = b - oneThirdCropHeight;
        canvas.drawLine(l, y2, r, y2, gridPaint);
    }

    /**
     * Four strips frame the window without overlapping: the left strip covers the full height, the
     * top and bottom strips span only from the left edge, and the right strip starts below the top
     * edge. A new Paint is allocated on every draw.
     */
    public void drawOverlay(@NonNull Canvas canvas) {
        Paint mPaint = new Paint();
        mPaint.setColor(getResources().getColor(R.color.color_1a));

        // Draw "left" mask
        canvas.drawRect(0, 0, (int) Edge.LEFT.getCoordinate(), viewHeight, mPaint);
        // Draw "top" mask
        canvas.drawRect((int) Edge.LEFT.getCoordinate(), 0, viewWidth, (int) Edge.TOP.getCoordinate(), mPaint);
        // Draw "right" mask
        canvas.drawRect((int) Edge.RIGHT.getCoordinate(), (int) Edge.TOP.getCoordinate(), viewWidth, viewHeight, mPaint);
        // Draw "bottom" mask
        canvas.drawRect((int) Edge.LEFT.getCoordinate(), (int) Edge.BOTTOM.getCoordinate(), (int) Edge.RIGHT.getCoordinate(), viewHeight, mPaint);
        // The border is drawn with float coordinates, while the mask edges are truncated to int.
        canvas.drawRect(Edge.LEFT.getCoordinate(), Edge.TOP.getCoordinate(), Edge.RIGHT.getCoordinate(), Edge.BOTTOM .getCoordinate(), borderPaint);
    }

    private void drawCorners(@NonNull Canvas canvas) {
        final float l = Edge.LEFT.getCoordinate();
        final float t = Edge.TOP.getCoordinate();
        final float r = Edge.RIGHT.getCoordinate();
        final float b = Edge.BOTTOM.getCoordinate();

        // Corner lines sit just outside the border; they overlap each other at the corner point
        final float lineOffset = (cornerOffset - cornerStrokeWidth) / 2;
        final float lineExtension = cornerOffset - cornerStrokeWidth / 2;

        // Top-left
        canvas.drawLine(l - lineOffset, t - lineExtension, l - lineOffset, t + cornerLength, cornerPaint);
        canvas.drawLine(l - lineExtension, t - lineOffset, l + cornerLength, t - lineOffset, cornerPaint);

        // Top-right
        canvas.drawLine(r + lineOffset, t - lineExtension, r + lineOffset, t + cornerLength, cornerPaint);
        canvas.drawLine(r + lineExtension, t - lineOffset, r - cornerLength, t - lineOffset, cornerPaint);

        // Bottom-left
        canvas.drawLine(l - lineOffset, b + lineExtension, l - lineOffset, b - cornerLength, cornerPaint);
        canvas.drawLine(l - lineExtension, b + lineOffset, l + cornerLength, b + lineOffset, cornerPaint);

        // Bottom-right
        canvas.drawLine(r + lineOffset, b + lineExtension, r + lineOffset, b - cornerLength, cornerPaint);
        canvas.drawLine(r + lineExtension, b + lineOffset, r - cornerLength, b + lineOffset, cornerPaint);
    }

    /**
     * CropGeometry returns null when the touch is farther than touchTolerance from every handle.
     * Only a hit records the offset and redraws.
     */
    private void selectHandle(float x, float y) {
        final float l = Edge.LEFT.getCoordinate();
        final float t = Edge.TOP.getCoordinate();
        final float r = Edge.RIGHT.getCoordinate();
        final float b = Edge.BOTTOM.getCoordinate();

        edgeSelector = CropGeometry.getPressedHandle(x, y, l, t, r, b, touchTolerance);

        if (edgeSelector != null) {
            CropGeometry.getOffset(edgeSelector, x, y, l, t, r, b, touchOffset);
            invalidate();
        }
    }

    /**
     * The crop and the file name are computed on the calling thread, because getCroppedImage reads
     * the view's drawable and matrix. Only compression and the file write run on the new thread.
     */
    public void saveCroppedImage(File saveFile) {
        if (saving) {
            return;
        }
        saving = true;
        final Bitmap croppedBitmap = getCroppedImage();
        final Bitmap.CompressFormat format = Bitmap.CompressFormat.JPEG;
        final File imageFile = createImageFile(saveFile, "IMG_", ".jpg");

        new Thread() {
            @Override
            public void run() {
                writeBitmap(croppedBitmap, format, imageFile);
            }
        }.start();
    }

    /**
     * Runs on the writer thread at JPEG quality 90. The message target is the main-looper handler,
     * so listener callbacks always run on the UI thread. Bitmap.createBitmap can return the source
     * bitmap itself when the crop covers all of it, which is why the displayed-bitmap check comes
     * before recycling.
     */
    private void writeBitmap(Bitmap bitmap, Bitmap.CompressFormat format, File saveFile) {
        OutputStream outputStream = null;
        try {
            Uri uri = Uri.fromFile(saveFile);
            outputStream = getContext().getContentResolver().openOutputStream(uri);
            if (outputStream != null && bitmap.compress(format, 90, outputStream)) {
                // 1001: saved successfully
                Message.obtain(messageHandler, 1001, saveFile).sendToTarget();
            } else {
                // 1002: saving failed
                Message.obtain(messageHandler, 1002, saveFile).sendToTarget();
            }
        } catch (IOException e) {
            e.printStackTrace();
            // 1002: saving failed
            Message.obtain(messageHandler, 1002, saveFile).sendToTarget();
        } finally {
            if (outputStream != null) {
                try {
                    outputStream.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }

        // Cleared only after the stream is closed and the result message is posted.
        saving = false;
        // The bitmap is recycled once written unless the view still displays it, so callers must
        // not use it after saving.
        Drawable drawable = getDrawable();
        if (!(drawable instanceof BitmapDrawable) || ((BitmapDrawable) drawable).getBitmap() != bitmap) {
            bitmap.recycle();
        }
    }

    /**
     * Creates the directory if needed and adds a .nomedia file, which tells the Android media
     * scanner to skip the folder. The name is prefix, a second-resolution timestamp and suffix, so
     * two saves in the same second get the same file.
     */
    private File createImageFile(File dir, String prefix, String suffix) {
        if (!dir.exists() || !dir.isDirectory()) {
            dir.mkdirs();
        }
        try {
            File file = new File(dir, ".nomedia");
            if (!file.exists()) {
                file.createNewFile();
            }
        } catch (IOException e) {
            e.printStackTrace();
        }

        String timeStamp = new SimpleDateFormat("yyyyMMdd_HHmmss", Locale.CHINA).format(new Date(System.currentTimeMillis()));
        String imageFileName = prefix + timeStamp + suffix;
        return new File(dir, imageFileName);
    }

    /**
     * Redraws only when a handle was actually held.
     */
    private void releaseHandle() {
        if (edgeSelector != null) {
            edgeSelector = null;
            invalidate();
        }
    }

    /**
     * Shifts the finger position by the stored offset before handing it to the selector, which
     * updates the shared Edge coordinates within cropRect.
     */
    private void moveHandle(float x, float y) {
        if (edgeSelector == null) {
            return;
        }
        x += touchOffset.x;
        y += touchOffset.y;
        edgeSelector.updateCropWindow(x, y, cropRect);
        invalidate();
    }

    /**
     * Static nested class, so it holds no reference to a view; it reaches the listener only
     * through the static field.
     */
    private static class SaveHandler extends Handler {

        public SaveHandler() {
            super(Looper.getMainLooper());
        }

        @Override
        public void handleMessage(Message msg) {
            // Every message this class posts carries the target File in obj; what codes other than
            // 1001 and 1002 are ignored.
            File file = (File) msg.obj;
            switch (msg.what) {
                case 1001: {
                    if (saveListener != null) {
                        saveListener.onBitmapSaveSuccess(file);
                    }
                    break;
                }
                case 1002: {
                    if (saveListener != null) {
                        saveListener.onBitmapSaveError(file);
                    }
                    break;
                }
            }
        }
    }
}
