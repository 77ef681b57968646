/*
 * Shows a full-screen splash image from a file. It closes after a three-second countdown, when the
 * user taps the skip label, or when the user taps the image if a splash target is cached. The
 * constructor does all the work: if the file decodes to a bitmap, the dialog shows itself and
 * starts the timer; otherwise it is never shown. Dismissal cancels the timer, and dismiss does
 * nothing when DialogUtil reports the context invalid.
 */
package com.belnevex.pro.hudongba.view.dialog;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.Bitmap;
import android.os.CountDownTimer;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.belnevex.pro.hudongba.R;
import com.belnevex.pro.hudongba.utils.BitmapUtils;
import com.belnevex.pro.hudongba.utils.CacheHelper;
import com.belnevex.pro.hudongba.utils.CommonUtils;
import com.belnevex.pro.hudongba.utils.DialogUtil;
import com.belnevex.pro.hudongba.utils.SplashLoader;

import java.io.File;

public class SplashDialog extends Dialog implements DialogInterface.OnDismissListener {

    private Context context;
    private TextView countdownView;
    private ImageView logoView;
    private boolean shouldShow = true;

    /**
     * Runs 3000 ms in total with 1000 ms ticks. onTick writes the remaining whole seconds,
     * truncated, so 1999 ms displays 1.
     */
    private CountDownTimer countDownTimer = new CountDownTimer(3_000, 1_000) {
        @Override
        public void onTick(long millisUntilFinished) {
            countdownView.setText(millisUntilFinished/1_000 + "秒跳过");
        }

        @Override
        public void onFinish() {
            dismiss();
        }
    };

    /**
     * Callers need not call show, because initView shows the dialog itself once the image decodes.
     */
    public SplashDialog(Context context, File bitmapData) {
        super(context, R.style.SplashDialog);
        initView(context, bitmapData);
    }

    private void initView(Context context, File bitmapData) {
        this.context = context;

        SplashLoader tools = new SplashLoader(context);
        tools.start();

        this.setContentView(LayoutInflater.from(context).inflate(R.layout.layout_splash_dialog, null));
        logoView = (ImageView) this.findViewById(R.id.iv_splash_logo_service);
        ViewGroup.LayoutParams params = logoView.getLayoutParams();
        // The height is the first getScreenSize value divided by 0.5625, which is the same as
        // multiplying by 16/9: 1080 gives 1920.
        params.height = (int) (CommonUtils.getScreenSize()[0] / 0.5625d);
        logoView.setLayoutParams(params);

        countdownView = (TextView) this.findViewById(R.id.tv_countdown);
        countdownView.setOnClickListener(this::onSkipClicked);

        // A null bitmap leaves the dialog unshown and the timer unstarted.
        Bitmap bitmap = BitmapUtils.decodeFile(bitmapData);
        if (bitmap != null) {
            logoView.setImageBitmap(bitmap);
            logoView.setVisibility(View.VISIBLE);
            String openType = CacheHelper.getString(context, "splash.open_type", "");
            String openTypeValue = CacheHelper.getString(context, "splash.open_type_value", "");
            // Statistics are logged only when an open type or value is cached and the value is not
            // "6". onSplashClicked tests the same condition, so a logged splash is also one that
            // closes when tapped.
            if ((!CommonUtils.isNullOrEmpty(openType) || !CommonUtils.isNullOrEmpty(openTypeValue)) && !"6".equals(openTypeValue)) {
                CommonUtils.logStatistics("flashscreen", "Android_flashscreen", "", "homepage", "", "");
                CommonUtils.removeInfoCache("flashscreen");
            }
            logoView.setOnClickListener(v -> this.onSplashClicked(openType, openTypeValue, v));
            shouldShow = true;
            this.show();
            // countdownView is already assigned above, so the first tick has a view to write into.
            countDownTimer.start();
        } else {
            shouldShow = false;
        }
        // Registered in both branches, so any later dismissal stops the timer.
        this.setOnDismissListener(this);
    }

    private void onSkipClicked(View view) {
        dismiss();
    }

    private void onSplashClicked(String openType, String openTypeValue, View view) {
        // If both values are empty, or the value is "6", image taps do nothing and the splash
        // stays until the countdown ends or the user taps skip.
        if (!(CommonUtils.isNullOrEmpty(openType) && CommonUtils.isNullOrEmpty(openTypeValue)) && !"6".equals(openTypeValue)) {
            dismiss();
        }
    }

    @Override
    public void onDismiss(DialogInterface dialog) {
        // Stops further onTick and onFinish calls after the dialog has closed.
        if (countDownTimer != null) {
            countDownTimer.cancel();
        }
    }

    @Override
    public void dismiss() {
        // The timer, the skip label and the image tap all go through this guard, because each of
        // them calls dismiss.
        if (DialogUtil.isContextInvalid(context)) return;
        super.dismiss();
    }

}
