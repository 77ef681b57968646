/*
 * Serves as the base for drawn loading indicators. A subclass supplies the drawing in onDraw and
 * its ValueAnimator list in createAnimators, while this class holds the host view and drives those
 * animators. refreshAnimators must run before applyStatus, which does nothing while the list is
 * null. applyStatus starts animators that are not running, or ends or cancels running ones;
 * stopping one restores its value to the default and asks the host to redraw.
 */
package com.belnevex.pro.hudongba.view.uiview;

import android.graphics.Canvas;
import android.graphics.Paint;
import android.view.View;

import com.nineoldandroids.animation.ValueAnimator;

import java.lang.ref.WeakReference;
import java.util.List;



public abstract class BaseIndicatorController {

    public enum AnimStatus {
        START, END, CANCEL
    }

    /**
     * Weak reference, so the controller does not keep a detached view alive; once it is cleared,
     * every accessor falls back to null or zero.
     */
    private WeakReference<View> viewRef;
    private List<ValueAnimator> animators;
    /**
     * Four slots indexed by animator position in applyStatus; stopping animator i copies
     * defaultValues[i] back here and sets resetFlags[i].
     */
    float[] currentValues 	= {0.5f,0.2f,0.9f,0.6f};
    boolean[] resetFlags = {true, true, true, true};
    private float[] defaultValues = {0.5f,0.2f,0.9f,0.6f};

    public abstract void onDraw(Canvas canvas, Paint paint);

    public abstract List<ValueAnimator> createAnimators();

    public void setView(View view) {
        this.viewRef = new WeakReference<>(view);
    }

    public View getView() {
        return viewRef != null ? viewRef.get() : null;
    }
    
    public int getViewWidth(){
    	return getView() != null ? getView().getWidth() : 0;
    }
    
    public int getViewHeight(){
    	return getView() != null ? getView().getHeight() : 0;
    }

    public void invalidateView() {
        if (getView() != null) {
            // postInvalidate rather than invalidate, so the redraw request can come from an
            // animator callback or any other thread.
            getView().postInvalidate();
        }
    }

    public void refreshAnimators(){
        animators =	createAnimators();
    }

    public void applyStatus(AnimStatus status){
        if(animators == null) return;

        int count = animators.size();

        for(int i = 0; i < count; i++) {

            ValueAnimator animator = animators.get(i);

            boolean started = animator.isStarted();

            switch (status) {
                case START:
                    if (!started) {
                        animator.start();
                    }
                    break;
                case END:
                    if(started){
                        animator.end();
                        currentValues[i] = defaultValues[i];
                        resetFlags[i] = true;
                        invalidateView();
                    }
                    break;
                case CANCEL:
                    if(started){
                        animator.cancel();
                        currentValues[i] = defaultValues[i];
                        resetFlags[i] = true;
                        invalidateView();
                    }
                    break;
                default:
                    break;
            }
        }
    }

}
