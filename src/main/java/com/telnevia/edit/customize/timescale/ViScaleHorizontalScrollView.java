/*
 * Horizontal scroller that passes every touch event to a pinch detector and reports each pinch
 * step to a ViOnScaleChangedListener. Each report carries the current factor and its difference
 * from the factor seen when the pinch began. After every scroll change it looks up two
 * RecyclerViews inside its first child by id, forwards the offsets to an optional
 * OnScrollStateChangeListener, and keeps the lookups for later. Interception uses those lookups
 * together with the isMove flag, which is set from outside. When either list is present and isMove
 * is true, the view stops intercepting and stops scrolling until the gesture ends with UP or
 * CANCEL.
 */
package com.telnevia.edit.customize.timescale;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.ScaleGestureDetector;
import android.view.View;
import android.widget.HorizontalScrollView;

import androidx.recyclerview.widget.RecyclerView;

import com.telnevia.edit.R;
import com.snail.commons.utils.Logger;

public class ViScaleHorizontalScrollView extends HorizontalScrollView {
    private final static String TAG = "ScaleHoriScroll";
    private ScaleGestureDetector scaleGestureDetector = null;
    private float dScale = 0;//与开始缩放时缩放值的差值
    private float downScale = 0;//按下的缩放值
    private float moveScale = 0;

    /**
     * Latch set when a move over a child list starts; while set, onInterceptTouchEvent hands every
     * event to the children until UP or CANCEL clears it.
     */
    private boolean lastPullAction = false;
    /**
     * When false, onTouchEvent still feeds the pinch detector but consumes the event instead of
     * scrolling.
     */
    private boolean isScrollable = true;
    private boolean isMove;

    private View convertView;
    /**
     * Filled only by onScrollChanged, so both lists stay null until the first scroll change and
     * interception falls through to the normal path until then.
     */
    private RecyclerView mRecyclerView;
    private RecyclerView recyclerviewClip;
    private ViOnScaleChangedListener mScaleChangeListener;

    private OnScrollStateChangeListener scrollStateChangeListener;

    public void setOnScrollStateChangeListener(OnScrollStateChangeListener scrollStateChangeListener) {
        this.scrollStateChangeListener = scrollStateChangeListener;
    }

    public ViScaleHorizontalScrollView(Context context) {
        super(context);
        init(context);
    }

    public ViScaleHorizontalScrollView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context);
    }

    public ViScaleHorizontalScrollView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init(context);
    }

    private void init(Context context) {
        ScaleGestureDetector.OnScaleGestureListener onScaleGestureListener = new ScaleGestureDetector.OnScaleGestureListener() {
            @Override
            public boolean onScale(ScaleGestureDetector detector) {
                float scaleFactor = detector.getScaleFactor();
                Logger.d(TAG, "onScale:" + scaleFactor);
                moveScale = scaleFactor;
                // Measured against the factor recorded in onScaleBegin; e.g. a begin factor of 1.0
                // and a step of 1.1 give dScale 0.1.
                dScale = moveScale - downScale;
                if (mScaleChangeListener != null) {
                    mScaleChangeListener.onScaleChange(scaleFactor, dScale);
                }
                Logger.d(TAG, "dScale:" + dScale + "downScale:" + downScale + "moveScale:" + moveScale);
                System.out.println("------------------ scale ");
                return true;
            }

            @Override
            public boolean onScaleBegin(ScaleGestureDetector detector) {
                // Recorded once per pinch, so every later onScale in the same gesture is compared
                // with it.
                downScale = detector.getScaleFactor();
                return true;
            }

            @Override
            public void onScaleEnd(ScaleGestureDetector detector) {

            }
        };
        scaleGestureDetector = new ScaleGestureDetector(context, onScaleGestureListener);
    }

    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        //先交给缩放手势检测，再按是否可滚动处理滚动
        scaleGestureDetector.onTouchEvent(ev);
        // Returning true while not scrollable keeps the rest of the gesture coming here without
        // moving the content.
        if (isScrollable) {
            return super.onTouchEvent(ev);
        }
        return true;
    }

    @Override
    protected void onScrollChanged(int l, int t, int oldl, int oldt) {
        super.onScrollChanged(l, t, oldl, oldt);

        if (scrollStateChangeListener != null) {
            scrollStateChangeListener.onScrollChange(this, l, t, oldl, oldt);
        }

        // The lookups are cleared before each refresh, so a missing first child or id leaves them
        // null rather than pointing at old views.
        convertView = getChildAt(0);
        mRecyclerView = null;
        recyclerviewClip = null;
        if (convertView != null) {
            mRecyclerView = convertView.findViewById(R.id.recyclerview);
            recyclerviewClip = convertView.findViewById(R.id.recyclerviewClip);
        }
    }

    /**
     * Receives this view as v and the same new and old offsets that onScrollChanged got.
     */
    public interface OnScrollStateChangeListener {

        void onScrollChange(View v, int l, int t, int oldl, int oldt);
    }


    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {

        // While latched nothing is intercepted; the UP or CANCEL that ends the gesture also turns
        // scrolling back on.
        if (lastPullAction) {
            if (ev.getAction() == MotionEvent.ACTION_CANCEL || ev.getAction() == MotionEvent.ACTION_UP) {
                lastPullAction = false;
                isScrollable = true;
            }
            return false;
        }

        // Either list present plus isMove latches the gesture to the children and turns off this
        // view's own scrolling.
        if ((mRecyclerView != null && isMove)||(recyclerviewClip != null && isMove)) {
            lastPullAction = true;
            isScrollable = false;
            return false;
        } else {
            // Otherwise scrolling is turned back on and HorizontalScrollView's own drag
            // interception decides.
            isScrollable = true;
            return super.onInterceptTouchEvent(ev);
        }
    }

    public void setOnScaleChangeListener(ViOnScaleChangedListener listener) {
        mScaleChangeListener = listener;
    }

    public boolean isScrollable() {
        return isScrollable;
    }

    public void setScrollable(boolean scrollable) {
        isScrollable = scrollable;
    }

    public boolean isMove() {
        return isMove;
    }

    public void setMove(boolean move) {
        isMove = move;
    }
}
