/*
 * Draws a white closed outline through four corner points, with a red delete dot on the first
 * point and, in mode 1, an alignment dot on the second, and turns touches on it into listener
 * calls. setDrawRect and setalignIndex store state and invalidate, and onDraw reads that state.
 * The state of a gesture lives in mLast, mLastSpan, mLastAngle and mMoved. The first-finger down
 * resets it, and the move and up steps read it.
 */
package com.telnevia.edit.mssdk;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.PointF;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

import java.util.List;

/**
 * Frame drawn over the preview around the selected caption (mode 1) or sticker (mode 2). Its
 * corner buttons delete (top left) and, for captions, change the alignment (bottom left); a drag
 * inside moves it, two fingers scale and turn it, a tap without moving is a click.
 */
public class DrawRect extends View {
    /**
     * Points are in this view's own pixel coordinates, taken from MotionEvent.getX and getY.
     */
    public interface OnTouchListener {
        void onDrag(PointF prePointF, PointF nowPointF);

        void onScaleAndRotate(float scaleFactor, PointF anchor, float angle);

        void onDel();

        void onTouchDown(PointF curPoint);

        void onClick();
    }

    public interface OnAlignClickListener {
        void onAlignClick();
    }

    /**
     * The dot diameter, and also the half-width of each corner's hit box. A dot has radius 20, but
     * a touch up to 40 px away on each axis still hits it.
     */
    private static final float BUTTON = 40;
    private List<PointF> mPoints;
    private int mMode;
    private int mAlignIndex;
    private OnTouchListener mListener;
    private OnAlignClickListener mAlignListener;
    private final Paint mPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    /**
     * The point a one-finger drag is measured from. It is null outside a gesture, so moves that
     * arrive without a prior down are ignored.
     */
    private PointF mLast;
    /**
     * Distance and angle in degrees between pointers 0 and 1 at the previous pinch step.
     */
    private float mLastSpan;
    private float mLastAngle;
    /**
     * Set by any drag or pinch. If it is still false on lift, the gesture counts as a click.
     */
    private boolean mMoved;

    public DrawRect(Context context) {
        super(context);
    }

