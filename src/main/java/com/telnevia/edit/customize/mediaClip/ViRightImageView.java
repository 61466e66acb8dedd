/*
 * Drag handle for the right edge of a clip trim bar, mirroring the left handle but reporting
 * movement through onRightListener. A press signals the start, each move passes the screen-x
 * change since the last event, and release or cancel signals the end. On every event the parent is
 * asked not to intercept, so scrolling containers cannot steal the drag partway through.
 */
package com.telnevia.edit.customize.mediaClip;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;

import androidx.annotation.Nullable;
import androidx.appcompat.widget.AppCompatImageView;

/**
 * 剪辑拉条右边控件
 */
public class ViRightImageView extends AppCompatImageView {
    float downX;
    private ViOnPullListener mPullListener;

    public ViRightImageView(Context context) {
        super(context);
    }

    public ViRightImageView(Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
    }

    public ViRightImageView(Context context, @Nullable AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        switch(event.getAction()) {
            case MotionEvent.ACTION_DOWN://手指按下
                getParent().requestDisallowInterceptTouchEvent(true);
                // Raw screen x is used so offsets do not depend on this view's own position, which
                // may change while dragging.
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
                    mPullListener.onRightListener(x);
                }
                // Resetting the reference makes each report incremental, so a drag from 300 to 296
                // to 290 sends -4 then -6.
                downX = currentX;
                break;
            case MotionEvent.ACTION_UP://手指抬起
                getParent().requestDisallowInterceptTouchEvent(true);
                if(mPullListener != null){
                    mPullListener.onMoveOverListener();
                }
                break;
            // An intercepted gesture still ends the drag for the listener, just like a normal
            // release.
            case MotionEvent.ACTION_CANCEL://事件被拦截
                getParent().requestDisallowInterceptTouchEvent(true);
                if(mPullListener != null){
                    mPullListener.onMoveOverListener();
                }
                break;
        }
        // Consuming every event makes sure the move and up events keep arriving here.
        return true;
    }

    public void setOnPullListener(ViOnPullListener pullListener){
        this.mPullListener = pullListener;
    }
}
