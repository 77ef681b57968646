/*
 * XRecyclerView variant that adds views after the list items and can stop paging without showing
 * the no-more text.
 */
package com.belnevex.pro.hudongba.view.xrecylerview;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;

/**
 * 首页列表：在XRecyclerView上加一个跟在列表后面的底部View
 */
public class HomeRecyclerView extends XRecyclerView {

    public HomeRecyclerView(Context context) {
        super(context);
    }

    public HomeRecyclerView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public HomeRecyclerView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    public void addFootView(View view) {
        addFooter(view);
    }

    /**
     * 没有更多数据时不再加载更多，并且不显示“没有更多了”（由底部View收尾）
     */
    public void setNoMoreGone(boolean noMoreGone) {
        // setNoMore shows the no-more footer, and hideLoadingFooter then hides it. noMore stays
        // true, so load-more is still not triggered.
        setNoMore(noMoreGone);
        if (noMoreGone) {
            hideLoadingFooter();
        }
    }
}
