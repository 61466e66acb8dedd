/*
 * Turns off finger paging of a ViewPager. While the flag is false, both touch hooks return false,
 * so swipes are neither intercepted nor handled, but setCurrentItem still changes pages.
 */
package com.telnevia.edit.customize;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;

import androidx.viewpager.widget.ViewPager;

/**
 * ViewPager whose swiping can be turned off (page changes from code still work).
 */
public class ViNoScrollViewPager extends ViewPager {
    private boolean mScrollEnabled = true;

    public ViNoScrollViewPager(Context context) {
        super(context);
    }

    public ViNoScrollViewPager(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    /**
     * Takes effect on the next touch event; a drag already under way stops moving the pages,
     * because super is no longer called.
     */
    public void setScrosllEnabled(boolean enabled) {
        mScrollEnabled = enabled;
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        return mScrollEnabled && super.onInterceptTouchEvent(ev);
    }

    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        return mScrollEnabled && super.onTouchEvent(ev);
    }
}
