/*
 * Drag handle for the left edge of a clip trim bar that turns horizontal finger movement into
 * small offsets for a ViOnPullListener. A press reports the start, each move reports the screen-x
 * change since the previous event through onLeftListener, and release or cancel reports the end.
 * The parent is told not to intercept on every event so it cannot take over the drag.
 */
package com.telnevia.edit.customize.mediaClip;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;

import androidx.annotation.Nullable;
import androidx.appcompat.widget.AppCompatImageView;

/**
 * 剪辑拉条左边控件
 */
public class ViLeftImageView extends AppCompatImageView {
    float downX;
    private ViOnPullListener mPullListener;

    public ViLeftImageView(Context context) {
        super(context);
    }

    public ViLeftImageView(Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
    }

    public ViLeftImageView(Context context, @Nullable AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        switch(event.getAction()) {
            case MotionEvent.ACTION_DOWN://手指按下
                getParent().requestDisallowInterceptTouchEvent(true);
                // Screen coordinates keep the offsets independent of where this view sits, even if
                // it moves during the drag.
                downX = event.getRawX();
                if(mPullListener != null){
                    mPullListener.onMoveStartListener();
                }
                break;
            case MotionEvent.ACTION_MOVE://手指移动
                getParent().requestDisallowInterceptTouchEvent(true);
                float currentX = event.getRawX();
                float x =  currentX - downX;
                if(mPullListener != null){
                    mPullListener.onLeftListener(x);
                }
                // Advancing downX makes each offset a delta, so moving from 200 to 205 to 212
                // reports 5 then 7, not 5 then 12.
                downX = currentX;
                break;
            case MotionEvent.ACTION_UP://手指抬起
                getParent().requestDisallowInterceptTouchEvent(true);
                if(mPullListener != null){
                    mPullListener.onMoveOverListener();
                }
                break;
            // Cancel is handled like release so the listener always gets an end after a start.
            case MotionEvent.ACTION_CANCEL://事件被拦截
                getParent().requestDisallowInterceptTouchEvent(true);
                if(mPullListener != null){
                    mPullListener.onMoveOverListener();
                }
                break;
        }
        // Returning true for every event keeps the rest of the gesture coming to this view.
        return true;
    }

    public void setOnPullListener(ViOnPullListener pullListener){
        this.mPullListener = pullListener;
    }
}
