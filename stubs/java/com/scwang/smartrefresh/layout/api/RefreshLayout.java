// Stand-in for SmartRefreshLayout's RefreshLayout (com.scwang.smartrefresh, not on Maven Central): what a header and the app may ask of the layout.
package com.scwang.smartrefresh.layout.api;

import android.support.annotation.ColorRes;

import com.scwang.smartrefresh.layout.listener.OnRefreshListener;

public interface RefreshLayout {

    /** colour resources: [0] the header's background, [1] its text */
    RefreshLayout setPrimaryColorsId(@ColorRes int... primaryColorId);

    RefreshLayout setOnRefreshListener(OnRefreshListener listener);

    RefreshLayout finishRefresh();
}
