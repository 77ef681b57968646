/*
 * Builds and shows the app's pop-up dialogs through static methods: bottom sheets for sharing,
 * edit actions and invitations, centred prompts, input boxes, an image preview, an element picker
 * and a sign-up field picker. Each show method inflates or builds a view, attaches the caller's
 * click listeners, sizes and places the window, and then shows it. Most of them store the dialog
 * in the shared static field dialog, so dismissDialog and the built-in cancel or close buttons can
 * close it later. showTipDialog uses tipDialog instead, and showRewardDialog keeps its dialog in a
 * local. Some follow-up calls depend on the last show: getInputText reads the box from the last
 * email or H5 input dialog, the off-shelf getters return views from the last edit-operation sheet,
 * and showImageDialog reads contentView right after showImagePreviewDialog fills it.
 */
package com.belnevex.pro.hudongba.utils;

import android.app.Dialog;
import android.content.Context;
import android.text.Html;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import app.api.config.ApiConfig;
import app.api.service.adapter.SignUpPropertyAdapter;
import app.api.service.adapter.SignUpTypeAdapter;
import app.api.service.entity.DefineSignUpBean;
import app.api.service.entity.InviteFriendsDataBean;
import app.api.service.entity.IsShareTemplateBean;

import com.google.gson.Gson;
import com.belnevex.pro.hudongba.R;
import com.belnevex.pro.hudongba.view.image.ImageLoader;

import java.util.List;

/**
 * 用于生成dialog的工具类
 */
public class DialogUtil2 {

    /**
     * Most show methods write to this field and dismissDialog closes it. A new show replaces the
     * reference without closing the dialog it held. showH5EditDialog and showImagePreviewDialog
     * reuse the held dialog when it is not null.
     */
    public static Dialog dialog;
    /**
     * Root view of the most recently built dialog. showImageDialog looks up the preview image in
     * it right after showImagePreviewDialog sets it.
     */
    private static View contentView;
    /**
     * Only showTipDialog writes this field. dismissTipDialog or the tip's own cancel button clears
     * it.
     */
    public static Dialog tipDialog;
    /**
     * Only showEditOperationDialog sets these two fields. getOffShelfImage and getOffShelfText
     * hand them out, so a caller can change the off-shelf entry's icon and label while that sheet
     * is open.
     */
    private static ImageView offShelfImage;
    private static TextView offShelfText;

    /*
    * 生成分享dialog的方法
    * */
    public static void showShareDialog(int style, Context context,
                                       View.OnClickListener wechatShareClickListener,
                                       View.OnClickListener posterShareClickListener,
                                       View.OnClickListener qrCodeShareClickListener,
                                       View.OnClickListener linkShareClickListener) {

        // The layout id comes from the caller and must contain text_wechat, text_poster,
        // text_qr_code and text_link. If one is missing, findViewById returns null and the
        // matching setOnClickListener call throws NullPointerException.
        dialog = new Dialog(context, R.style.bottomDialog);
        contentView = LayoutInflater.from(context).inflate(style, null);
        //控件
        TextView wechat_share = (TextView) contentView.findViewById(R.id.text_wechat);
        TextView poster_share = (TextView) contentView.findViewById(R.id.text_poster);
        TextView text_qr_code = (TextView) contentView.findViewById(R.id.text_qr_code);
        TextView text_link = (TextView) contentView.findViewById(R.id.text_link);

        //设置监听
        wechat_share.setOnClickListener(wechatShareClickListener);
        poster_share.setOnClickListener(posterShareClickListener);
        text_qr_code.setOnClickListener(qrCodeShareClickListener);
        text_link.setOnClickListener(linkShareClickListener);

        //添加进去
        dialog.setContentView(contentView);

        // The window setup runs after setContentView. Zeroing the decor padding lets the sheet
        // reach the screen edges, the width fills the screen and the height follows the content.
        Window dialogWindow = dialog.getWindow();
        dialogWindow.getDecorView().setPadding(0, 0, 0, 0);
        WindowManager.LayoutParams lp = dialogWindow.getAttributes();
        lp.width = WindowManager.LayoutParams.MATCH_PARENT;
        lp.height = WindowManager.LayoutParams.WRAP_CONTENT;
        dialogWindow.setAttributes(lp);
        // 3 and 5 are Gravity.LEFT and Gravity.RIGHT, and 80 is Gravity.BOTTOM. Together they pin
        // the window to the bottom edge, stretched across the width. Every bottom sheet in this
        // class uses the same value.
        dialogWindow.setGravity(3 | 5 | 80);

        dialog.show();

    }


