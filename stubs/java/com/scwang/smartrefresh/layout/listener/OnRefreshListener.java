// Stand-in for SmartRefreshLayout's OnRefreshListener (com.scwang.smartrefresh, not on Maven Central): called when a pull is released past the header.
package com.scwang.smartrefresh.layout.listener;

import com.scwang.smartrefresh.layout.api.RefreshLayout;

public interface OnRefreshListener {

    void onRefresh(RefreshLayout refreshlayout);
}
