/*
 * Lets the user drag one floating image, the child with id float_dialog_iv, inside this layout and
 * snaps it to the nearest side edge on release. A ViewDragHelper receives both intercepted and
 * direct touch events. Its callback captures only that image, clamps its position to the layout
 * and starts the settle animation that computeScroll drives frame by frame. onLayout records the
 * image size and layout width that the snap and the hit test read. A plain tap on the image goes
 * to the listener set with setOnClickImage.
 */
package com.belnevex.pro.hudongba.view;

import android.content.Context;
import android.graphics.Point;
import android.support.v4.widget.ViewDragHelper;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.belnevex.pro.hudongba.R;

public class DragLayout extends RelativeLayout {

    private ViewDragHelper dragHelper;
    private ImageView floatImage;
    private ViewDragHelper.Callback dragCallback;
    /**
     * Image width and height as of the last layout; filled in onLayout and read by onViewReleased
     * and onTouchEvent.
     */
    private Point imageSize = new Point();
    private int imageLeft,imageTop,layoutWidth;
    private ClickListener clickListener;


    public DragLayout(Context context) {
        this(context, null);
    }

    public DragLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        dragCallback = new DragCallback();
        dragHelper = ViewDragHelper.create(this,1.0f,dragCallback);
    }

    @Override
    protected void onFinishInflate() {
        try {
            // onLayout and onTouchEvent dereference floatImage, so this layout expects the child
            // with this id to be present after inflation.
            floatImage = (ImageView) findViewById(R.id.float_dialog_iv);
            if(floatImage!=null){
                floatImage.setOnClickListener(new OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        if(clickListener!=null){
                            clickListener.onClick();
                        }
                    }
                });
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        super.onFinishInflate();
    }

    class DragCallback extends ViewDragHelper.Callback{

        @Override
        public boolean tryCaptureView(View child, int pointerId) {
            // Only the floating image can be dragged; touches on other children are never
            // captured.
            return child==floatImage;
        }

        @Override
        public int getViewHorizontalDragRange(View child) {
            return getMeasuredWidth()-child.getMeasuredWidth();
        }

        @Override
        public int getViewVerticalDragRange(View child) {
            return getMeasuredHeight()-child.getMeasuredHeight();
        }

        //限制可拖动的范围
        @Override
        public int clampViewPositionHorizontal(View child, int left, int dx) {
            final int leftBound = getPaddingLeft();
            // Example: width 1080, child 150 and left padding 0 allow left positions from 0 to
            // 930; the left padding is subtracted on the right side as well.
            final int rightBound = getWidth() - child.getWidth() -leftBound;
            final int newLeft = Math.min(Math.max(left, leftBound), rightBound);
            return newLeft;
        }
        @Override
        public int clampViewPositionVertical(View child, int top, int dy) {
            final int topBound = getPaddingTop();
            final int bottomBound = getHeight() - child.getHeight()-topBound ;
            final int newTop = Math.min(Math.max(top, topBound), bottomBound);
            return newTop;
        }

        // 松手后吸附到最近的左边或右边
        @Override
        public void onViewReleased(View releasedChild, float xvel, float yvel) {
            if (releasedChild == floatImage) {
                // Compares the image centre with the layout midline. With width 1080 and a
                // 150-wide image at left 400, the centre is 475 < 540, so the image settles at
                // left 0. At left 500 the centre is 575, so it settles at 930. The top stays where
                // it was.
                if(floatImage.getLeft() + imageSize.x/2 < layoutWidth/2){
                    imageLeft = 0;
                    imageTop = floatImage.getTop();
                }else{
                    imageLeft = layoutWidth-imageSize.x;
                    imageTop = floatImage.getTop();
                }
                dragHelper.settleCapturedViewAt(imageLeft, imageTop);
                invalidate();
            }
        }


    }
    @Override
    public void computeScroll() {
        // continueSettling advances the animation started in onViewReleased by one step and
        // returns true while the image is still moving, so invalidate schedules the next frame.
        if (dragHelper.continueSettling(true)) {
            invalidate();
        }
    }


    // 记录悬浮图片的尺寸、位置以及布局宽度
    @Override
    protected void onLayout(boolean changed, int l, int t, int r, int b) {
        super.onLayout(changed, l, t, r, b);
        imageSize.x = floatImage.getWidth();
        imageSize.y = floatImage.getHeight();
        imageLeft = floatImage.getLeft();
        imageTop = floatImage.getTop();
        layoutWidth = getMeasuredWidth();
    }



    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        return dragHelper.shouldInterceptTouchEvent(ev);
    }

    // 只有触摸点落在悬浮图片上时才消费事件
    @Override
    public boolean onTouchEvent(MotionEvent event) {
        dragHelper.processTouchEvent(event);
        // Touches outside the image's current bounds return false, so this layout does not consume
        // them.
        if(event.getY()>floatImage.getTop() && event.getY()<floatImage.getTop()+imageSize.y && event.getX()>floatImage.getLeft() && event.getX()<floatImage.getLeft()+imageSize.x){
            return true;
        }
        return false;
    }

    public interface ClickListener{
        void onClick();
    }

    public void setOnClickImage(ClickListener clickListener){
        this.clickListener = clickListener;
    }
}
