/*
 * Detects a single tap anywhere inside the layout by watching touches before its children get
 * them, then reports it through OneClickCallBack after a 300 ms wait. Each press bumps clickCount
 * and schedules a check on a static Handler shared by all instances, and moves add up the distance
 * travelled. The check fires the callback only when exactly one press arrived in the window, then
 * clears the handler and resets the count.
 */
package com.telnevia.edit.customize;

import android.content.Context;
import android.os.Handler;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.widget.RelativeLayout;

public class ViSwichWorkRelativeLayout extends RelativeLayout {

    /**
     * Last seen pointer position, reset on each press and advanced on each move so distance is
     * summed step by step.
     */
    private float DownX, DownY;
    private float moveX, moveY;

    private OneClickCallBack myClickCallBack;
    private int clickCount = 0;
    private static Handler mHandler = new Handler();

    public ViSwichWorkRelativeLayout(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    public ViSwichWorkRelativeLayout(Context context) {
        super(context);
    }
    public ViSwichWorkRelativeLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {
        int action = ev.getAction();
        switch (action) {
            case MotionEvent.ACTION_DOWN: {
                clickCount++;
                DownX = ev.getX();
                DownY = ev.getY();
                moveX = 0;
                moveY = 0;
                // After 300 ms, a single press with little movement counts as one click
                mHandler.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        // Moves from 100 to 104 to 108 give moveX 8. A second press within 300 ms
                        // leaves clickCount at 2, so nothing is reported, and clearing the handler
                        // also drops the second press's pending check.
                        if (clickCount == 1 && (moveX < 10 || moveY < 10)) {
                            if (myClickCallBack != null) {
                                myClickCallBack.oneClick();
                            }
                        }
                        mHandler.removeCallbacksAndMessages(null);
                        clickCount = 0;
                    }
                }, 300);
                break;
            }

            case MotionEvent.ACTION_MOVE:
                moveX += Math.abs(ev.getX() - DownX);
                moveY += Math.abs(ev.getY() - DownY);
                DownX = ev.getX();
                DownY = ev.getY();
                break;

        }
        // Tracking never consumes the event, so children still receive every touch.
        return super.dispatchTouchEvent(ev);
    }
    @Override
    public boolean onTouchEvent(MotionEvent event) {
        try {
            return super.onTouchEvent(event);
        } catch (IllegalArgumentException e) {
            e.printStackTrace();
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
