// Stand-in for SmartRefreshLayout (com.scwang.smartrefresh, not on Maven Central): only the default-header setter the app calls at start; nothing here makes the layout, so the builder is never asked.
package com.scwang.smartrefresh.layout;

import com.scwang.smartrefresh.layout.api.DefaultRefreshHeaderCreater;

public class SmartRefreshLayout {

    public static void setDefaultRefreshHeaderCreater(DefaultRefreshHeaderCreater creater) {
    }
}
