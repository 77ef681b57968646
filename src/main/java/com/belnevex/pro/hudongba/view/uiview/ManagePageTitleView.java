/*
 * Builds its title row lazily. The include_manage_page_title layout is inflated into this
 * RelativeLayout on the first global layout after attach, or on the first setTitle call, whichever
 * comes first. A global layout listener is registered on attach and removed on detach.
 */
package com.belnevex.pro.hudongba.view.uiview;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.ViewTreeObserver;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.belnevex.pro.hudongba.R;

public class ManagePageTitleView extends RelativeLayout implements ViewTreeObserver.OnGlobalLayoutListener {
    private TextView titleView;
    private TextView countView;

    public ManagePageTitleView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    public ManagePageTitleView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public ManagePageTitleView(Context context) {
        super(context);
    }


    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        // The listener fires on every layout pass while attached; initTitleViews returns early
        // after the first.
        getViewTreeObserver().addOnGlobalLayoutListener(this);
    }

    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        getViewTreeObserver().removeGlobalOnLayoutListener(this);
    }

    @Override
    public void onGlobalLayout() {
        initTitleViews(getContext());
    }

    private void initTitleViews(Context context) {
        // Inflating only while both views are still null keeps repeated layout passes and setTitle
        // from adding the layout twice.
        boolean isAbsent = titleView == null && countView == null;
        if(!isAbsent){
            return;
        }
        LayoutInflater.from(context).inflate(R.layout.include_manage_page_title, this);
        titleView = (TextView) findViewById(R.id.tv_manage_page_title);
        countView = (TextView) findViewById(R.id.tv_manage_page_counts);
    }


    public void setTitle(String title) {
        if (titleView == null) {
            initTitleViews(getContext());
        }
        titleView.setText(title);
    }
}
