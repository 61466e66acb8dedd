package com.telnevia.edit.utils;

import com.chad.library.adapter.base.entity.MultiItemEntity;

import java.util.Comparator;

/**
 * Timeline list rows by their type (music, effect, text, sticker, then the empty row).
 */
public class ViMultiItemComparator implements Comparator<MultiItemEntity> {
    @Override
    public int compare(MultiItemEntity lhs, MultiItemEntity rhs) {
        // Rows sort by ascending item type. A stable sort keeps rows of the same type in their
        // order.
        return Integer.compare(lhs.getItemType(), rhs.getItemType());
    }
}
