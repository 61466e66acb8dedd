/*
 * Lets a RecyclerView's linear layout stop scrolling. The flag set through setScrollEnabled is
 * ANDed into both scroll checks, so when it is on, the orientation still decides which axis can
 * move.
 */
package com.telnevia.edit.customize;

import android.content.Context;

import androidx.recyclerview.widget.LinearLayoutManager;

/**
 * LinearLayoutManager whose scrolling can be turned off.
 */
public class ViNoScrollLinearLayoutManager extends LinearLayoutManager {
    /**
     * Starts true, so the manager behaves like a plain LinearLayoutManager until scrolling is
     * turned off.
     */
    private boolean isScrollEnabled = true;

    public ViNoScrollLinearLayoutManager(Context context) {
        super(context);
    }

    public ViNoScrollLinearLayoutManager(Context context, int orientation, boolean reverseLayout) {
        super(context, orientation, reverseLayout);
    }

    public void setScrollEnabled(boolean flag) {
        isScrollEnabled = flag;
    }

    @Override
    public boolean canScrollVertically() {
        return isScrollEnabled && super.canScrollVertically();
    }

    @Override
    public boolean canScrollHorizontally() {
        return isScrollEnabled && super.canScrollHorizontally();
    }
}
