/*
 * Dims the screen around the camera manager's framing rectangle: setCameraManager supplies the
 * frame, drawViewfinder asks for a redraw, and onDraw paints four translucent bands that leave the
 * frame itself clear.
 */
package com.belnevex.pro.hudongba.zxing.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Rect;
import android.util.AttributeSet;
import android.view.View;

import com.belnevex.pro.hudongba.zxing.camera.CameraManager;

/**
 * 扫码取景层：把扫描框以外的区域盖上半透明遮罩，扫描框的边框和扫描线由界面的图片显示。
 */
public final class ViewfinderViewNew extends View {

    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private CameraManager cameraManager;

    public ViewfinderViewNew(Context context, AttributeSet attrs) {
        super(context, attrs);
        // 0x60000000 is black at alpha 0x60, 96 of 255, about 38% opaque.
        paint.setColor(0x60000000);
    }

    public void setCameraManager(CameraManager cameraManager) {
        this.cameraManager = cameraManager;
    }

    /**
     * 重新绘制扫描框
     */
    public void drawViewfinder() {
        invalidate();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        // Until both a manager and a frame exist nothing is painted, so the view stays
        // transparent.
        if (cameraManager == null) {
            return;
        }
        Rect frame = cameraManager.getFramingRect();
        if (frame == null) {
            return;
        }
        int width = getWidth();
        int height = getHeight();
        // Top and bottom bands span the full width; the side bands cover only the frame's rows, so
        // no area is darkened twice.
        canvas.drawRect(0, 0, width, frame.top, paint);
        canvas.drawRect(0, frame.top, frame.left, frame.bottom, paint);
        canvas.drawRect(frame.right, frame.top, width, frame.bottom, paint);
        canvas.drawRect(0, frame.bottom, width, height, paint);
    }
}