    /*
    * 微信分享提示框
    * */
    public static void showWechatShareDialog(int style, Context context,
                                             View.OnClickListener wechatFriendsClickListener,
                                             View.OnClickListener friendsCircleClickListener) {
        // Same bottom-sheet setup as showShareDialog, but with two targets: wechat_share for
        // friends and friendCircle for the friends circle. The caller's layout must contain both
        // ids.
        dialog = new Dialog(context, R.style.bottomDialog);
        contentView = LayoutInflater.from(context).inflate(style, null);
        //控件
        TextView wechat_friend = (TextView) contentView.findViewById(R.id.wechat_share);
        TextView friend_circle = (TextView) contentView.findViewById(R.id.friendCircle);
        //设置监听
        wechat_friend.setOnClickListener(wechatFriendsClickListener);
        friend_circle.setOnClickListener(friendsCircleClickListener);

        dialog.setContentView(contentView);

        Window dialogWindow = dialog.getWindow();
        dialogWindow.getDecorView().setPadding(0, 0, 0, 0);
        WindowManager.LayoutParams lp = dialogWindow.getAttributes();
        lp.width = WindowManager.LayoutParams.MATCH_PARENT;
        lp.height = WindowManager.LayoutParams.WRAP_CONTENT;
        dialogWindow.setAttributes(lp);
        dialogWindow.setGravity(3 | 5 | 80);

        dialog.show();

    }

    //编辑操作的选择框
    public static void showEditOperationDialog(int style, Context context,
                                               View.OnClickListener editClickListener, View.OnClickListener settingClickListener,
                                               View.OnClickListener formClickListener, View.OnClickListener copyClickListener,
                                               View.OnClickListener writeOffClickListener, View.OnClickListener offShelfClickListener,
                                               View.OnClickListener deleteClickListener
    ) {
        // Bottom sheet of edit actions for one item. The caller chooses the layout and supplies
        // one listener per action.
        dialog = new Dialog(context, R.style.bottomDialog);
        contentView = LayoutInflater.from(context).inflate(style, null);
        //控件
        LinearLayout text_edit = (LinearLayout) contentView.findViewById(R.id.text_edit);
        LinearLayout text_setting = (LinearLayout) contentView.findViewById(R.id.text_setting);
        LinearLayout text_form = (LinearLayout) contentView.findViewById(R.id.text_form);
        LinearLayout text_copy_activity = (LinearLayout) contentView.findViewById(R.id.text_copy_activity);
        LinearLayout text_off_shelf = (LinearLayout) contentView.findViewById(R.id.text_off_shelf);
        LinearLayout text_delete = (LinearLayout) contentView.findViewById(R.id.text_delete);
        LinearLayout text_write_off = (LinearLayout) contentView.findViewById(R.id.text_write_off);
        // These two views go into static fields rather than locals, so the getters can reach them
        // after this method returns.
        offShelfText = (TextView) contentView.findViewById(R.id.off_shelf);
        offShelfImage = (ImageView) contentView.findViewById(R.id.image_off_shelf);
        //设置监听

        text_edit.setOnClickListener(editClickListener);
        text_setting.setOnClickListener(settingClickListener);
        text_form.setOnClickListener(formClickListener);
        // Copy, delete and write-off are optional. Passing null for one of them removes its row
        // with GONE, so the remaining rows close up. Edit, setting, form and off-shelf are always
        // shown, even with a null listener.
        if (copyClickListener == null) {
            text_copy_activity.setVisibility(View.GONE);
        } else {
            text_copy_activity.setOnClickListener(copyClickListener);
        }
        text_off_shelf.setOnClickListener(offShelfClickListener);
        if (deleteClickListener == null) {
            text_delete.setVisibility(View.GONE);
        } else {
            text_delete.setOnClickListener(deleteClickListener);
        }

        if (writeOffClickListener == null) {
            text_write_off.setVisibility(View.GONE);
        } else {
            text_write_off.setOnClickListener(writeOffClickListener);
        }


        dialog.setContentView(contentView);

        Window dialogWindow = dialog.getWindow();
        dialogWindow.getDecorView().setPadding(0, 0, 0, 0);
        WindowManager.LayoutParams lp = dialogWindow.getAttributes();
        lp.width = WindowManager.LayoutParams.MATCH_PARENT;
        lp.height = WindowManager.LayoutParams.WRAP_CONTENT;
        dialogWindow.setAttributes(lp);
        dialogWindow.setGravity(3 | 5 | 80);

        dialog.show();

    }

    /**
     * Returns the label from the last showEditOperationDialog, or null if that method has not run
     * yet.
     */
    public static TextView getOffShelfText() {
        return offShelfText;
    }

    public static ImageView getOffShelfImage() {
        return offShelfImage;
    }

    /**
     * Input box of the last showEditEmailDialog or showH5EditDialog call; getInputText reads it.
     */
    private static EditText editText;

