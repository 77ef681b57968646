/*
 * ItemTouchHelper whose constructor accepts only a DragCallback. Callers extend that callback to
 * supply the drag directions, moves and swipes.
 */
package com.belnevex.pro.hudongba.view.xrecylerview;

import android.support.v7.widget.helper.ItemTouchHelper;

/**
 * RecyclerView列表项拖动排序、滑动删除
 */
public class DragItemTouchHelper extends ItemTouchHelper {

    public DragItemTouchHelper(DragCallback callback) {
        super(callback);
    }

    /**
     * 拖动回调：子类给出可拖动方向、交换位置、滑动删除
     */
    public abstract static class DragCallback extends ItemTouchHelper.Callback {
    }
}
