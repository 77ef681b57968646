// Stand-in for SmartRefreshLayout's ClassicsHeader (com.scwang.smartrefresh, not on Maven Central): the header the app's builder returns.
package com.scwang.smartrefresh.layout.header;

import android.content.Context;

import com.scwang.smartrefresh.layout.api.RefreshHeader;

public class ClassicsHeader implements RefreshHeader {

    public ClassicsHeader(Context context) {
    }
}
