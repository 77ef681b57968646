/*
 * Shows the app's prompt dialogs, error toasts, splash and ad windows, and a short-lived overlay
 * banner. Every show method except showNotificationWindow first calls isContextInvalid and does
 * nothing, or returns null, when the context is not a live Activity. The button dialogs share one
 * pattern: inflate a layout, fill in its texts and build a Dialog with the UpdateDialog style.
 * Each caller listener is wrapped so the dialog is dismissed before the listener runs, which makes
 * a null listener act as a plain close button. The returned dialogs let callers dismiss them
 * later.
 */
package com.belnevex.pro.hudongba.utils;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.PixelFormat;
import android.os.Build;
import android.support.v4.app.NotificationManagerCompat;
import android.text.method.LinkMovementMethod;
import android.text.method.ScrollingMovementMethod;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import app.api.service.entity.ResultErrorEntity;

import com.belnevex.pro.hudongba.R;
import com.belnevex.pro.hudongba.app.MainApplication;
import com.belnevex.pro.hudongba.view.dialog.ErrorHintDialog;
import com.belnevex.pro.hudongba.view.dialog.ErrorHintNewDialog;
import com.belnevex.pro.hudongba.view.dialog.SplashDialog;
import com.belnevex.pro.hudongba.view.image.ImageLoader;

import java.io.File;
import java.util.Timer;
import java.util.TimerTask;

public class DialogUtil {