    /**
     * 设置邮箱地址弹窗
     */
    public static void showEditEmailDialog(Context context, String title,
                                           String content, String sureText,
                                           View.OnClickListener sureClickListener) {
        // This centred prompt is made non-cancelable further down. Back presses and outside taps
        // do nothing, so only the cancel button or the sure listener can close it.
        dialog = new Dialog(context, R.style.centerDialog);
        contentView = LayoutInflater.from(context).inflate(R.layout.edit_email_dialog, null);
        TextView pop_title = (TextView) contentView.findViewById(R.id.pop_title);
        editText = (EditText) contentView.findViewById(R.id.pop_content);
        TextView pop_cancel = (TextView) contentView.findViewById(R.id.pop_cancel);
        TextView pop_sure = (TextView) contentView.findViewById(R.id.pop_sure);

        pop_title.setText(title);
        // The content argument becomes the cancel button's label. The edit box keeps whatever text
        // its layout defines.
        pop_cancel.setText(content);
        pop_sure.setText(sureText);

        // Nothing here dismisses on confirm, so closing after a confirm is left to this listener.
        // It can read the typed value through getInputText first.
        pop_sure.setOnClickListener(sureClickListener);
        pop_cancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismissDialog();
            }
        });

        dialog.setContentView(contentView);
        dialog.setCancelable(false);

        Window dialogWindow = dialog.getWindow();
        dialogWindow.setGravity(Gravity.CENTER_VERTICAL);

        dialog.show();

    }

    //得到输入框输入的值
    public static String getInputText() {
        return editText.getText().toString().trim();
    }

    //关闭
    public static void dismissDialog() {
        // The null check makes repeated calls harmless. Clearing the field makes showH5EditDialog
        // and showImagePreviewDialog create a new Dialog next time instead of reusing this one.
        if (dialog != null) {
            dialog.dismiss();
            dialog = null;
        }
    }

    //关闭提示dialog
    public static void dismissTipDialog() {
        // Same pattern as dismissDialog but for tipDialog only, so any dialog held in the other
        // field stays open.
        if (tipDialog != null) {
            tipDialog.dismiss();
            tipDialog = null;
        }
    }

    /**
     * 通用提示弹窗
     */
    public static void showDefineDialog(Context context, String title, String content, String cancelText,
                                        String sureText, View.OnClickListener listener) {
        // Centred confirm prompt built from define_dialog. cancelText and content must not be
        // null, because both are compared with equals; an empty string hides that view instead.
        dialog = new Dialog(context, R.style.centerDialog);
        contentView = LayoutInflater.from(context).inflate(R.layout.define_dialog, null);
        TextView pop_title = (TextView) contentView.findViewById(R.id.pop_title);
        TextView pop_content = (TextView) contentView.findViewById(R.id.pop_content);
        TextView pop_cancel = (TextView) contentView.findViewById(R.id.pop_cancel);
        TextView pop_sure = (TextView) contentView.findViewById(R.id.pop_sure);

        pop_title.setText(title);

        // With a cancel label, the dialog is fully non-cancelable and only the buttons close it.
        // Without one, only outside taps are blocked and the back key can still cancel it. For
        // example, cancelText "" with sureText "OK" gives a one-button prompt.
        if (!cancelText.equals("")) {
            pop_cancel.setVisibility(View.VISIBLE);
            pop_cancel.setText(cancelText);
            dialog.setCancelable(false);
        } else {
            pop_cancel.setVisibility(View.GONE);
            dialog.setCanceledOnTouchOutside(false);
        }

        // Empty content hides the body text with GONE instead of leaving an empty TextView in the
        // layout.
        if (!content.equals("")) {
            pop_content.setVisibility(View.VISIBLE);
            pop_content.setText(content);
        } else {
            pop_content.setVisibility(View.GONE);
        }

        pop_sure.setText(sureText);
        // The sure listener is attached as given and does not close the dialog by itself. The
        // cancel button, when shown, always calls dismissDialog.
        pop_sure.setOnClickListener(listener);
        pop_cancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismissDialog();
            }
        });

        dialog.setContentView(contentView);

        Window dialogWindow = dialog.getWindow();
        dialogWindow.setGravity(Gravity.CENTER_VERTICAL);

        dialog.show();
    }

    public static void showTipDialog(Context context, String title, String content, String cancelText,
                                     String sureText, View.OnClickListener listener) {
        // Kept in tipDialog rather than dialog so a tip can sit over a dialog from the other show
        // methods; each is closed by its own dismiss method. contentView is still overwritten.
        tipDialog = new Dialog(context, R.style.centerDialog);
        contentView = LayoutInflater.from(context).inflate(R.layout.define_dialog, null);
        TextView pop_title = (TextView) contentView.findViewById(R.id.pop_title);
        TextView pop_content = (TextView) contentView.findViewById(R.id.pop_content);
        TextView pop_cancel = (TextView) contentView.findViewById(R.id.pop_cancel);
        TextView pop_sure = (TextView) contentView.findViewById(R.id.pop_sure);

        pop_title.setText(title);

        // Unlike showDefineDialog, a cancel label here makes the tip cancelable by the back key
        // and outside taps. An empty label only blocks outside taps.
        if (!cancelText.equals("")) {
            pop_cancel.setVisibility(View.VISIBLE);
            pop_cancel.setText(cancelText);
            tipDialog.setCancelable(true);
        } else {
            pop_cancel.setVisibility(View.GONE);
            tipDialog.setCanceledOnTouchOutside(false);
        }

        if (!content.equals("")) {
            pop_content.setVisibility(View.VISIBLE);
            pop_content.setText(content);
        } else {
            pop_content.setVisibility(View.GONE);
        }

        pop_sure.setText(sureText);
        pop_sure.setOnClickListener(listener);
        pop_cancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Closes tipDialog directly instead of calling dismissDialog, so a dialog
                // underneath it stays open.
                if (tipDialog != null) {
                    tipDialog.dismiss();
                    tipDialog = null;
                }
            }
        });

        tipDialog.setContentView(contentView);

        Window dialogWindow = tipDialog.getWindow();
        dialogWindow.setGravity(Gravity.CENTER_VERTICAL);

        if (tipDialog != null) {
            tipDialog.show();
        }
    }

    /**
     * 通用提示弹窗，多一个关闭按钮
     */
    public static void showDefineDialogWithClose(Context context, String title, String content, String
            cancelText, String sureText, View.OnClickListener sureClickListener, View.OnClickListener cancelClickListener) {
        // Uses the same layout as showDefineDialog but makes the close icon visible. Here the
        // cancel button calls the caller's listener, and only the close icon calls dismissDialog.
        dialog = new Dialog(context, R.style.centerDialog);
        contentView = LayoutInflater.from(context).inflate(R.layout.define_dialog, null);
        TextView pop_title = (TextView) contentView.findViewById(R.id.pop_title);
        TextView pop_content = (TextView) contentView.findViewById(R.id.pop_content);
        TextView pop_cancel = (TextView) contentView.findViewById(R.id.pop_cancel);
        TextView pop_sure = (TextView) contentView.findViewById(R.id.pop_sure);
        ImageView pop_close = (ImageView) contentView.findViewById(R.id.close);
        pop_close.setVisibility(View.VISIBLE);

        pop_title.setText(title);

        if (!cancelText.equals("")) {
            pop_cancel.setVisibility(View.VISIBLE);
            pop_cancel.setText(cancelText);
            dialog.setCancelable(false);
        } else {
            pop_cancel.setVisibility(View.GONE);
            dialog.setCanceledOnTouchOutside(false);
        }

        if (!content.equals("")) {
            pop_content.setVisibility(View.VISIBLE);
            pop_content.setText(content);
        } else {
            pop_content.setVisibility(View.GONE);
        }

        pop_sure.setText(sureText);
        pop_sure.setOnClickListener(sureClickListener);
        pop_cancel.setOnClickListener(cancelClickListener);

        pop_close.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismissDialog();
            }
        });

        dialog.setContentView(contentView);

        Window dialogWindow = dialog.getWindow();
        dialogWindow.setGravity(Gravity.CENTER_VERTICAL);

        dialog.show();
    }

    //自定义H5中组件的输入框
    public static void showH5EditDialog(Context context, String hint, View.OnClickListener
            sureClickListener) {
        // Reuses a dialog still held in the static field by swapping its content view. A new one
        // is created only when none is held.
        if (dialog == null) {
            dialog = new Dialog(context, R.style.centerDialog);
        }
        contentView = LayoutInflater.from(context).inflate(R.layout.h5_edit_layout, null);

        editText = (EditText) contentView.findViewById(R.id.edit_text);
        // The hint argument is set as the box's real text, not as a hint, so it appears as
        // editable pre-filled content.
        editText.setText(hint);
        TextView dismissText = (TextView) contentView.findViewById(R.id.cancel);
        TextView sureText = (TextView) contentView.findViewById(R.id.confirm);

        sureText.setOnClickListener(sureClickListener);

        dismissText.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismissDialog();
            }
        });

        dialog.setContentView(contentView);

        Window dialogWindow = dialog.getWindow();

        // Focus and the always-visible soft-input mode are set after show, so the keyboard opens
        // for the box as the dialog appears.
        dialog.show();

        editText.setFocusable(true);
        editText.setFocusableInTouchMode(true);
        editText.requestFocus();
        dialogWindow.setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_VISIBLE);

        // The layout params are also applied after show. The window fills the screen with its
        // decor padding removed, and setAttributes applies the values set above.
        WindowManager.LayoutParams lp = dialogWindow.getAttributes();
        lp.gravity = Gravity.BOTTOM;
        lp.width = WindowManager.LayoutParams.MATCH_PARENT;
        lp.height = WindowManager.LayoutParams.MATCH_PARENT;

        dialogWindow.getDecorView().setPadding(0, 0, 0, 0);

        dialogWindow.setAttributes(lp);

    }

    /**
     * 表单编辑器里"添加元素"的弹窗：以网格列出可添加的元素类型，选中后关闭弹窗并回调 listener。
     *
     * @param arrow  "1" 箭头在上（弹窗在当前条目下方），其它 箭头在下（弹窗在当前条目上方）
     * @param offSet 弹窗距屏幕顶部的偏移量（px）
     */
    public static void showElementPopup(Context context, String arrow, int offSet, app.api.service.entity.FormPopEntity popEntity,
                                        final app.api.service.adapter.ElementTypeAdapter.OnTypeSelectListener listener) {
        // The content is built in code rather than inflated. It is an opaque white vertical
        // LinearLayout holding an arrow label and a four-column grid of element types from
        // popEntity.
        dialog = new Dialog(context, R.style.centerDialog);
        LinearLayout layout = new LinearLayout(context);
        layout.setOrientation(LinearLayout.VERTICAL);
        layout.setBackgroundColor(0xFFFFFFFF);
        TextView arrowView = new TextView(context);
        arrowView.setGravity(Gravity.CENTER);
        // The same arrow test picks both the glyph here and the child order below, so the up arrow
        // always sits above the grid and the down arrow below it.
        arrowView.setText(arrow.equals("1") ? "▲" : "▼");
        GridView gridView = new GridView(context);
        gridView.setNumColumns(4);
        app.api.service.adapter.ElementTypeAdapter adapter = new app.api.service.adapter.ElementTypeAdapter(context, popEntity.elementTypeList);
        // Wraps the caller's listener so the popup is dismissed first. The selection is then
        // forwarded with the same view, type and data.
        adapter.setOnTypeSelectListener(new app.api.service.adapter.ElementTypeAdapter.OnTypeSelectListener() {
            @Override
            public void onTypeSelected(View view, int type, List<app.api.service.entity.CommonElementListEntity> data) {
                dismissDialog();
                listener.onTypeSelected(view, type, data);
            }
        });
        gridView.setAdapter(adapter);
        if (arrow.equals("1")) {
            layout.addView(arrowView);
            layout.addView(gridView);
        } else {
            layout.addView(gridView);
            layout.addView(arrowView);
        }
        contentView = layout;
        dialog.setContentView(contentView);

        Window dialogWindow = dialog.getWindow();
        WindowManager.LayoutParams lp = dialogWindow.getAttributes();
        // With TOP gravity, lp.y is a distance down from the top of the screen, so an offSet of
        // 300 places the popup 300 px down. The width fills the screen.
        lp.gravity = Gravity.TOP;
        lp.y = offSet;
        lp.width = WindowManager.LayoutParams.MATCH_PARENT;
        dialogWindow.setAttributes(lp);

        dialog.show();
    }

    //图片预览，长按图片执行 listener（如保存图片）
    public static void showImageDialog(Context context, String type, String imageUrl, final View.OnClickListener listener) {
        // Relies on showImagePreviewDialog having just set contentView. Because the long-press
        // handler returns true, the press is consumed and the image's tap-to-close does not also
        // fire.
        showImagePreviewDialog(context, imageUrl);
        contentView.findViewById(R.id.previewImage).setOnLongClickListener(new View.OnLongClickListener() {
            @Override
            public boolean onLongClick(View v) {
                // The long-pressed view is passed to the listener as if it were a click, so the
                // listener receives the preview ImageView.
                listener.onClick(v);
                return true;
            }
        });
    }

    //图片预览
    public static void showImagePreviewDialog(Context context, String imageUrl) {
        // Same reuse rule as showH5EditDialog: an existing dialog is refilled with the preview
        // layout instead of being replaced.
        if (dialog == null) {
            dialog = new Dialog(context, R.style.centerDialog);
        }
        contentView = LayoutInflater.from(context).inflate(R.layout.image_preview_layout, null);

        ImageView previewImage = (ImageView) contentView.findViewById(R.id.previewImage);

        // The URL loaded is ApiConfig.emptyDefault followed by imageUrl, with face_default_ad
        // passed as the placeholder resource.
        ImageLoader.loadUrlWithPlaceholder(context, ApiConfig.emptyDefault + imageUrl, R.drawable.face_default_ad, previewImage);

        // A single tap on the image closes the preview through dismissDialog.
        previewImage.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismissDialog();
            }
        });

        dialog.setContentView(contentView);

        Window dialogWindow = dialog.getWindow();

        dialog.show();

        // The window becomes full-screen only after show, with its decor padding removed, the same
        // way as in showH5EditDialog.
        WindowManager.LayoutParams lp = dialogWindow.getAttributes();
        lp.gravity = Gravity.BOTTOM;
        lp.width = WindowManager.LayoutParams.MATCH_PARENT;
        lp.height = WindowManager.LayoutParams.MATCH_PARENT;

        dialogWindow.getDecorView().setPadding(0, 0, 0, 0);

        dialogWindow.setAttributes(lp);

    }

    //说明原因的dialog
    public static void showCauseDialog(Context context, int marginTop, String cause) {
        // Small dialog holding one cause text, placed in the top-right corner instead of the
        // centre.
        dialog = new Dialog(context, R.style.centerDialog);
        contentView = LayoutInflater.from(context).inflate(R.layout.cause_layout, null);

        TextView dialog_cause = (TextView) contentView.findViewById(R.id.dialog_cause);

        dialog_cause.setText(cause);

        dialog.setContentView(contentView);

        Window dialogWindow = dialog.getWindow();
        WindowManager.LayoutParams lp = dialogWindow.getAttributes();

        dialogWindow.setGravity(Gravity.TOP | Gravity.RIGHT);
        // With TOP gravity, lp.y counts down from the top edge, so marginTop is the gap in pixels
        // above the dialog.
        lp.y = marginTop;
        dialogWindow.setAttributes(lp);

        dialog.show();
    }

    /**
     * Bottom share sheet for invitations. When type is "2", json is read as an IsShareTemplateBean
     * and invite progress is shown. For any other type, the bean reward text is shown and json is
     * used only as the "noMyReward" flag.
     */
    public static void showRewardDialog(Context context, String type,
                                        String json, int style, View.OnClickListener myRewardClickListener,
                                        View.OnClickListener wechatShareClickListener,
                                        View.OnClickListener friendsCircleShareClickListener) {
        // The dialog is a local, not the static field, so dismissDialog does not close this sheet.
        // The close icon is the only dismiss wired here.
        final Dialog dialog = new Dialog(context, R.style.bottomDialog);
        contentView = LayoutInflater.from(context).inflate(style, null);
        ImageView close = (ImageView) contentView.findViewById
                (R.id.close);
        //控件
        close.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (dialog != null) {
                    dialog.dismiss();
                }
            }
        });

        TextView myReward = (TextView) contentView.findViewById(R.id.my_reward);
        TextView wechat_share = (TextView) contentView.findViewById(R.id.wechat);
        TextView friends_circle_share = (TextView) contentView.findViewById(R.id.friend);

        //设置监听
        myReward.setOnClickListener(myRewardClickListener);
        wechat_share.setOnClickListener(wechatShareClickListener);
        friends_circle_share.setOnClickListener(friendsCircleShareClickListener);

        //赠送的互动豆
        TextView hdb = (TextView) contentView.findViewById(R.id.text2);
        // Copy text for the bean reward. It is read for both branches but used only when type is
        // not "2".
        String propHuDouGiveValue = CopywriterUtil.getCopywriter("pro_give_hudou");

        if (type.equals("2")) {
            //有奖分享=1  无奖分享=0
            LinearLayout layout1 = (LinearLayout) contentView.findViewById(R.id.state1);
            LinearLayout layout2 = (LinearLayout) contentView.findViewById(R.id.state2);
            Gson gson = new Gson();
            // Gson throws on malformed json. getIsShare must return a value, because equals is
            // called on it.
            IsShareTemplateBean bean = gson.fromJson(json, IsShareTemplateBean.class);
            String isShare = bean.getIsShare();
            if (isShare.equals("1")) {
                TextView id2 = (TextView) contentView.findViewById(R.id.inviteNum);
                hdb.setText("邀请" + bean.getNeedNum() + "名新用户，即可免费使用当前模板");
                //展示图片数量
                LinearLayout imagesView = (LinearLayout) contentView.findViewById(R.id.linear_images);//图片布局
                List<IsShareTemplateBean.UserHelpListBean> data = bean.getUserHelpList();
                // The number of invites still needed is needNum minus helpNum, both parsed from
                // strings. For example, needNum "5" and helpNum "2" give 3. A non-numeric value
                // throws NumberFormatException.
                int helpNum = Integer.valueOf(bean.getNeedNum()) - Integer.valueOf(bean.getHelpNum());
                id2.setText(Html.fromHtml("再邀请<font color='#FF6C00'>" + helpNum + "</font>名用户，就能免费用模板了"));
                // Adds helpNum blank entries to the bean's own user list, so the row also shows
                // the missing invites. With two helpers listed and helpNum 3, five avatars are
                // inflated. When helpNum is zero or negative, nothing is added.
                for (int i = 0; i < helpNum; i++) {
                    IsShareTemplateBean.UserHelpListBean userHelpListBean = new IsShareTemplateBean.UserHelpListBean();
                    userHelpListBean.setHead("");
                    userHelpListBean.setName("");
                    data.add(userHelpListBean);
                }
                for (int i = 0; i < data.size(); i++) {
                    View view5 = View.inflate(context, R.layout.add_image_item, null);
                    // A blank head marks a padded entry, so only real helpers get bg_circle made
                    // visible. Every entry still loads an image with invite_6 as the placeholder.
                    if (!data.get(i).getHead().equals("")) {//说明已经有数据了
                        ImageView bg = (ImageView) view5.findViewById(R.id.bg_circle);
                        bg.setVisibility(View.VISIBLE);
                    }
                    ImageView image = (ImageView) view5.findViewById(R.id.invite_head);
                    ImageLoader.loadUrlWithPlaceholder(context, ApiConfig.emptyDefault
                            + data.get(i).getHead(), R.drawable.invite_6, image);
                    imagesView.addView(view5);
                }

                // state2 is the progress view shown when isShare is "1", and state1 replaces it
                // for "0". Any other value leaves both views as the layout defines them.
                layout1.setVisibility(View.GONE);
                layout2.setVisibility(View.VISIBLE);
            } else if (isShare.equals("0")) {
                layout1.setVisibility(View.VISIBLE);
                layout2.setVisibility(View.GONE);
                hdb.setText("邀请" + bean.getNeedNum() + "名新用户，即可免费使用当前模板");
            }
        } else {
            // When the copy text is blank, this is skipped and the label keeps its layout text.
            if (CommonUtils.isNotBlank(propHuDouGiveValue)) {
                hdb.setText("邀请1名新用户，奖励" + propHuDouGiveValue + "个互豆");
            }
            // INVISIBLE keeps the button's space in the row, so the share buttons do not shift
            // when it is hidden.
            if (json.equals("noMyReward")) {
                myReward.setVisibility(View.INVISIBLE);
            } else {
                myReward.setVisibility(View.VISIBLE);
            }
        }

        dialog.setContentView(contentView);

        Window dialogWindow = dialog.getWindow();
        dialogWindow.getDecorView().setPadding(0, 0, 0, 0);
        WindowManager.LayoutParams lp = dialogWindow.getAttributes();
        lp.width = WindowManager.LayoutParams.MATCH_PARENT;
        lp.height = WindowManager.LayoutParams.WRAP_CONTENT;
        dialogWindow.setAttributes(lp);
        dialogWindow.setGravity(3 | 5 | 80);

        dialog.show();

    }

    public static void showInviteDialog(Context context, InviteFriendsDataBean.TemplateHelpListBean bean,
                                        int style, View.OnClickListener myRewardClickListener,
                                        View.OnClickListener wechatShareClickListener,
                                        View.OnClickListener friendsCircleShareClickListener) {
        // Unlike showRewardDialog, this sheet is stored in the static dialog field, and its close
        // icon calls dismissDialog.
        dialog = new Dialog(context, R.style.bottomDialog);
        contentView = LayoutInflater.from(context).inflate(style, null);
        ImageView close = (ImageView) contentView.findViewById
                (R.id.close);
        //控件
        close.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismissDialog();
            }
        });

        TextView myReward = (TextView) contentView.findViewById(R.id.my_reward);
        TextView wechat_share = (TextView) contentView.findViewById(R.id.wechat);
        TextView friends_circle_share = (TextView) contentView.findViewById(R.id.friend);

        //设置监听
        myReward.setOnClickListener(myRewardClickListener);
        wechat_share.setOnClickListener(wechatShareClickListener);
        friends_circle_share.setOnClickListener(friendsCircleShareClickListener);

        //有奖分享=1  无奖分享=0
        LinearLayout layout1 = (LinearLayout) contentView.findViewById(R.id.state1);
        LinearLayout layout2 = (LinearLayout) contentView.findViewById(R.id.state2);
        TextView id2 = (TextView) contentView.findViewById(R.id.inviteNum);
        TextView hdb = (TextView) contentView.findViewById(R.id.text2);
        hdb.setText("邀请" + bean.getNeedNum() + "名新用户，即可免费使用当前模板");
        //有图片展示图片数量
        LinearLayout imagesView = (LinearLayout) contentView.findViewById(R.id.linear_images);//图片布局
        List<InviteFriendsDataBean.TemplateHelpListBean.UserHelpListBean> data = bean.getUserHelpList();
        // Same subtraction as in showRewardDialog, but here it only feeds the text. The list is
        // not padded, so one avatar is inflated per existing entry.
        int helpNum = Integer.valueOf(bean.getNeedNum()) - Integer.valueOf(bean.getHelpNum());
        id2.setText(Html.fromHtml("再邀请<font color='#FF6C00'>" + helpNum + "</font>名用户，就能免费用模板了"));

        for (int i = 0; i < data.size(); i++) {
            View view5 = View.inflate(context, R.layout.add_image_item, null);
            // Entries with an empty head keep the item layout's default look. Only filled entries
            // show bg_circle and load a picture, with face_default_ad as the placeholder.
            if (!data.get(i).getHead().equals("")) {//说明已经有数据了
                ImageView bg = (ImageView) view5.findViewById(R.id.bg_circle);
                bg.setVisibility(View.VISIBLE);
                ImageView image = (ImageView) view5.findViewById(R.id.invite_head);
                ImageLoader.loadUrlWithPlaceholder(context, ApiConfig.emptyDefault
                        + data.get(i).getHead(), R.drawable.face_default_ad, image);
            }

            imagesView.addView(view5);
        }

        // The progress view is always shown, because this method has no isShare branch.
        layout1.setVisibility(View.GONE);
        layout2.setVisibility(View.VISIBLE);

        dialog.setContentView(contentView);

        Window dialogWindow = dialog.getWindow();
        dialogWindow.getDecorView().setPadding(0, 0, 0, 0);
        WindowManager.LayoutParams lp = dialogWindow.getAttributes();
        lp.width = WindowManager.LayoutParams.MATCH_PARENT;
        lp.height = WindowManager.LayoutParams.WRAP_CONTENT;
        dialogWindow.setAttributes(lp);
        dialogWindow.setGravity(3 | 5 | 80);

        dialog.show();
    }

    /**
     * 自定义报名项dialog
     */


    public interface PropertyItemClickListener {
        /**
         * Receives the standard item-click arguments plus the GridView that was tapped.
         */
        void onGridItemClick(AdapterView<?> parent, View view, int position, long id, GridView gridView);
    }

    public interface TypeItemClickListener {
        void onGridItemClick(AdapterView<?> parent, View view, int position, long id, GridView gridView);
    }

    /**
     * Static and shared by every sign-up dialog. The grid click handlers call it without a null
     * check, so setPropertyItemClickListener must run before the user taps a property.
     */
    public static PropertyItemClickListener propertyItemClickListener;

    /**
     * Same rule for the type grid: setTypeItemClickListener must run before the user taps a type.
     */
    public static TypeItemClickListener typeItemClickListener;

    /**
     * Fills two grids in one sheet from adapters the caller passes in. The property grid gets its
     * adapter before its data is replaced; the type grid gets its data first.
     */
    public static void showDefineSignUpDialog(Context context, List<DefineSignUpBean.PropertyListBean> pData,
                                              List<DefineSignUpBean.TypeListBean> tData,
                                              SignUpPropertyAdapter propertyAdapter, SignUpTypeAdapter typeAdapter) {
        dialog = new Dialog(context, R.style.centerDialog);
        contentView = LayoutInflater.from(context).inflate(R.layout.define_sign_up_layout, null);

        TextView pop_cancel = (TextView) contentView.findViewById(R.id.cancel);

        pop_cancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismissDialog();
            }
        });

        final GridView propertyGridView = (GridView) contentView.findViewById(R.id.property_gridView);

        propertyGridView.setAdapter(propertyAdapter);
        propertyAdapter.replaceProperties(pData);

        final GridView typeGridView = (GridView) contentView.findViewById(R.id.type_gridView);
        typeAdapter.replaceTypes(tData);
        typeGridView.setAdapter(typeAdapter);

        propertyGridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // Reads the static field at tap time, so the listener set most recently is the one
                // called, even if it was set after the dialog opened.
                propertyItemClickListener.onGridItemClick(parent, view, position, id, propertyGridView);
            }
        });

        typeGridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                typeItemClickListener.onGridItemClick(parent, view, position, id, typeGridView);
            }
        });

        dialog.setContentView(contentView);

        // Same full-width bottom placement as the share sheets, even though the style is
        // centerDialog.
        Window dialogWindow = dialog.getWindow();
        dialogWindow.getDecorView().setPadding(0, 0, 0, 0);
        WindowManager.LayoutParams lp = dialogWindow.getAttributes();
        lp.width = WindowManager.LayoutParams.MATCH_PARENT;
        lp.height = WindowManager.LayoutParams.WRAP_CONTENT;
        dialogWindow.setAttributes(lp);
        dialogWindow.setGravity(3 | 5 | 80);

        dialog.show();
    }

    /**
     * Replaces any earlier property listener for all sign-up dialogs, including one already open.
     */
    public static void setPropertyItemClickListener(PropertyItemClickListener propertyItemClickListener) {
        DialogUtil2.propertyItemClickListener = propertyItemClickListener;
    }

    /**
     * Replaces any earlier type listener in the same way.
     */
    public static void setTypeItemClickListener(TypeItemClickListener typeItemClickListener) {
        DialogUtil2.typeItemClickListener = typeItemClickListener;
    }


}
