/*
 * Wraps one row view and memoises findViewById results by id in a SparseArray.
 */
package com.belnevex.pro.hudongba.base;

import android.util.SparseArray;
import android.view.View;

/**
 * 列表项的View查找器，缓存已找到的子View
 */
public class BaseViewHolder {

    private final SparseArray<View> views = new SparseArray<>();
    private final View convertView;

    public BaseViewHolder(View convertView) {
        this.convertView = convertView;
    }

    public View getConvertView() {
        return convertView;
    }

    @SuppressWarnings("unchecked")
    public <V extends View> V getView(int id) {
        // A missing id stores null, which reads back as absent, so the lookup repeats next time;
        // the cast is unchecked, so a wrong target type fails with ClassCastException at the
        // caller.
        View view = views.get(id);
        if (view == null) {
            view = convertView.findViewById(id);
            views.put(id, view);
        }
        return (V) view;
    }
}