    /**
     * 判断当前活动是否finish或者destroyed
     *
     * @return 默认提示已经销毁 true, 没销毁false
     */
    public static boolean isContextInvalid(Context context) {

        // Only a non-null Activity can count as valid. Null and any other context, such as the
        // application context, return true, so these helpers never show anything from them.
        // isDestroyed is checked only on API 17 and above, where it exists. An exception during
        // the check is printed and treated as still valid.
        if (context != null && context instanceof Activity) {
            try {
                Activity activity = (Activity) context;
                if (activity.isFinishing()) {
                    return true;
                }

                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR1) {
                    if (activity.isDestroyed()) {
                        return true;
                    }
                }
                return false;
            } catch (Exception e) {
                e.printStackTrace();
                return false;
            }

        }
        return true;
    }

    /**
     * 获取系统通知是否打开
     */
    public static boolean isNotificationEnabled() {
        // Reads the app-level notification switch through the application context, so no Activity
        // is needed.
        NotificationManagerCompat notification = NotificationManagerCompat.from(MainApplication.appContext);
        boolean isOpened = notification.areNotificationsEnabled();
        return isOpened;
    }


    /**
     * 显示启动页
     */
    public static void showSplashDialog(Context activity) {
        // The area id read here selects both the end-time key and the image file name, so each
        // area keeps its own splash image and expiry.
        String areaId = CacheHelper.getString(activity, "splash.area_id", "");
        String splashImageEndTime = LoginUtils.getString(activity, "SPNewUtil.splash_image_endtime" + areaId, "");
        boolean isTimeOut = true;
        //没有结束时间时视为已过期，不展示
        if (!CommonUtils.isNullOrEmpty(splashImageEndTime)) {
            long endTime;
            // A value of 10 characters or fewer is parsed with the day-only pattern, and anything
            // longer with the full seconds pattern. Either result is then compared with the
            // current time in milliseconds.
            if (splashImageEndTime.length() <= 10) {
                endTime = Long.valueOf(CommonUtils.dateToMillis(splashImageEndTime, "yyyy-MM-dd"));
            } else {
                endTime = Long.valueOf(CommonUtils.dateToMillis(splashImageEndTime, "yyyy-MM-dd HH:mm:ss"));
            }
            isTimeOut = endTime < System.currentTimeMillis();
        }

        // The splash appears only when the image file exists, its end time lies in the future and
        // the context is a live Activity. The SplashDialog is constructed with the file, and no
        // reference to it is kept here.
        File splashImgFile = new File(AppStore.splashImageDir + areaId);
        if (splashImgFile.exists() && !isTimeOut && !isContextInvalid(activity)) {
            new SplashDialog(activity, splashImgFile);
        }
    }


    /**
     * 显示一些错误或者按按钮提示的对话框
     *
     * @param context     Dialog显示容器
     * @param tipMessage  提示信息
     * @param title       标题
     * @param buttonText  按钮文字
     * @param clickEvent  操作事件
     */
    public static Dialog showOneButtonDialog(Context context, CharSequence tipMessage,
                                             String title, String buttonText, final View.OnClickListener clickEvent) {

        // Returns null instead of a dialog when the context cannot host one, so callers must check
        // the result before using it.
        if (DialogUtil.isContextInvalid(context)) {
            return null;
        }
        View diagolView = LayoutInflater.from(context).inflate(R.layout.layout_tip_dialog_one_btn, null);
        TextView tvTitle = (TextView) diagolView.findViewById(R.id.tv_dialog_title);
        TextView btnSure = (TextView) diagolView.findViewById(R.id.btn_dialog_findpsw_email_sure);
        LinearLayout emailSure = (LinearLayout) diagolView.findViewById(R.id.btn_dialog_findpsw_email_sure_layout);
        TextView tvFindPswSuccess = (TextView) diagolView.findViewById(R.id.tv_findpsw_success);

        //设置标题
        tvTitle.setText(title);
        //设置内容
        tvFindPswSuccess.setText(tipMessage);
        //设置按钮
        btnSure.setText(buttonText);

        final Dialog emailFindSuccessDialog = new Dialog(context, R.style.UpdateDialog);


        // The listener goes on the wrapping layout rather than on the text, so the whole button
        // area reacts to a tap.
        emailSure.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                emailFindSuccessDialog.dismiss();
                if (clickEvent != null) {
                    clickEvent.onClick(v);
                }
            }
        });

        emailFindSuccessDialog.setContentView(diagolView);
        // Outside touches are ignored, but setCancelable is not called, so the back key can still
        // close the dialog without running clickEvent.
        emailFindSuccessDialog.setCanceledOnTouchOutside(false);
        emailFindSuccessDialog.show();
        return emailFindSuccessDialog;
    }


    /**
     * @param clickEventLeft 左边按钮
     */
    public static Dialog showTwoButtonDialogWithGravity(Context context, String title, String tipMessage,
                                                        String buttonText, String lastButtonText, int gravity, final View.OnClickListener clickEvent, final View.OnClickListener clickEventLeft) {
        if (DialogUtil.isContextInvalid(context)) {
            return null;
        }
        View diagolView = LayoutInflater.from(context).inflate(R.layout.layout_tip_dialog_two_btn, null);

        TextView tvTitle = (TextView) diagolView.findViewById(R.id.tv_dialog_title);
        tvTitle.setText(title);

        TextView tv_tip = (TextView) diagolView.findViewById(R.id.tv_findpsw_success);
        // Gravity applies only to the message text, for example Gravity.LEFT to align a long
        // multi-line message.
        tv_tip.setGravity(gravity);
        tv_tip.setText(tipMessage);
        //按钮文字
        final Button btnLeft = (Button) diagolView.findViewById(R.id.btn_dialog_update_later);
        final Button btnRight = (Button) diagolView.findViewById(R.id.btn_dialog_findpsw_email_sure);
        // The left button takes lastButtonText and clickEventLeft, and the right button takes
        // buttonText and clickEvent.
        btnLeft.setText(lastButtonText);
        btnRight.setText(buttonText);
        final Dialog tipDialog = new Dialog(context, R.style.UpdateDialog);
        btnLeft.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                tipDialog.dismiss();
                if (clickEventLeft != null) {
                    clickEventLeft.onClick(v);
                }
            }
        });
        btnRight.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                tipDialog.dismiss();
                if (clickEvent != null) {
                    clickEvent.onClick(v);
                }
            }
        });
        tipDialog.setContentView(diagolView);
        // As in the other button dialogs without setCancelable(false), the back key can cancel
        // this dialog, and then neither listener runs.
        tipDialog.setCanceledOnTouchOutside(false);
        tipDialog.show();
        return tipDialog;
    }


    public static Dialog showNoTitleOneButtonDialog(Context context, CharSequence tipMessage,
                                                    String buttonText, int gravity, final View.OnClickListener clickEvent) {

        if (DialogUtil.isContextInvalid(context)) {
            return null;
        }
        View diagolView = LayoutInflater.from(context).inflate(R.layout.layout_tip_dialog_no_title_one_btn, null);
        // Here the click target is the Button itself, not a wrapping layout as in
        // showOneButtonDialog.
        Button btnSure = (Button) diagolView.findViewById(R.id.btn_dialog_findpsw_email_sure);
        TextView tvFindPswSuccess = (TextView) diagolView.findViewById(R.id.tv_findpsw_success);

        //设置内容
        tvFindPswSuccess.setText(tipMessage);
        //设置对其方式
        tvFindPswSuccess.setGravity(gravity);
        //设置按钮
        btnSure.setText(buttonText);

        final Dialog emailFindSuccessDialog = new Dialog(context, R.style.UpdateDialog);

        btnSure.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                emailFindSuccessDialog.dismiss();
                if (clickEvent != null) {
                    clickEvent.onClick(v);
                }
            }
        });
        emailFindSuccessDialog.setContentView(diagolView);
        emailFindSuccessDialog.setCanceledOnTouchOutside(false);
        emailFindSuccessDialog.show();
        return emailFindSuccessDialog;
    }


    /**
     * 弹出错误信息提示窗口
     */
    public static void showErrorHintDialog(Context context, ResultErrorEntity error, final String agreeText) {
        // A null error or an unusable context shows nothing. errorContext becomes the dialog
        // title, and any exception while building or showing the dialog is printed and dropped.
        if (error == null || DialogUtil.isContextInvalid(context)) {
            return;
        }
        try {
            ErrorHintNewDialog dialog = new ErrorHintNewDialog(context, error);
            dialog.setTitleText(error.errorContext);
            dialog.setSureText(agreeText);
            dialog.show();
        } catch (Exception e) {
            e.printStackTrace();
        }

    }

    /**
     * 弹出错误信息提示toast
     */
    public static void showErrorToast(Context context, ResultErrorEntity error) {
        // Shows errorContext as a toast, but only from a live Activity context, because of the
        // same isContextInvalid check the dialogs use.
        if (error == null || DialogUtil.isContextInvalid(context)) {
            return;
        }
        try {
            ToastUtils.showToast(context, error.errorContext);
        } catch (Exception e) {
            e.printStackTrace();
        }

    }

    /**
     * 弹出提示窗口
     */
    public static void showErrorHint(Context context, String hintText, final String agreeText) {
        // A null or empty hint shows nothing, so callers can pass message text without checking it
        // first.
        if (CommonUtils.isNullOrEmpty(hintText) || DialogUtil.isContextInvalid(context)) {
            return;
        }
        try {
            ErrorHintDialog dialog = new ErrorHintDialog(context);
            dialog.setTitleText(hintText);
            dialog.setSureText(agreeText);
            dialog.show();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    //隐藏键盘
    public static void hideSoftInput(Activity activity) {
        try {
            // The keyboard is hidden only when the Activity has a focused view to supply a window
            // token. Any exception, including the one from a null activity, is swallowed.
            InputMethodManager imm = (InputMethodManager) activity.getSystemService(Context.INPUT_METHOD_SERVICE);
            View view = activity.getCurrentFocus();
            if (view != null) {
                imm.hideSoftInputFromWindow(view.getWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);
            }
        } catch (Exception e) {
        }
    }

    public static Dialog showNoTitleTwoButtonDialog(Context context, String tipMessage, String buttonText,
                                                    String btnLeftText, final View.OnClickListener clickEvent, final View.OnClickListener clickEventLeft) {

        if (DialogUtil.isContextInvalid(context)) {
            return null;
        }
        View diagolView = LayoutInflater.from(context).inflate(R.layout.layout_tip_dialog_no_title_two_btn, null);
        TextView tvFindPswSuccess = (TextView) diagolView.findViewById(R.id.tv_findpsw_success);
        tvFindPswSuccess.setText(tipMessage);

        final Button btnLeft = (Button) diagolView.findViewById(R.id.btn_dialog_update_later);
        final Button btnRight = (Button) diagolView.findViewById(R.id.btn_dialog_findpsw_email_sure);

        // The left button is made visible explicitly. Texts and listeners map the left button to
        // btnLeftText and clickEventLeft, and the right button to buttonText and clickEvent.
        btnLeft.setVisibility(View.VISIBLE);
        btnLeft.setText(btnLeftText);
        btnRight.setText(buttonText);
        final Dialog emailFindSuccessDialog = new Dialog(context, R.style.UpdateDialog);

        btnLeft.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                emailFindSuccessDialog.dismiss();
                if (clickEventLeft != null) {
                    clickEventLeft.onClick(v);
                }
            }
        });
        btnRight.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                emailFindSuccessDialog.dismiss();
                if (clickEvent != null) {
                    clickEvent.onClick(v);
                }
            }
        });
        emailFindSuccessDialog.setContentView(diagolView);
        emailFindSuccessDialog.setCanceledOnTouchOutside(false);
        emailFindSuccessDialog.show();
        return emailFindSuccessDialog;
    }


    /**
     * Adds a banner view through the WindowManager of the application context, without the
     * isContextInvalid check the dialogs use. It is removed after 3000 ms or when tapped. A tap
     * also records the me_push event, stores false under acache.isneed_delely and sends the given
     * intent as a broadcast.
     */
    public static void showNotificationWindow(final Context context, String title, final String message, final Intent intent) {

        //加载布局
        final View notificationView = View.inflate(context, R.layout.layout_notification, null);

        //获取上方view
        TextView tv_title = (TextView) notificationView.findViewById(R.id.tv_title);
        TextView tv_time = (TextView) notificationView.findViewById(R.id.tv_time);
        TextView tvJobContent = (TextView) notificationView.findViewById(R.id.tv_content);
        // The time label is filled with the current time at the moment the banner is built.
        tv_time.setText(CommonUtils.formatCurrentTime(""));
        tv_title.setText(title);
        tvJobContent.setText(message);

        //获取窗口管理者
        final WindowManager windowManager = (WindowManager) context.getApplicationContext().getSystemService(Context.WINDOW_SERVICE);

        //初始化布局参数
        WindowManager.LayoutParams params = new WindowManager.LayoutParams(WindowManager.LayoutParams.MATCH_PARENT, WindowManager.LayoutParams.WRAP_CONTENT, WindowManager.LayoutParams.TYPE_SYSTEM_ERROR,
                WindowManager.LayoutParams.FLAG_FULLSCREEN | WindowManager.LayoutParams.FLAG_LAYOUT_IN_SCREEN | WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON | WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE, PixelFormat.TRANSLUCENT);

        //设置对齐方式
        params.gravity = Gravity.LEFT | Gravity.TOP;
        // TYPE_SYSTEM_ERROR puts the view above application windows, and FLAG_NOT_FOCUSABLE leaves
        // key input with the window underneath. With LEFT|TOP gravity and x and y at 0, the
        // full-width banner sits at the top edge of the screen.
        params.y = 0;
        params.x = 0;
        //设置显示
        windowManager.addView(notificationView, params);
        // The automatic removal runs on the Timer's own thread, not on the thread that added the
        // view.
        Timer timer = new Timer();
        TimerTask timerTask = new TimerTask() {
            @Override
            public void run() {
                windowManager.removeView(notificationView);
            }
        };
        //3秒后自动关闭
        timer.schedule(timerTask, 3000L);

        //点击事件
        notificationView.setOnClickListener(v -> {
            AnalyticsUtil.recordEvent("me_push");
            // The timer is cancelled before the view is removed on tap, so the pending removal
            // task is dropped. The flag is then stored before the broadcast is sent.
            timer.cancel();
            windowManager.removeView(notificationView);
            CacheHelper.putBoolean(context, "acache.isneed_delely", false);
            context.sendBroadcast(intent);
        });
    }


    /**
     * @param agreement true解析json对象，false显示字符串内容
     */
    public static Dialog showAgreementDialog(Context context, String title, String content, String btnText,
                                             String lastBtnText, boolean agreement, final View.OnClickListener btnEvent, final View.OnClickListener lastBtnEvent) {

        if (DialogUtil.isContextInvalid(context)) {
            return null;
        }

        View diagolView = LayoutInflater.from(context).inflate(R.layout.layout_agreement_btn, null);
        TextView tvTitle = (TextView) diagolView.findViewById(R.id.tv_dialog_title);
        tvTitle.setText(title);
        TextView tvFindPswSuccess = (TextView) diagolView.findViewById(R.id.tv_findpsw_success);

        final Button btnLeft = (Button) diagolView.findViewById(R.id.btn_dialog_update_later);
        final Button btnRight = (Button) diagolView.findViewById(R.id.btn_dialog_findpsw_email_sure);

        btnLeft.setText(lastBtnText);
        btnRight.setText(btnText);

        // With agreement true, the content is JSON that CommonUtils turns into spannable text.
        // LinkMovementMethod makes its clickable spans respond to taps, and the transparent
        // highlight keeps a tapped link from being tinted. With false, the content is shown as
        // plain text.
        if (agreement) {
            tvFindPswSuccess.setMovementMethod(LinkMovementMethod.getInstance());
            tvFindPswSuccess.setHighlightColor(context.getResources().getColor(android.R.color.transparent));
            tvFindPswSuccess.setText(CommonUtils.buildSpannableFromJson(context, content));
        } else {
            tvFindPswSuccess.setText(content);
        }

        final Dialog emailFindSuccessDialog = new Dialog(context, R.style.UpdateDialog);

        btnLeft.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                emailFindSuccessDialog.dismiss();
                if (lastBtnEvent != null) {
                    lastBtnEvent.onClick(v);
                }
            }
        });
        btnRight.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                emailFindSuccessDialog.dismiss();
                if (btnEvent != null) {
                    btnEvent.onClick(v);
                }
            }
        });
        emailFindSuccessDialog.setContentView(diagolView);
        emailFindSuccessDialog.setCanceledOnTouchOutside(false);
        // Unlike the simpler dialogs, setCancelable(false) blocks the back key too, so the dialog
        // closes only through one of its two buttons.
        emailFindSuccessDialog.setCancelable(false);
        emailFindSuccessDialog.show();
        return emailFindSuccessDialog;
    }


    /**
     * 显示图片广告对话框
     */
    public static Dialog showAdDialog(Context context, String imgUrl, final View.OnClickListener clickEvent, final View.OnClickListener closeEvent) {

        if (DialogUtil.isContextInvalid(context)) {
            return null;
        }
        View diagolView = LayoutInflater.from(context).inflate(R.layout.ad_dialog, null);
        final ImageView hongbaoIv = (ImageView) diagolView.findViewById(R.id.hongbao_iv);
        ImageView closeIv = (ImageView) diagolView.findViewById(R.id.close_iv);

        // The image at imgUrl is the clickable area. Tapping it dismisses the dialog and runs
        // clickEvent, while the close icon dismisses it and runs closeEvent.
        ImageLoader.loadUrl(context, imgUrl, hongbaoIv);

        final Dialog versionUpdateDialog = new Dialog(context, R.style.UpdateDialog);

        closeIv.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                versionUpdateDialog.dismiss();
                if (closeEvent != null) {
                    closeEvent.onClick(v);
                }
            }
        });
        hongbaoIv.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                versionUpdateDialog.dismiss();
                if (clickEvent != null) {
                    clickEvent.onClick(v);
                }
            }
        });
        versionUpdateDialog.setContentView(diagolView);
        versionUpdateDialog.setCanceledOnTouchOutside(false);
        // Not cancelable, so tapping the image or the close icon is the only way to close it.
        versionUpdateDialog.setCancelable(false);
        versionUpdateDialog.show();
        return versionUpdateDialog;
    }


    /**
     * 版本更新弹窗
     */
    public static Dialog showUpdateVersionDialog(Context context, String versionName, String versionContent,
                                                 boolean noImmediatelyUpdate, final View.OnClickListener clickEvent, final View.OnClickListener clickEventLast) {
        if (DialogUtil.isContextInvalid(context)) {
            return null;
        }
        View diagolView = LayoutInflater.from(context).inflate(R.layout.update_version_dialog, null);
        TextView tvVersionName = (TextView) diagolView.findViewById(R.id.version_name);
        TextView tvVersionContent = (TextView) diagolView.findViewById(R.id.version_content);
        // Lets long release notes scroll inside their text view.
        tvVersionContent.setMovementMethod(ScrollingMovementMethod.getInstance());
        TextView tvNoUpdateBtn = (TextView) diagolView.findViewById(R.id.no_update_btn);
        TextView tvUpdateBtn = (TextView) diagolView.findViewById(R.id.update_btn);
        // Concatenating with an empty string turns a null versionName into the text "null" instead
        // of passing null to setText.
        tvVersionName.setText("" + versionName);
        tvVersionContent.setText(versionContent);

        //显示按钮操作
        if (noImmediatelyUpdate) {
            tvNoUpdateBtn.setVisibility(View.VISIBLE);
        } else {
            tvNoUpdateBtn.setVisibility(View.GONE);
        }

        // These direct listeners are replaced by the dismissing wrappers set on the same views
        // below, so they never run on their own.
        tvUpdateBtn.setOnClickListener(clickEvent);
        tvNoUpdateBtn.setOnClickListener(clickEventLast);

        final Dialog versionUpdateDialog = new Dialog(context, R.style.UpdateDialog);

        tvNoUpdateBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                versionUpdateDialog.dismiss();
                if (clickEventLast != null) {
                    clickEventLast.onClick(v);
                }
            }
        });
        tvUpdateBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                versionUpdateDialog.dismiss();
                if (clickEvent != null) {
                    clickEvent.onClick(v);
                }
            }
        });
        versionUpdateDialog.setContentView(diagolView);
        versionUpdateDialog.setCanceledOnTouchOutside(false);
        versionUpdateDialog.setCancelable(false);
        versionUpdateDialog.show();
        return versionUpdateDialog;
    }

    /**
     * Returns view unchanged, and context is not used.
     */
    public static View identityView(Context context, View view) {
        return view;
    }
}
