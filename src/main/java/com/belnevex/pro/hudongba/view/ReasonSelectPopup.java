/*
 * Shows a bottom wheel picker of entity descriptions in a full-screen popup and reports the chosen
 * entity through ClickCallback. The constructor builds the view, selects the middle item and
 * slides the menu in, and the wheel's change listener keeps `selected` current. Tapping above the
 * menu or on either button runs the slide-out animation and posts a dismiss 300 ms later. A button
 * tap also posts a confirm message with the same delay, and only the sure button delivers
 * `selected` to the listener, as the view's tag.
 */
package com.belnevex.pro.hudongba.view;

import android.content.Context;
import android.graphics.drawable.ColorDrawable;
import android.os.Handler;
import android.os.Message;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.view.animation.AnimationSet;
import android.view.animation.TranslateAnimation;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.TextView;

import app.api.service.entity.BaseSingleEntity;

import com.belnevex.pro.hudongba.R;
import com.belnevex.pro.hudongba.view.wheelview.OnWheelChangedListener;
import com.belnevex.pro.hudongba.view.wheelview.WheelAdapter;
import com.belnevex.pro.hudongba.view.wheelview.WheelView;

import java.util.ArrayList;
import java.util.List;

/**
 * @Description：原因选择pop
 */
public class ReasonSelectPopup<T extends BaseSingleEntity> extends PopupWindow implements View.OnClickListener {

    protected final int MSG_DISMISS = 1212;
    protected final int MSG_CONFIRM = 1213;

    private View rootView;
    private ImageView bgImage;

    private LinearLayout menuLayout;
    private TextView cancelButton;
    private TextView sureButton;
    private TextView titleView;

    private WheelView wheelView;
    private List<T> items;
    private T selected;

    private ClickCallback listener;


    /**
     * The no-argument form sets up nothing: the views, items, listener and selection stay null.
     */
    public ReasonSelectPopup() {
    }

    public ReasonSelectPopup(Context context, List<T> items, ClickCallback listener) {
        super(context);
        this.listener = listener;
        LayoutInflater minflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        rootView = minflater.inflate(R.layout.layout_reason_select_pop, null);

        bgImage = (ImageView) rootView.findViewById(R.id.iv_pop_bg);

        menuLayout = (LinearLayout) rootView.findViewById(R.id.layout_pop_menu);
        cancelButton = (TextView) rootView.findViewById(R.id.btn_datetime_cancel);
        sureButton = (TextView) rootView.findViewById(R.id.btn_datetime_sure);
        titleView = (TextView) rootView.findViewById(R.id.tv_title);
        cancelButton.setOnClickListener(this);
        sureButton.setOnClickListener(this);

        wheelView = (WheelView) rootView.findViewById(R.id.reason);

        this.items = items;
        // The starting selection is the middle item, for example index 2 of 5 entries; an empty
        // list makes this get throw IndexOutOfBoundsException.
        selected = this.items.get(this.items.size() / 2);
        wheelView.setAdapter(new DescWheelAdapter(this.items));
        wheelView.setCyclic(false);
        wheelView.setDrawShadows(true);
        wheelView.setVisibleItems(5);
        wheelView.setCurrentItem(this.items.size() / 2);
        wheelView.textSize = (int) context.getResources().getDimension(R.dimen.text_size_14);
        wheelView.addChangingListener(new OnWheelChangedListener() {

            @Override
            public void onChanged(WheelView wheel, int oldValue, int newValue) {
                // Keeps the value that will be confirmed in sync with the wheel position, using
                // newValue as an index into the same list the adapter was built from.
                selected = ReasonSelectPopup.this.items.get(newValue);
            }
        });

        this.setContentView(rootView);
        this.setWidth(ViewGroup.LayoutParams.MATCH_PARENT);
        this.setHeight(ViewGroup.LayoutParams.MATCH_PARENT);
        this.setFocusable(true);
        this.setAnimationStyle(R.style.AnimBottom);
        this.setOutsideTouchable(false);
        this.setBackgroundDrawable(new ColorDrawable(0xB0000000));
        // Every touch on the root is consumed. A press above the menu's top edge closes the popup
        // with no call to the listener.
        rootView.setOnTouchListener(new View.OnTouchListener() {
            public boolean onTouch(View v, MotionEvent event) {
                int height = rootView.findViewById(R.id.layout_pop_menu).getTop();
                int y = (int) event.getY();
                if (event.getAction() == MotionEvent.ACTION_DOWN) {
                    if (y < height) {
                        /**点击弹出框外面*/
                        animateOut();
                    }
                }
                return true;
            }
        });
        animateIn();
    }