    public DrawRect(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void SetOnTouchListener(OnTouchListener listener) {
        mListener = listener;
    }

    public void SetOnAlignClickListener(OnAlignClickListener listener) {
        mAlignListener = listener;
    }

    /** Corners in the order top left, bottom left, bottom right, top right. */
    public void setDrawRect(List<PointF> points, int mode) {
        // The list is kept by reference, and its first four entries are read on each draw and
        // touch.
        mPoints = points;
        mMode = mode;
        invalidate();
    }

    public void setalignIndex(int alignIndex) {
        mAlignIndex = alignIndex;
        invalidate();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        // With fewer than four points nothing is drawn, yet touches still reach onTouchDown,
        // onDrag and onClick.
        if (mPoints == null || mPoints.size() < 4) {
            return;
        }
        Path path = new Path();
        path.moveTo(mPoints.get(0).x, mPoints.get(0).y);
        for (int i = 1; i < 4; i++) {
            path.lineTo(mPoints.get(i).x, mPoints.get(i).y);
        }
        path.close();
        // The one Paint is shared by the outline and the dots, so style and colour are set again
        // before each shape.
        mPaint.setStyle(Paint.Style.STROKE);
        mPaint.setStrokeWidth(3);
        mPaint.setColor(Color.WHITE);
        canvas.drawPath(path, mPaint);
        mPaint.setStyle(Paint.Style.FILL);
        mPaint.setColor(Color.RED);
        canvas.drawCircle(mPoints.get(0).x, mPoints.get(0).y, BUTTON / 2, mPaint);
        if (mMode == 1) {
            // Align index 0 is yellow, 1 is green, and any other value is cyan.
            mPaint.setColor(mAlignIndex == 0 ? Color.YELLOW : mAlignIndex == 1 ? Color.GREEN : Color.CYAN);
            canvas.drawCircle(mPoints.get(1).x, mPoints.get(1).y, BUTTON / 2, mPaint);
        }
    }

    private boolean near(PointF corner, float x, float y) {
        // Each axis is checked on its own, so the hit area is a square around the corner, not the
        // drawn circle.
        return Math.abs(corner.x - x) < BUTTON && Math.abs(corner.y - y) < BUTTON;
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        float x = event.getX();
        float y = event.getY();
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                // These are reset before the button checks, so the lift after a tap on a button
                // still reaches ACTION_UP with mMoved false.
                mMoved = false;
                mLast = new PointF(x, y);
                if (mPoints != null && mPoints.size() >= 4) {
                    // Delete is checked first, so where the two corners' hit boxes overlap, delete
                    // wins.
                    if (near(mPoints.get(0), x, y)) {
                        if (mListener != null) {
                            mListener.onDel();
                        }
                        return true;
                    }
                    if (mMode == 1 && near(mPoints.get(1), x, y)) {
                        if (mAlignListener != null) {
                            mAlignListener.onAlignClick();
                        }
                        return true;
                    }
                }
                if (mListener != null) {
                    mListener.onTouchDown(new PointF(x, y));
                }
                return true;
            case MotionEvent.ACTION_POINTER_DOWN:
                // Only the arrival of the second finger sets the pinch baseline, and a third
                // finger does not reset it.
                if (event.getPointerCount() == 2) {
                    mLastSpan = span(event);
                    mLastAngle = angle(event);
                }
                return true;
            case MotionEvent.ACTION_POINTER_UP:
                if (mLast != null && event.getPointerCount() == 2) {
                    // During POINTER_UP the count still includes the finger being lifted, so 2
                    // means one finger stays. The point is moved to the remaining finger, so the
                    // next one-finger move goes on from there without a jump.
                    int keep = event.getActionIndex() == 0 ? 1 : 0;
                    mLast = new PointF(event.getX(keep), event.getY(keep));
                }
                return true;
            case MotionEvent.ACTION_MOVE:
                if (mLast == null) {
                    return true;
                }
                // With three or more fingers, only pointers 0 and 1 are used.
                if (event.getPointerCount() >= 2) {
                    float span = span(event);
                    float angle = angle(event);
                    // A zero previous span, with both fingers on one spot, skips the call so that
                    // the division below never has a zero divisor.
                    if (mLastSpan > 0 && mListener != null) {
                        PointF anchor = new PointF((event.getX(0) + event.getX(1)) / 2, (event.getY(0) + event.getY(1)) / 2);
                        // Example: a span of 100 growing to 150 gives factor 1.5. An angle going
                        // from 20 to 30 gives -10, because screen y points down and a clockwise
                        // turn raises atan2, so a clockwise turn yields a negative value.
                        mListener.onScaleAndRotate(span / mLastSpan, anchor, mLastAngle - angle);
                    }
                    mLastSpan = span;
                    mLastAngle = angle;
                    mMoved = true;
                } else if (Math.abs(x - mLast.x) > 2 || Math.abs(y - mLast.y) > 2) {
                    if (mListener != null) {
                        mListener.onDrag(mLast, new PointF(x, y));
                    }
                    // A new object replaces mLast, so the prePointF already given to the listener
                    // is not changed afterwards.
                    mLast = new PointF(x, y);
                    mMoved = true;
                }
                return true;
            case MotionEvent.ACTION_UP:
                if (!mMoved && mListener != null) {
                    mListener.onClick();
                }
                // Clearing mLast ends the gesture, so later moves are ignored until the next down.
                mLast = null;
                return true;
            default:
                return true;
        }
    }

    private static float span(MotionEvent event) {
        return (float) Math.hypot(event.getX(0) - event.getX(1), event.getY(0) - event.getY(1));
    }

    private static float angle(MotionEvent event) {
        // Result ranges from -180 to 180 degrees.
        return (float) Math.toDegrees(Math.atan2(event.getY(1) - event.getY(0), event.getX(1) - event.getX(0)));
    }
}
