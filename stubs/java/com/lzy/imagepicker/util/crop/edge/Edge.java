// Stand-in for the crop helpers' Edge (com.lzy.imagepicker.util.crop, not on Maven Central): the four edges of the one crop window, in view px.
package com.lzy.imagepicker.util.crop.edge;

import android.graphics.RectF;

public enum Edge {
    LEFT, TOP, RIGHT, BOTTOM;

    /** the window never gets narrower or lower than this, px */
    private static final int MIN_CROP_LENGTH_PX = 40;

    private float coordinate;

    public void initCoordinate(float coordinate) {
        this.coordinate = coordinate;
    }

    public float getCoordinate() {
        return coordinate;
    }

    public void offset(float distance) {
        coordinate += distance;
    }

    /** moves this edge to x (LEFT/RIGHT) or y (TOP/BOTTOM), kept inside imageRect and clear of the opposite edge */
    public void adjustCoordinate(float value, RectF imageRect) {
        switch (this) {
            case LEFT:
                coordinate = clamp(value, imageRect.left, RIGHT.coordinate - MIN_CROP_LENGTH_PX);
                break;
            case TOP:
                coordinate = clamp(value, imageRect.top, BOTTOM.coordinate - MIN_CROP_LENGTH_PX);
                break;
            case RIGHT:
                coordinate = clamp(value, LEFT.coordinate + MIN_CROP_LENGTH_PX, imageRect.right);
                break;
            case BOTTOM:
                coordinate = clamp(value, TOP.coordinate + MIN_CROP_LENGTH_PX, imageRect.bottom);
                break;
        }
    }

    private static float clamp(float value, float min, float max) {
        // a window smaller than the minimum leaves the edge where the bound puts it
        return Math.max(min, Math.min(value, Math.max(min, max)));
    }

    public static float getWidth() {
        return RIGHT.coordinate - LEFT.coordinate;
    }

    public static float getHeight() {
        return BOTTOM.coordinate - TOP.coordinate;
    }
}