    /**
     * Moves the wheel to the first item whose object_id and object_desc both equal those of the
     * argument; with no match the wheel stays where it is. Both fields of the argument must be
     * non-null because equals is called on them.
     */
    public <H extends BaseSingleEntity> void selectEntity(H cancelReason) {
        for (int i = 0; i < items.size(); i++) {
            if (cancelReason.object_id.equals(items.get(i).object_id)
                    && cancelReason.object_desc.equals(items.get(i).object_desc)) {
                wheelView.setCurrentItem(i);
                break;
            }
        }
    }

    public void setTitle(String title) {
        if (titleView != null) {
            titleView.setText(title);
        }
    }

    @Override
    public void onClick(View v) {
        // Confirm and dismiss are both posted 300 ms out, matching the slide-out duration. Confirm
        // is queued first, so it is handled no later than the dismiss.
        Message message = handler.obtainMessage(MSG_CONFIRM);
        message.obj = v;
        handler.sendMessageDelayed(message, 300);
        animateOut();
    }


    public void showAt(View view) {
        // The window's ColorDrawable fill is made fully transparent, so the only backdrop drawn is
        // bgImage, which animateIn fades in.
        getBackground().setAlpha(0);
        showAtLocation(view, Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL, 0, 0);
    }

    private void animateIn() {
        menuLayout.setVisibility(View.VISIBLE);
        AnimationSet animationSet1 = new AnimationSet(true);
        // Y runs from one full menu height below its place (1f of self) to its place (0f) over 300
        // ms.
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

        // Dismiss waits for the 300 ms slide-out so the animation plays before the window closes.
        handler.sendEmptyMessageDelayed(MSG_DISMISS, 300);
    }

    /**
     * Field initializers run after super(context) and before the constructor body, so this handler
     * exists before the listeners and animateIn can use it. The no-argument Handler binds to the
     * creating thread's Looper, so the popup must be built on a looper thread such as the main
     * one.
     */
    private Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case MSG_DISMISS:
                    dismiss();
                    break;
                case MSG_CONFIRM:
                    View v = (View) msg.obj;
                    // Cancel clicks end here without a callback; only the sure button gets the
                    // current selection as its tag before the listener sees it.
                    if (v.getId() == R.id.btn_datetime_sure) {
                        v.setTag(selected);
                        listener.onClick(v);
                    }
                    break;
            }
        }
    };

    /**
     * Wheel adapter that copies each item's object_desc once at construction, so later edits to
     * the items are not shown. getItem returns the same text as getItemText.
     */
    class DescWheelAdapter implements WheelAdapter {
        List<String> descriptions = new ArrayList<>();

        public DescWheelAdapter(List<T> items) {
            for (int i = 0; i < items.size(); i++) {
                descriptions.add(items.get(i).object_desc);
            }
        }

        @Override
        public Object getItem(int index) {
            return getItemText(index);
        }

        @Override
        public int getItemsCount() {
            if (descriptions == null) {
                return 0;
            } else {
                return descriptions.size();
            }
        }

        public String getItemText(int i) {
            return descriptions.get(i);
        }

        @Override
        public int getMaxLength() {
            return 50;
        }

    }
}
