/*
 * Shows a modal loading spinner. The constructor inflates the layout, starts its frame animation
 * and sets it as content, so the spinner is already running when the dialog appears. One flag, set
 * through setOutsideCancelable, controls both back-key and outside-touch dismissal.
 */
package com.belnevex.pro.hudongba.view.dialog;

import android.app.Dialog;
import android.content.Context;
import android.graphics.drawable.AnimationDrawable;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.belnevex.pro.hudongba.R;

public class CustomLoadingDialog extends Dialog {
    /**
     * Starts true, so by default back dismisses while outside touches do not, because initView
     * turns outside dismissal off.
     */
    private boolean cancelableOnBack = true;
    private TextView messageView;

    public CustomLoadingDialog(Context context) {
        super(context, R.style.LoadingStyle);

        initView(context);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    private void initView(Context context) {
        View view = LayoutInflater.from(context).inflate(R.layout.layout_all_loading_dialog, null);
        ImageView ivLoading = (ImageView) view.findViewById(R.id.iv_loading_dialog);
        messageView = (TextView) view.findViewById(R.id.tv_loading_message);
        // The image's drawable must be an AnimationDrawable, or this cast throws during
        // construction.
        AnimationDrawable animation = (AnimationDrawable) ivLoading.getDrawable();
        animation.start();

        this.setCanceledOnTouchOutside(false);
        this.setContentView(view);
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Back is always consumed, so Dialog's own cancel path never runs and closing depends only
        // on cancelableOnBack. Every other key returns false.
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            if (cancelableOnBack)
                dismiss();
            return true;
        }
        return false;
    }

    /**
     * Sets the back-key flag and outside-touch dismissal together, so the two always agree.
     */
    public void setOutsideCancelable(boolean cancelable) {
        this.cancelableOnBack = cancelable;
        this.setCanceledOnTouchOutside(cancelable);
    }
}
