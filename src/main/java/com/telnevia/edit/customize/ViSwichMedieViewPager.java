/*
 * Detects single taps on a pager. Each ACTION_DOWN counts a press, resets the movement totals and
 * posts a 300 ms check; if by then only one press was counted and movement stayed under 10 px on
 * each axis, oneClick runs. Every event is still passed on to the ViewPager, so swipes keep
 * working.
 */
package com.telnevia.edit.customize;

import android.content.Context;
import android.os.Handler;
import android.util.AttributeSet;
import android.view.MotionEvent;

import androidx.viewpager.widget.ViewPager;

/**
 * ViewPager that reports a single tap (one press within 300 ms, little movement) while still
 * passing every touch on, the tap detection of ViSwichWorkRelativeLayout.
 */
public class ViSwichMedieViewPager extends ViewPager {

    /**
     * Position of the last down or move event, used as the reference for summing movement.
     */
    private float DownX, DownY;
    /**
     * Summed absolute movement since the last press, in pixels.
     */
    private float moveX, moveY;
    private OneClickCallBack myClickCallBack;
    /**
     * Presses in the current window; a second press within 300 ms makes it 2, so that window
     * reports no tap.
     */
    private int clickCount = 0;
    private Handler mHandler = new Handler();

    public ViSwichMedieViewPager(Context context) {
        super(context);
    }

    public ViSwichMedieViewPager(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {
        switch (ev.getAction()) {
            case MotionEvent.ACTION_DOWN: {
                clickCount++;
                DownX = ev.getX();
                DownY = ev.getY();
                moveX = 0;
                moveY = 0;
                mHandler.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        // Movement is a running total, e.g. x steps of 4 px and 5 px sum to 9 and
                        // still count as a tap.
                        if (clickCount == 1 && (moveX < 10 && moveY < 10)) {
                            if (myClickCallBack != null) {
                                myClickCallBack.oneClick();
                            }
                        }
                        // Clears all pending checks, so after a double press the second press's
                        // check never runs, and the counter restarts at 0.
                        mHandler.removeCallbacksAndMessages(null);
                        clickCount = 0;
                    }
                }, 300);
                break;
            }
            case MotionEvent.ACTION_MOVE:
                // Adds each step's distance and then moves the reference point, so the total is
                // the path length, not the net offset.
                moveX += Math.abs(ev.getX() - DownX);
                moveY += Math.abs(ev.getY() - DownY);
                DownX = ev.getX();
                DownY = ev.getY();
                break;
        }
        return super.dispatchTouchEvent(ev);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        try {
            return super.onTouchEvent(event);
        } catch (IllegalArgumentException e) {
            return false;
        }
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        try {
            return super.onInterceptTouchEvent(ev);
        } catch (IllegalArgumentException e) {
            return false;
        }
    }

    public void setOneClickCallBack(OneClickCallBack clickCallBack) {
        this.myClickCallBack = clickCallBack;
    }

    public interface OneClickCallBack {
        void oneClick();
    }
}
