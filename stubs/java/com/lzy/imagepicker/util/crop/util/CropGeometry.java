// Stand-in for the crop helpers' CropGeometry (com.lzy.imagepicker.util.crop, not on Maven Central): which part of the crop window a touch grabs.
package com.lzy.imagepicker.util.crop.util;

import android.graphics.PointF;

import com.lzy.imagepicker.util.crop.handle.CropWindowEdgeSelector;

public class CropGeometry {

    /** the corner, edge or inside of the window (l, t, r, b) within tolerance of x, y; null when none */
    public static CropWindowEdgeSelector getPressedHandle(float x, float y, float left, float top,
                                                          float right, float bottom, float tolerance) {
        boolean nearLeft = Math.abs(x - left) <= tolerance;
        boolean nearRight = Math.abs(x - right) <= tolerance;
        boolean nearTop = Math.abs(y - top) <= tolerance;
        boolean nearBottom = Math.abs(y - bottom) <= tolerance;
        boolean betweenX = x > left && x < right;
        boolean betweenY = y > top && y < bottom;
        if (nearLeft && nearTop) return CropWindowEdgeSelector.TOP_LEFT;
        if (nearRight && nearTop) return CropWindowEdgeSelector.TOP_RIGHT;
        if (nearLeft && nearBottom) return CropWindowEdgeSelector.BOTTOM_LEFT;
        if (nearRight && nearBottom) return CropWindowEdgeSelector.BOTTOM_RIGHT;
        if (nearLeft && betweenY) return CropWindowEdgeSelector.LEFT;
        if (nearRight && betweenY) return CropWindowEdgeSelector.RIGHT;
        if (nearTop && betweenX) return CropWindowEdgeSelector.TOP;
        if (nearBottom && betweenX) return CropWindowEdgeSelector.BOTTOM;
        if (betweenX && betweenY) return CropWindowEdgeSelector.CENTER;
        return null;
    }

    /** the distance from the touch to the exact spot of the grabbed handle, so the handle doesn't jump to the finger */
    public static void getOffset(CropWindowEdgeSelector handle, float x, float y, float left, float top,
                                 float right, float bottom, PointF touchOffset) {
        float dx = 0;
        float dy = 0;
        switch (handle) {
            case TOP_LEFT:
                dx = left - x;
                dy = top - y;
                break;
            case TOP_RIGHT:
                dx = right - x;
                dy = top - y;
                break;
            case BOTTOM_LEFT:
                dx = left - x;
                dy = bottom - y;
                break;
            case BOTTOM_RIGHT:
                dx = right - x;
                dy = bottom - y;
                break;
            case LEFT:
                dx = left - x;
                break;
            case TOP:
                dy = top - y;
                break;
            case RIGHT:
                dx = right - x;
                break;
            case BOTTOM:
                dy = bottom - y;
                break;
            case CENTER:
                dx = (right + left) / 2 - x;
                dy = (top + bottom) / 2 - y;
                break;
        }
        touchOffset.x = dx;
        touchOffset.y = dy;
    }
}
