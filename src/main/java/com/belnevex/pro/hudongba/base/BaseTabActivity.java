/*
 * Activity base for tab pages that keeps one loading dialog, builds it on the parent activity when
 * the page is hosted inside another, and dismisses it on destroy.
 */
package com.belnevex.pro.hudongba.base;

import android.app.Activity;

import com.belnevex.pro.hudongba.R;
import com.belnevex.pro.hudongba.utils.DialogUtil;
import com.belnevex.pro.hudongba.view.dialog.CustomLoadingDialog;

/**
 * 首页各Tab页面的基类
 */
public class BaseTabActivity extends BaseFragmentActivity {

    private CustomLoadingDialog loadingDialog;

    public void showLoading(boolean isCanceledOnTouchOutside) {
        // No dialog is created or shown once the activity is finishing; the cached dialog is
        // reused while the reference exists.
        if (!isFinishing()) {
            if (loadingDialog == null) {
                // 作为MainActivity的Tab时对话框挂在父Activity的窗口上
                Activity host = getParent() != null ? getParent() : this;
                loadingDialog = new CustomLoadingDialog(host);
            }
            loadingDialog.setOutsideCancelable(isCanceledOnTouchOutside);
            loadingDialog.show();
        }
    }

    public void dismissLoading() {
        if (loadingDialog != null && loadingDialog.isShowing() && !DialogUtil.isContextInvalid(this)) {
            loadingDialog.dismiss();
            loadingDialog = null;
        }
    }

    /**
     * overridePendingTransition takes effect only when called right after startActivity or finish,
     * so subclasses call this at that point.
     */
    protected void enterWithAnim() {
        overridePendingTransition(R.anim.push_right_in, R.anim.push_left_out);
    }

    @Override
    protected void onDestroy() {
        dismissLoading();
        super.onDestroy();
    }
}
