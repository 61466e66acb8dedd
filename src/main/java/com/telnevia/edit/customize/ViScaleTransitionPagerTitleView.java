/*
 * Scales MagicIndicator tab titles. The selected title is reset to full size and each deselected
 * title shrinks to 85 percent, applied after the parent class's own selected or deselected
 * styling.
 */
package com.telnevia.edit.customize;

import android.content.Context;

import net.lucode.hackware.magicindicator.buildins.commonnavigator.titles.SimplePagerTitleView;

/**
 * Tab title that is shown full size when selected and smaller otherwise.
 */
public class ViScaleTransitionPagerTitleView extends SimplePagerTitleView {
    /**
     * Scale factor used on both axes for deselected titles.
     */
    private static final float MIN_SCALE = 0.85f;

    public ViScaleTransitionPagerTitleView(Context context) {
        super(context);
    }

    @Override
    public void onSelected(int index, int totalCount) {
        super.onSelected(index, totalCount);
        setScaleX(1f);
        setScaleY(1f);
    }

    @Override
    public void onDeselected(int index, int totalCount) {
        super.onDeselected(index, totalCount);
        setScaleX(MIN_SCALE);
        setScaleY(MIN_SCALE);
    }
}
