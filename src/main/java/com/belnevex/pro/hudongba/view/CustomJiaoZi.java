/*
 * Subclass of the JiaoZi JzvdStd video player that adds no behaviour, exposing both constructors
 * so it can be created in code or from XML.
 */
package com.belnevex.pro.hudongba.view;

import android.content.Context;
import android.util.AttributeSet;

import cn.jzvd.JzvdStd;

/**
 * 玩法详情页的视频播放器（饺子播放器标准样式）
 */
public class CustomJiaoZi extends JzvdStd {

    public CustomJiaoZi(Context context) {
        super(context);
    }

    public CustomJiaoZi(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
}
