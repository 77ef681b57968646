/*
 * A TextView whose left, top, right and bottom compound drawables are drawn at sizes given by
 * custom XML attributes rather than only at their own size. The constructor collects the drawables
 * already set on the view and reads the eight size attributes. It then passes the drawables back
 * through the overridden setCompoundDrawablesWithIntrinsicBounds, which sets each drawable's
 * bounds from the stored sizes. The drawable setters reapply at once. The size setters only store
 * the value, so a new size shows only after applyDrawables or a drawable setter runs.
 */
package com.belnevex.pro.hudongba.view.uiview;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.widget.TextView;

import com.belnevex.pro.hudongba.R;

@SuppressLint("AppCompatCustomView")
public class ImageTextButton extends TextView {
    /**
     * In each size field, zero or less means use the drawable's own size instead: its intrinsic
     * width and its minimum height.
     */
    private  int leftHeight;        //左边图片高度
    private  int rightHeight;       //右边图片高度
    private  int leftWidth;         //左边图片宽度
    private  int rightWidth;        //右边图片宽度
    private  int bottomHeight;      //底部图片高度
    private  int topHeight;         //顶部图片高度
    private  int bottomWidth;       //底部图片宽度
    private  int topWidth;          //顶部图片宽度
    private Drawable drawableLeft;
    private Drawable drawableRight;
    private Drawable drawableTop;
    private Drawable drawableBottom;

    public ImageTextButton(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        initAttributes(context, attrs);
    }
    public ImageTextButton(Context context) {
        this(context, null);
    }
    public ImageTextButton(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }
    /**
     * 初始化参数和属性
     *
     */
    private void initAttributes(Context context, AttributeSet attrs){
        //初始化图片资源参数
        Drawable[] drawables = this.getCompoundDrawables();
        // getCompoundDrawables returns the array in the order left, top, right, bottom, which is
        // why index 1 is top and 2 is right.
        for(int i=0;i<drawables.length;i++){
            Drawable drawable = drawables[i];
            if(drawable != null){
                switch (i){
                    case 0:
                        drawableLeft = drawable;
                        break;
                    case 1:
                        drawableTop = drawable;
                        break;
                    case 2:
                        drawableRight = drawable;
                        break;
                    case 3:
                        drawableBottom = drawable;
                        break;
                }
            }
        }
        // With no attributes, as for a view built in code, every size stays 0 and the captured
        // drawables are not reapplied here.
        if (attrs != null){
            TypedArray ta = context.obtainStyledAttributes(attrs, R.styleable.ImageTextButton);
            int n = ta.getIndexCount();
            for (int i = 0; i < n; i++){
                int attr = ta.getIndex(i);
                // The cases compare the raw styleable index with literals 0 to 7, so the mapping
                // depends on the attribute order in R.styleable.ImageTextButton. As coded, 0 and 1
                // are bottom height and width, then left, right and top follow in height-width
                // pairs.
                switch (attr){
                    case 3:
                        // getIndexCount lists only attributes present in the XML, so the 40
                        // fallback is not reached here. getDimension returns pixels and the cast
                        // truncates, so 24.6px becomes 24.
                        leftWidth = (int)ta.getDimension(3,40.0f);
                        break;
                    case 2:
                        leftHeight = (int)ta.getDimension(2,40.0f);
                        break;
                    case 5:
                        rightWidth = (int)ta.getDimension(5,40.0f);
                        break;
                    case 4:
                        rightHeight = (int)ta.getDimension(4,40.0f);
                        break;
                    case 7:
                        topWidth = (int)ta.getDimension(7,40.0f);
                        break;
                    case 6:
                        topHeight = (int)ta.getDimension(6,40.0f);
                        break;
                    case 1:
                        bottomWidth =(int) ta.getDimension(1,40.0f);
                        break;
                    case 0:
                        bottomHeight =(int) ta.getDimension(0,40.0f);
                        break;

                }
            }
            // Recycled only after every value has been read, because the TypedArray can't be used
            // after this call.
            ta.recycle();
            // Reapplies the drawables captured above so the sizes just read take effect.
            this.setCompoundDrawablesWithIntrinsicBounds(drawableLeft,
                    drawableTop, drawableRight, drawableBottom);
        }

    }
    //  重写系统自带的方法
    @Override
    public void setCompoundDrawablesWithIntrinsicBounds(Drawable left,
                                                        Drawable top,
                                                        Drawable right,
                                                        Drawable bottom) {

        // Each side picks its width and height on its own. For example, leftWidth 0 with an
        // intrinsic width of 48 gives 48, while leftWidth 30 gives 30 whatever the image is.
        if (left != null) {
            left.setBounds(0, 0,
                    leftWidth <= 0 ? left.getIntrinsicWidth() : leftWidth,
                    leftHeight <= 0 ? left.getMinimumHeight() : leftHeight);
        }
        if (right != null) {
            right.setBounds(0, 0,
                    rightWidth <= 0 ? right.getIntrinsicWidth() : rightWidth,
                    rightHeight <= 0 ? right.getMinimumHeight() : rightHeight);
        }
        if(top != null){
            top.setBounds(0, 0,
                    topWidth <= 0 ? top.getIntrinsicWidth() : topWidth,
                    topHeight <= 0 ? top.getMinimumHeight() : topHeight);
        }
        if(bottom != null){
            bottom.setBounds(0, 0,
                    bottomWidth <= 0 ? bottom.getIntrinsicWidth() : bottomWidth,
                    bottomHeight <= 0 ? bottom.getMinimumHeight() : bottomHeight);
        }

        // setCompoundDrawables keeps the bounds just set instead of replacing them with the
        // intrinsic size.
        this.setCompoundDrawables(left, top, right, bottom);
    }
    /**
     * 将drawable赋给相应位置的控件
     */
    public void applyDrawables(){
        // Runs the stored drawables back through the sizing override. Call this after changing a
        // size field for the new size to show.
        this.setCompoundDrawablesWithIntrinsicBounds(drawableLeft,
                drawableTop, drawableRight, drawableBottom);
    }

