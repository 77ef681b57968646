/*
 * Full-screen popup with a bottom menu of up to four buttons whose clicks are forwarded to a
 * ClickCallback. The constructor inflates the layout, wires every button to this class and slides
 * the menu in at once. Any click starts the 300 ms slide-out and posts both the click and a
 * dismiss to run after it. The listener therefore sees the clicked view, cancel included, only
 * once the animation has played, while a press above the menu closes the popup without a callback.
 * setExportMode chooses which buttons and dividers are visible.
 */
package com.belnevex.pro.hudongba.view;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.drawable.ColorDrawable;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.view.animation.AnimationSet;
import android.view.animation.TranslateAnimation;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;

import com.belnevex.pro.hudongba.R;

/**
 * @Description：三个按钮的弹出
 */
public class ThreeButtonPopup extends PopupWindow implements View.OnClickListener {

    protected final int MSG_DISMISS = 1212;
    protected final int MSG_CLICK = 1213;
    private View rootView;
    private ImageView bgImage;
    private LinearLayout menuLayout;
    private Button topButton;
    private Button phoneButton;
    private Button emailButton;
    private Button cancelButton;
    private View divider;
    /**
     * Divider that setExportMode shows or hides together with the phone button.
     */
    private final View exportDivider;

    private ClickCallback listener;

    @SuppressLint("ClickableViewAccessibility")
    public ThreeButtonPopup(Context context, ClickCallback listener) {
        super(context);
        this.listener = listener;
        LayoutInflater minflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        rootView = minflater.inflate(R.layout.layout_three_btn_pop, null);

        bgImage = (ImageView) rootView.findViewById(R.id.iv_pop_bg);
        menuLayout = (LinearLayout) rootView.findViewById(R.id.layout_del_all_menu);
        topButton = (Button) rootView.findViewById(R.id.btn_export_top);
        divider = rootView.findViewById(R.id.view_line);
        exportDivider = rootView.findViewById(R.id.export_line);
        phoneButton = (Button) rootView.findViewById(R.id.btn_export_phone);
        emailButton = (Button) rootView.findViewById(R.id.btn_export_email);
        cancelButton = (Button) rootView.findViewById(R.id.btn_pop_cancel);
        topButton.setOnClickListener(this);
        cancelButton.setOnClickListener(this);
        emailButton.setOnClickListener(this);
        phoneButton.setOnClickListener(this);
        this.setContentView(rootView);
        this.setWidth(ViewGroup.LayoutParams.MATCH_PARENT);
        this.setHeight(ViewGroup.LayoutParams.MATCH_PARENT);
        this.setFocusable(true);
        this.setOutsideTouchable(false);
        this.setBackgroundDrawable(new ColorDrawable(0xB0000000));
        /**
         * 为弹出窗口实现监听类
         */
        rootView.setOnTouchListener((v, event) -> {
            int height = rootView.findViewById(R.id.layout_del_all_menu).getTop();
            int y = (int) event.getY();
            if (event.getAction() == MotionEvent.ACTION_DOWN) {
                if (y < height) {
                    /**点击弹出框外面*/
                    animateOut();
                }
            }
            return true;
        });
        animateIn();
    }

    @Override
    public void onClick(View v) {
        // The click is delivered 300 ms later, when the slide-out started by animateOut ends. The
        // View travels in msg.obj so the listener receives the original clicked view.
        Message message = handler.obtainMessage(MSG_CLICK);
        message.obj = v;
        handler.sendMessageDelayed(message, 300);
        animateOut();
    }

    private void animateIn() {
        menuLayout.setVisibility(View.VISIBLE);
        AnimationSet animationSet1 = new AnimationSet(true);
        // Slides the menu up from one full menu height below its place, while bgImage fades from
        // transparent to opaque over the same 300 ms.
        TranslateAnimation translateAnimation = new TranslateAnimation(
                Animation.RELATIVE_TO_SELF, 0f, Animation.RELATIVE_TO_SELF, 0f,
                Animation.RELATIVE_TO_SELF, 1f,
                Animation.RELATIVE_TO_SELF, 0f
        );
        translateAnimation.setDuration(300);
        animationSet1.addAnimation(translateAnimation);
        menuLayout.startAnimation(animationSet1);

        bgImage.setVisibility(View.VISIBLE);
        AnimationSet alphaAnimationSet = new AnimationSet(true);
        AlphaAnimation alphaAnimation = new AlphaAnimation(0, 1);
        alphaAnimation.setDuration(300);
        alphaAnimationSet.addAnimation(alphaAnimation);
        bgImage.startAnimation(alphaAnimation);
    }

    private void animateOut() {
        AnimationSet animationSet1 = new AnimationSet(true);
        TranslateAnimation translateAnimation = new TranslateAnimation(
                Animation.RELATIVE_TO_SELF, 0f, Animation.RELATIVE_TO_SELF, 0f,
                Animation.RELATIVE_TO_SELF, 0f,
                Animation.RELATIVE_TO_SELF, 1f
        );
        translateAnimation.setDuration(300);
        animationSet1.addAnimation(translateAnimation);
        menuLayout.startAnimation(animationSet1);

        AnimationSet alphaAnimationSet = new AnimationSet(true);
        AlphaAnimation alphaAnimation = new AlphaAnimation(1, 0);
        alphaAnimation.setDuration(300);
        alphaAnimationSet.addAnimation(alphaAnimation);
        bgImage.startAnimation(alphaAnimation);

        // Closing is deferred by the animation's 300 ms so the slide-out is visible.
        handler.sendEmptyMessageDelayed(MSG_DISMISS, 300);
    }

    @SuppressLint("HandlerLeak")
    private Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case MSG_DISMISS:
                    dismiss();
                    break;
                case MSG_CLICK:
                    View v = (View) msg.obj;
                    listener.onClick(v);
                    break;
            }
        }
    };


    /**
     * 设置导出模式显示按钮
     *
     * @param isExportEmail 是否显示导出电话按钮
     */
    public void setExportMode(boolean isExportEmail) {
        // Both modes hide the top button and its divider. With true, the phone button and its
        // divider appear and the email button takes the gray selector background. With false, the
        // phone button and its divider are hidden and the email button takes
        // bg_bottom_pop_new_cancel_selector.
        if (isExportEmail) {
            topButton.setVisibility(View.GONE);
            divider.setVisibility(View.GONE);
            phoneButton.setVisibility(View.VISIBLE);
            exportDivider.setVisibility(View.VISIBLE);
            emailButton.setBackgroundResource(R.drawable.btn_pop_up_one_btn_gray_selector);
        } else {
            topButton.setVisibility(View.GONE);
            divider.setVisibility(View.GONE);
            phoneButton.setVisibility(View.GONE);
            exportDivider.setVisibility(View.GONE);
            emailButton.setBackgroundResource(R.drawable.bg_bottom_pop_new_cancel_selector);
        }


    }
}
