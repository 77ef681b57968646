/*
 * Caps the height of a FrameLayout at a fraction of the screen height, and an explicit maximum
 * read from XML can lower that cap further. The constructors read the attributes and then compute
 * maxHeight once. onMeasure passes that value to normal measuring as an AT_MOST limit.
 */
package com.belnevex.pro.hudongba.view;

import android.content.Context;
import android.content.res.TypedArray;
import android.util.AttributeSet;
import android.view.WindowManager;
import android.widget.FrameLayout;

import com.belnevex.pro.hudongba.R;
import com.belnevex.pro.hudongba.utils.CommonUtils;

public class MaxHeightView extends FrameLayout {
    /**
     * Fraction of the screen height; 0.6 unless the styleable entry at index 1 sets it.
     */
    private float heightRatio = 0.6f;//默认值
    /**
     * Explicit cap in pixels from the styleable entry at index 0; 0 means none.
     */
    private float maxHeight = 0f;

    public MaxHeightView(Context context) {
        super(context);
        applyMaxHeight();
    }

    public MaxHeightView(Context context, AttributeSet attrs) {
        super(context, attrs);
        readAttrs(context, attrs);
        applyMaxHeight();
    }

    public MaxHeightView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        readAttrs(context, attrs);
        applyMaxHeight();
    }

    private void readAttrs(Context context, AttributeSet attrs) {
        TypedArray a =  context.obtainStyledAttributes(attrs,R.styleable.MaxHeightView);
        int count = a.getIndexCount();
        for (int i = 0; i < count; i++) {
            int attr = a.getIndex(i);
            // Attribute indices are compared directly with 1 and 0, so they depend on the order of
            // entries in the MaxHeightView styleable.
            if(attr == 1) {
                heightRatio = a.getFloat(attr,0.6f);//最多占屏幕高度的60%
            }else if(attr == 0) {//优先使用自定义的最大高度
                maxHeight = a.getDimension(attr,0);
            }
        }
        a.recycle();
    }

    private void applyMaxHeight() {
        // With no explicit cap, the limit is screen height times ratio; with one, the smaller
        // value wins. For example, a 1920 screen and ratio 0.6 give 1152, so a 1500 px cap becomes
        // 1152 and an 800 px cap stays 800.
        if (maxHeight <= 0) {
            maxHeight = getScreenHeight(getContext()) * heightRatio;
        } else {
            maxHeight = Math.min(maxHeight, getScreenHeight(getContext()) * heightRatio);
        }
    }

    /**
     * Height is measured AT_MOST maxHeight, so content may be shorter but never taller than that.
     */
    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        /**改变heightMeasureSpec即可改变自定义View的最大高度*/
        super.onMeasure(widthMeasureSpec, MeasureSpec.makeMeasureSpec((int) maxHeight, MeasureSpec.AT_MOST));
    }

    @SuppressWarnings("deprecation")
    private int getScreenHeight(Context context) {
        WindowManager wm = (WindowManager) context.
                getSystemService(Context.WINDOW_SERVICE);
        // Read only at construction, so the cap does not follow later screen size changes such as
        // rotation.
        return wm.getDefaultDisplay().getHeight();
    }

}
