package com.belnevex.pro.hudongba.view.wheelview;

/**
 * WheelView的数据
 */
public interface WheelAdapter {

    /**
     * 条目数
     */
    int getItemsCount();

    /**
     * 第index个条目，显示为它的文字
     */
    Object getItem(int index);

    /**
     * 条目文字的最大长度，用来算宽度
     */
    int getMaxLength();
}
