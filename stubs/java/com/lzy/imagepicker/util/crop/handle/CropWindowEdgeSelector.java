// Stand-in for the crop helpers' CropWindowEdgeSelector (com.lzy.imagepicker.util.crop, not on Maven Central): the grabbed part of the crop window and how a drag moves it.
package com.lzy.imagepicker.util.crop.handle;

import android.graphics.RectF;

import com.lzy.imagepicker.util.crop.edge.Edge;

public enum CropWindowEdgeSelector {
    TOP_LEFT(Edge.TOP, Edge.LEFT),
    TOP_RIGHT(Edge.TOP, Edge.RIGHT),
    BOTTOM_LEFT(Edge.BOTTOM, Edge.LEFT),
    BOTTOM_RIGHT(Edge.BOTTOM, Edge.RIGHT),
    LEFT(null, Edge.LEFT),
    TOP(Edge.TOP, null),
    RIGHT(null, Edge.RIGHT),
    BOTTOM(Edge.BOTTOM, null),
    /** the inside: the whole window moves */
    CENTER(null, null);

    private final Edge horizontalEdge;
    private final Edge verticalEdge;

    CropWindowEdgeSelector(Edge horizontalEdge, Edge verticalEdge) {
        this.horizontalEdge = horizontalEdge;
        this.verticalEdge = verticalEdge;
    }

    /** moves the grabbed edges (or the window, for CENTER) to the point x, y, inside imageRect */
    public void updateCropWindow(float x, float y, RectF imageRect) {
        if (this == CENTER) {
            float left = Edge.LEFT.getCoordinate();
            float top = Edge.TOP.getCoordinate();
            float right = Edge.RIGHT.getCoordinate();
            float bottom = Edge.BOTTOM.getCoordinate();
            float dx = x - (left + right) / 2;
            float dy = y - (top + bottom) / 2;
            dx = Math.max(imageRect.left - left, Math.min(dx, imageRect.right - right));
            dy = Math.max(imageRect.top - top, Math.min(dy, imageRect.bottom - bottom));
            Edge.LEFT.offset(dx);
            Edge.RIGHT.offset(dx);
            Edge.TOP.offset(dy);
            Edge.BOTTOM.offset(dy);
            return;
        }
        if (horizontalEdge != null) {
            horizontalEdge.adjustCoordinate(y, imageRect);
        }
        if (verticalEdge != null) {
            verticalEdge.adjustCoordinate(x, imageRect);
        }
    }
}
