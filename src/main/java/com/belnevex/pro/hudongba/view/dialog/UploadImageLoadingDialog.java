/*
 * A dialog whose back key closes it only after setCancelable(true). Otherwise back is consumed and
 * ignored.
 */
package com.belnevex.pro.hudongba.view.dialog;

import android.app.Dialog;
import android.content.Context;
import android.view.KeyEvent;

public class UploadImageLoadingDialog extends Dialog{
    /**
     * @desc 上传图片对话框可取消
     */
    private boolean cancelable;

    @Override
    public void setCancelable(boolean flag) {
        // Keeps Dialog's own flag and this copy in step.
        super.setCancelable(flag);
        cancelable = flag;
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {

        if (keyCode == KeyEvent.KEYCODE_BACK) {

            if (cancelable)
                dismiss();
            return true;
        }
        return false;
    }

    protected UploadImageLoadingDialog(Context context) {
        super(context);
    }
}
