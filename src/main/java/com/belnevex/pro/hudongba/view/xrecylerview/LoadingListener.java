/*
 * Callbacks from XRecyclerView for pull-to-refresh and for reaching the end of the list.
 */
package com.belnevex.pro.hudongba.view.xrecylerview;

/**
 * XRecyclerView的下拉刷新、上拉加载更多回调
 */
public interface LoadingListener {

    void onRefresh();

    void onLoadMore();
}
