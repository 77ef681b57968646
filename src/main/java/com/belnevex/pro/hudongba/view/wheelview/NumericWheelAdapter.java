/*
 * Supplies the integers from minValue to maxValue, both included, to a WheelView. Each is shown as
 * a plain decimal or through a String.format pattern.
 */
package com.belnevex.pro.hudongba.view.wheelview;

/**
 * 连续整数的WheelView数据，如年份、月份
 */
public class NumericWheelAdapter implements WheelAdapter {

    private final int minValue;
    private final int maxValue;
    private final String format;

    public NumericWheelAdapter(int minValue, int maxValue) {
        this(minValue, maxValue, null);
    }

    /**
     * @param format 数字格式，如"%02d"
     */
    public NumericWheelAdapter(int minValue, int maxValue, String format) {
        this.minValue = minValue;
        this.maxValue = maxValue;
        this.format = format;
    }

    @Override
    public Object getItem(int index) {
        // An out-of-range index gives null, and WheelView leaves that row blank.
        if (index < 0 || index >= getItemsCount()) {
            return null;
        }
        int value = minValue + index;
        return format != null ? String.format(format, value) : Integer.toString(value);
    }

    @Override
    public int getItemsCount() {
        return maxValue - minValue + 1;
    }

    @Override
    public int getMaxLength() {
        // Counts the characters of the widest magnitude and adds one for a minus sign when
        // negatives occur. For example, -5..12 gives 2 + 1 = 3.
        int max = Math.max(Math.abs(maxValue), Math.abs(minValue));
        int len = Integer.toString(max).length();
        if (minValue < 0) {
            len++;
        }
        return len;
    }
}
