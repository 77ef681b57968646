/*
 * Shows a modal error message with a single confirm button. Back presses are ignored, so tapping
 * the button is the only way the user can close it. The title and button text can be replaced
 * after construction.
 */
package com.belnevex.pro.hudongba.view.dialog;

import android.app.Dialog;
import android.content.Context;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.belnevex.pro.hudongba.R;
import com.belnevex.pro.hudongba.utils.CommonUtils;

public class ErrorHintDialog extends Dialog implements View.OnClickListener {

    private Button sureButton;
    private TextView titleView;

    public ErrorHintDialog(Context context) {
        super(context, R.style.TransDialog3);

        initView(context);
    }

    private void initView(Context context) {
        setContentView(View.inflate(context, R.layout.layout_error_hint_dialog, null));

        titleView = (TextView) this.findViewById(R.id.tv_title);
        sureButton = (Button) this.findViewById(R.id.btn_dialog_sure);
        sureButton.setOnClickListener(this);
    }

    /**
     * The empty override swallows back presses, so Dialog's default dismissal never runs.
     */
    @Override
    public void onBackPressed() {
        // 禁止返回
    }

    /**
     * A null or empty title leaves the layout's own text in place, and setSureText below follows
     * the same rule.
     */
    public void setTitleText(String title) {
        if (titleView != null) {
            if (!CommonUtils.isNullOrEmpty(title)) {
                titleView.setText(title);
            }
        }
    }

    public void setSureText(String text) {
        if (sureButton != null) {
            if (!CommonUtils.isNullOrEmpty(text)) {
                sureButton.setText(text);
            }
        }
    }

    /**
     * Only the confirm button registers this listener, so any click here closes the dialog.
     */
    @Override
    public void onClick(View v) {
        dismiss();
    }

}
