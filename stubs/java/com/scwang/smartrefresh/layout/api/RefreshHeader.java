// Stand-in for SmartRefreshLayout's RefreshHeader (com.scwang.smartrefresh, not on Maven Central): the view shown above the content while pulling.
package com.scwang.smartrefresh.layout.api;

import android.view.View;

import com.scwang.smartrefresh.layout.constant.RefreshState;

public interface RefreshHeader {

    View getView();

    /** colours: [0] background, [1] text */
    void setPrimaryColors(int... colors);

    void onStateChanged(RefreshLayout layout, RefreshState oldState, RefreshState newState);
}
