/*
 * Fragment base that owns one lazily created loading dialog, shows it only while the host activity
 * is alive, and dismisses it when the fragment is destroyed.
 */
package com.belnevex.pro.hudongba.base;

import com.belnevex.pro.hudongba.utils.DialogUtil;
import com.belnevex.pro.hudongba.view.dialog.CustomLoadingDialog;
import com.trello.rxlifecycle.components.support.RxFragment;

/**
 * Fragment基类
 */
public class BaseFragment extends RxFragment {

    private CustomLoadingDialog loadingDialog;

    public void showLoading(boolean isCanceledOnTouchOutside) {
        // getActivity is null once the fragment is detached, and a finishing activity is skipped
        // so no dialog opens on a closing window.
        if (getActivity() != null && !getActivity().isFinishing()) {
            if (loadingDialog == null) {
                loadingDialog = new CustomLoadingDialog(getActivity());
            }
            loadingDialog.setOutsideCancelable(isCanceledOnTouchOutside);
            loadingDialog.show();
        }
    }

    public void dismissLoading() {
        if (loadingDialog != null && loadingDialog.isShowing() && !DialogUtil.isContextInvalid(getActivity())) {
            loadingDialog.dismiss();
            // Clearing the reference makes the next showLoading build a dialog for the current
            // activity; a dialog that is not showing keeps its reference.
            loadingDialog = null;
        }
    }

    @Override
    public void onDestroy() {
        dismissLoading();
        super.onDestroy();
    }
}
