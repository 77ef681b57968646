// Stand-in for SmartRefreshLayout's RefreshHeader (com.scwang.smartrefresh, not on Maven Central): the type of the header a builder returns.
package com.scwang.smartrefresh.layout.api;

public interface RefreshHeader {
}
