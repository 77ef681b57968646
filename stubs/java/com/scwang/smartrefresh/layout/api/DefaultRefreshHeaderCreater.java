// Stand-in for SmartRefreshLayout's DefaultRefreshHeaderCreater (com.scwang.smartrefresh, not on Maven Central): makes the header of every layout that has none.
package com.scwang.smartrefresh.layout.api;

import android.content.Context;

public interface DefaultRefreshHeaderCreater {

    RefreshHeader createRefreshHeader(Context context, RefreshLayout layout);
}
