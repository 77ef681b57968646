/*
 * Reads an invitation from the system clipboard and offers it in a confirmation dialog. A clip
 * counts only if it is plain text wrapped as [HDB]...[HDB] and holds at least three '|'-separated
 * fields. The third field becomes the dialog message, and the first two are passed on as
 * "showId|roomId" when the user accepts and the login check passes. Once the dialog is shown the
 * clipboard is blanked, so the same invitation is not offered again. Any exception is only
 * printed.
 */
package com.belnevex.pro.hudongba.utils;

import android.app.Activity;
import android.content.ClipData;
import android.content.ClipDescription;
import android.content.ClipboardManager;
import android.content.Context;
import android.view.Gravity;
import android.view.View;

/**
 * <p>
 * Description:剪切板工具类
 */

public class ClipboardUtil {
    /**
     * 读取剪切板内容进行诚邀
     */
    public static void readClipboardInvite(final Activity context) {
        try {
            ClipboardManager cmb = (ClipboardManager) context.getSystemService(Context.CLIPBOARD_SERVICE);

            // No clip at all ends the check before the description is read.
            if (cmb != null && !cmb.hasPrimaryClip()) {
                return;
            }

            // The null check here also covers the case the previous test let through with a null
            // manager.
            if (cmb == null || !cmb.getPrimaryClipDescription().hasMimeType(ClipDescription.MIMETYPE_TEXT_PLAIN)) {
                return;
            }

            ClipData cd = cmb.getPrimaryClip();
            // Only the first item of the clip is examined.
            ClipData.Item item = cd.getItemAt(0);
            if (item.getText() != null && !CommonUtils.isNullOrEmpty(item.getText().toString())) {
                String invite_text = item.getText().toString();
                if (invite_text.startsWith("[HDB]") && invite_text.endsWith("[HDB]")) {
                    // Removes every [HDB], including any inside the body. For example,
                    // "[HDB]12|34|Join us[HDB]" becomes "12|34|Join us", which splits into {"12",
                    // "34", "Join us"}.
                    invite_text = invite_text.replaceAll("\\[HDB\\]", "");
                    // Fields after the third are ignored, so message text after a further '|' is
                    // lost.
                    final String[] arr = invite_text.split("\\|");
                    if (arr.length >= 3) {
                        DialogUtil.showTwoButtonDialogWithGravity(context, "诚邀", arr[2], "接受邀请", "取消", Gravity.CENTER, new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                // 读取邀请数据
                                if (CommonUtils.isUserLoggedIn(context, "showLiveRoomData|" + arr[0] + "|" + arr[1])) {
                                    // Runs only when the login check returns true.
                                    validateInvite(context, arr[0] + "|" + arr[1]);
                                }
                            }
                        }, null);
                        // 读取后清空剪切板
                        cmb.setPrimaryClip(ClipData.newPlainText("text", ""));
                    }
                }
            }
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    public static void validateInvite(Activity context, String showIdRoomId) {
        // 1|1   showId|roomId
        String[] showIdRoomIdArr = showIdRoomId.split("\\|");
        if (showIdRoomIdArr.length < 2) {
            return;
        }
    }
}
