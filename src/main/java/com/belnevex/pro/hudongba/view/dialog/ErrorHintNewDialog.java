/*
 * Works like ErrorHintDialog but is bound to a ResultErrorEntity. When the confirm button closes
 * it, error codes "10010" and "116" first trigger the handleLoginExpired hook with the stored
 * context. Back presses are ignored.
 */
package com.belnevex.pro.hudongba.view.dialog;

import android.app.Dialog;
import android.content.Context;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import app.api.service.entity.ResultErrorEntity;

import com.belnevex.pro.hudongba.R;
import com.belnevex.pro.hudongba.utils.CommonUtils;

public class ErrorHintNewDialog extends Dialog implements View.OnClickListener {

    private Button sureButton;
    private TextView titleView;
    /**
     * onClick dereferences this, so it must be non-null and have a non-null errorCode.
     */
    private ResultErrorEntity errorEntity;
    private Context context;

    public ErrorHintNewDialog(Context context, ResultErrorEntity errorEntity) {
        super(context, R.style.TransDialog3);
        this.errorEntity = errorEntity;
        this.context = context;
        initView(context);
    }

    private void initView(Context context) {
        setContentView(View.inflate(context, R.layout.layout_error_hint_dialog, null));

        titleView = (TextView) this.findViewById(R.id.tv_title);
        sureButton = (Button) this.findViewById(R.id.btn_dialog_sure);
        sureButton.setOnClickListener(this);
    }

    @Override
    public void onBackPressed() {
        // 禁止返回
    }

    /**
     * A null or empty argument keeps the current text, as in setSureText.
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

    @Override
    public void onClick(View v) {
        // Codes are compared as strings: "10010" runs the hook and then dismisses, while "500"
        // only dismisses. The hook always runs before dismiss.
        if(errorEntity.errorCode.equals("10010") ||
                errorEntity.errorCode.equals("116")){
            handleLoginExpired(ErrorHintNewDialog.this.context);
        }
        dismiss();
    }

    /**
     * Empty here, so subclasses override it to react to the listed codes. It receives the context
     * that was passed to the constructor.
     */
    protected void handleLoginExpired(Context baseActivity) {

    }

}
