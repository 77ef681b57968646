/*
 * A full-screen popup that animates in from the bottom, with a confirm button and a cancel button
 * that both report to the caller's listener. Building it dims the host activity's window to 0.3
 * alpha, and the dismiss listener restores full alpha. The dim therefore lasts from construction
 * until dismissal, whether or not the popup is shown in between. A press above the menu block
 * closes it.
 */
package com.belnevex.pro.hudongba.view.popup;

import android.app.Activity;
import android.content.Context;
import android.graphics.drawable.ColorDrawable;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.view.animation.AnimationSet;
import android.view.animation.TranslateAnimation;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.belnevex.pro.hudongba.R;

public class JoinOptionPopup extends PopupWindow {

    private View contentView;
    /**
     * Both buttons share onClickListener, so the caller tells them apart by view id,
     * R.id.bind_sure or R.id.cancel.
     */
    private TextView sureButton, cancelButton;

    public JoinOptionPopup(final Activity activity, View.OnClickListener onClickListener) {
        super(activity);
        initView(activity, onClickListener);
    }

    private void initView(final Activity activity, View.OnClickListener onClickListener) {
        contentView = ((LayoutInflater) activity.getSystemService(Context.LAYOUT_INFLATER_SERVICE)).inflate(R.layout.layout_join_option_pop, null);
        this.setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE);
        cancelButton = (TextView) contentView.findViewById(R.id.cancel);
        sureButton = (TextView) contentView.findViewById(R.id.bind_sure);
        sureButton.setOnClickListener(onClickListener);
        cancelButton.setOnClickListener(onClickListener);
        setContentView(contentView);
        // Match-parent on both axes makes the content cover the whole screen. The transparent area
        // above the menu then acts as the outside region that the touch listener handles.
        setWidth(ViewGroup.LayoutParams.MATCH_PARENT);
        setHeight(ViewGroup.LayoutParams.MATCH_PARENT);
        // Focusable, so the popup receives key events such as back while it is shown.
        setFocusable(true);
        setTouchable(true);
        setOutsideTouchable(true);
        setAnimationStyle(R.style.AnimBottom);
        // Color 0 gives a fully transparent background, so only the layout's own views are
        // visible.
        setBackgroundDrawable(new ColorDrawable(0));
        // The dim is applied here at construction, not when the popup is shown.
        setWindowAlpha(activity, 0.3f);
        setOnDismissListener(new OnDismissListener() {
            @Override
            public void onDismiss() {
                // Runs on every dismissal, whatever caused it, so the window is always restored.
                setWindowAlpha(activity, 1f);
            }
        });
        contentView.setOnTouchListener(new View.OnTouchListener() {
            public boolean onTouch(View v, MotionEvent event) {
                // getTop is measured in contentView coordinates. With a top of 800, a press at y
                // 300 dismisses, while a press at y 900 lands inside the menu and is ignored.
                int height = contentView.findViewById(R.id.layout_del_all_menu).getTop();
                int y = (int) event.getY();
                if (event.getAction() == MotionEvent.ACTION_DOWN) {
                    if (y < height) {
                        dismissWithAnimation();
                    }
                }
                // Returns true for every event, so all touches on the content view are consumed.
                return true;
            }
        });

    }

    /**
     * Changes the alpha of the whole activity window, contents included; passing 1f restores it.
     */
    public void setWindowAlpha(Activity activity, float f) {
        WindowManager.LayoutParams lp = activity.getWindow().getAttributes();
        lp.alpha = f;
        activity.getWindow().addFlags(WindowManager.LayoutParams.FLAG_DIM_BEHIND);
        activity.getWindow().setAttributes(lp);
    }

    /**
     * 关闭pop 使用默认的动画
     */
    private void dismissWithAnimation() {
        AnimationSet mHiddenAction = new AnimationSet(true);
        TranslateAnimation translate = new TranslateAnimation(
                Animation.RELATIVE_TO_SELF, 0, Animation.RELATIVE_TO_SELF, 0,
                Animation.RELATIVE_TO_SELF, 0, Animation.RELATIVE_TO_SELF, 1f);
        translate.setDuration(300);
        mHiddenAction.addAnimation(translate);
        AnimationSet alpga = new AnimationSet(true);
        AlphaAnimation alphaAnimation = new AlphaAnimation(1f, 0f);
        alphaAnimation.setDuration(300);
        alpga.addAnimation(alphaAnimation);
        dismiss();
    }

}
