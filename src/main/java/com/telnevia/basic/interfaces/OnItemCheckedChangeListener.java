package com.telnevia.basic.interfaces;

/**
 * Callback fired when the checked item changes, with the item and its index.
 */
public interface OnItemCheckedChangeListener<T> {

    /**
     * 选中项改变时的回调
     *
     * @param item          选中的项
     * @param currentIndex  选中项的 index
     */
    void onCheckedChanged(T item, int currentIndex);
}
