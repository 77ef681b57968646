/*
 * Dialog docked at the bottom of the screen, listing the given strings above a cancel button. The
 * static show builds it with a transparent frame style and shows it only if the activity is not
 * finishing. onCreate inflates the layout, stretches the window to full width at the bottom and
 * wires up the list and the button. Picking a row dismisses the dialog and then forwards the row
 * to the listener; cancel only dismisses.
 */
package com.belnevex.pro.hudongba.view.imagepicker;

import android.app.Activity;
import android.app.Dialog;
import android.os.Bundle;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ListView;

import com.belnevex.pro.hudongba.R;

import java.util.List;

/**
 * 底部弹出的选项列表（如相册/拍照），带取消按钮
 */
public class SelectDialog extends Dialog implements View.OnClickListener, AdapterView.OnItemClickListener {

    /**
     * 选中某一项的回调，position为选项的序号
     */
    public interface OnItemSelectListener {
        void onItemSelect(AdapterView<?> parent, View view, int position, long id);
    }

    private final Activity activity;
    private final OnItemSelectListener listener;
    private final List<String> names;

    public SelectDialog(Activity activity, int theme, OnItemSelectListener listener, List<String> names) {
        super(activity, theme);
        this.activity = activity;
        this.listener = listener;
        this.names = names;
    }

    /**
     * 创建并显示选项列表
     */
    public static SelectDialog show(Activity activity, OnItemSelectListener listener, List<String> names) {
        SelectDialog dialog = new SelectDialog(activity, R.style.transparentFrameWindowStyle, listener, names);
        // Showing a dialog on a finishing activity can fail with a bad window token, so in that
        // case the dialog is returned unshown; callers get a non-null object either way.
        if (!activity.isFinishing()) {
            dialog.show();
        }
        return dialog;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        View view = getLayoutInflater().inflate(R.layout.layout_select_dialog, null);
        setContentView(view, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
        Window window = getWindow();
        if (window != null) {
            window.setWindowAnimations(R.style.AnimBottom);
            // These window attributes make the dialog span the screen width, wrap its content
            // height and sit at the bottom edge.
            WindowManager.LayoutParams params = window.getAttributes();
            params.width = ViewGroup.LayoutParams.MATCH_PARENT;
            params.height = ViewGroup.LayoutParams.WRAP_CONTENT;
            params.gravity = Gravity.BOTTOM;
            window.setAttributes(params);
        }
        // A touch outside the dialog dismisses it without calling the listener.
        setCanceledOnTouchOutside(true);

        ListView listView = view.findViewById(R.id.lv_select_dialog);
        // Each name fills the tv_select_dialog_item text view of a row, and rows follow the order
        // of names, so the reported position is an index into that list.
        listView.setAdapter(new ArrayAdapter<>(activity, R.layout.layout_select_dialog_item, R.id.tv_select_dialog_item, names));
        listView.setOnItemClickListener(this);
        view.findViewById(R.id.btn_select_dialog_cancel).setOnClickListener(this);
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        // The dialog is dismissed before the listener runs, so the listener always sees it already
        // closed.
        dismiss();
        if (listener != null) {
            listener.onItemSelect(parent, view, position, id);
        }
    }

    @Override
    public void onClick(View v) {
        dismiss();
    }
}
