// Stand-in for SmartRefreshLayout's RefreshState (com.scwang.smartrefresh, not on Maven Central): the pull-to-refresh states.
package com.scwang.smartrefresh.layout.constant;

public enum RefreshState {
    None, PullDownToRefresh, ReleaseToRefresh, Refreshing, RefreshFinish
}