    //一系列的getter和setter方法
    public Drawable getDrawableTop() {
        return drawableTop;
    }

    /**
     * Like the other drawable setters, this stores the drawable and reapplies all four sides at
     * once with the current sizes.
     */
    public void setDrawableTop(Drawable drawableTop) {
        this.drawableTop = drawableTop;
        applyDrawables();
    }

    public int getLeftHeight() {
        return leftHeight;
    }

    /**
     * Like every size setter, this stores the value only and does not resize or redraw anything.
     */
    public void setLeftHeight(int leftHeight) {
        this.leftHeight = leftHeight;
    }

    public Drawable getDrawableBottom() {
        return drawableBottom;
    }

    public void setDrawableBottom(Drawable drawableBottom) {
        this.drawableBottom = drawableBottom;
        applyDrawables();
    }

    public Drawable getDrawableLeft() {
        return drawableLeft;
    }

    public void setDrawableLeft(Drawable drawableLeft) {
        this.drawableLeft = drawableLeft;
        applyDrawables();
    }

    public Drawable getDrawableRight() {
        return drawableRight;
    }

    public void setDrawableRight(Drawable drawableRight) {
        this.drawableRight = drawableRight;
        applyDrawables();
    }

    public int getTopWith() {
        return topWidth;
    }

    public void setTopWith(int topWith) {
        this.topWidth = topWith;
    }

    public int getTopHeight() {
        return topHeight;
    }

    public void setTopHeight(int topHeight) {
        this.topHeight = topHeight;
    }

    public int getBottomWith() {
        return bottomWidth;
    }

    public void setBottomWith(int bottomWith) {
        this.bottomWidth = bottomWith;
    }

    public int getBottomHeight() {
        return bottomHeight;
    }

    public void setBottomHeight(int bottomHeight) {
        this.bottomHeight = bottomHeight;
    }

    public int getRightWith() {
        return rightWidth;
    }

    public void setRightWith(int rightWith) {
        this.rightWidth = rightWith;
    }

    public int getRightHeight() {
        return rightHeight;
    }

    public void setRightHeight(int rightHeight) {
        this.rightHeight = rightHeight;
    }

    public int getLeftWith() {
        return leftWidth;
    }

    /**
     * The new width shows only after applyDrawables or one of the drawable setters runs.
     */
    public void setLeftWith(int leftWith) {
        this.leftWidth = leftWith;
    }

}
