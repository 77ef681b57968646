// Stand-in for SmartRefreshLayout's RefreshLayout (com.scwang.smartrefresh, not on Maven Central): what the app's header builder asks of the layout.
package com.scwang.smartrefresh.layout.api;

import android.support.annotation.ColorRes;

public interface RefreshLayout {

    /** colour resources: [0] the header's background, [1] its text */
    RefreshLayout setPrimaryColorsId(@ColorRes int... primaryColorId);
}
