/*
 * Maps wheel indexes to consecutive integers starting at minValue, optionally formatted, and holds
 * a label that WheelView appends to each item.
 */
package com.telnevia.gimbal.widget.wheelview;

import android.content.Context;

/**
 * 数字滚轮的适配器，显示 minValue 到 maxValue 的数字
 */
public class NumericWheelAdapter {
    private final int minValue;
    private final int maxValue;
    private final String format;
    private String label;

    public NumericWheelAdapter(Context context, int minValue, int maxValue, String format) {
        this.minValue = minValue;
        this.maxValue = maxValue;
        this.format = format;
    }

    public CharSequence getItemText(int index) {
        // For example, with min 0, max 59 and format "%02d", index 5 gives "05", while index 60 or
        // -1 gives null.
        if (index >= 0 && index < getItemsCount()) {
            int value = minValue + index;
            return format != null ? String.format(format, value) : Integer.toString(value);
        }
        return null;
    }

    public int getItemsCount() {
        // Both bounds are inclusive, so 0..59 gives 60 items; a max below min gives zero or a
        // negative count.
        return maxValue - minValue + 1;
    }

    public String getLabel() {
        return label;
    }

    public void setLabel(String label) {
        this.label = label;
    }
}
