/*
 * A view that covers the editor and draws an outlined window between xOf(in) and xOf(out), with a
 * filled handle at each edge. A down within HANDLE px of an edge starts dragging that edge. Each
 * move and the lift clamp the new time and report it, with isDragEnd true only on lift. mDragging
 * records the edge being dragged: 0 none, 1 in, 2 out.
 */
package com.telnevia.edit.mssdk.timelineeditor;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.view.MotionEvent;
import android.view.View;

/**
 * The chosen window over the timeline editor's strip, from a trim-in to a trim-out time; its
 * left and right edges are dragged to change them (the window keeps its minimum length).
 */
public class NvsTimelineTimeSpan extends View {
    public interface OnTrimInChangeListener {
        void onChange(long timeStamp, boolean isDragEnd);
    }

    public interface OnTrimOutChangeListener {
        void onChange(long timeStamp, boolean isDragEnd);
    }

    private static final float HANDLE = 30;
    private final NvsTimelineEditor mEditor;
    private long mInPoint;
    private long mOutPoint;
    private final long mMinLength;
    private OnTrimInChangeListener mTrimInListener;
    private OnTrimOutChangeListener mTrimOutListener;
    private int mDragging;
    private final Paint mPaint = new Paint();

    NvsTimelineTimeSpan(Context context, NvsTimelineEditor editor, long inPoint, long outPoint) {
        super(context);
        mEditor = editor;
        mInPoint = inPoint;
        mOutPoint = outPoint;
        // The window can never get shorter than it was when created. Example: in 2,000,000 and out
        // 5,000,000 keep at least 3,000,000 µs between them. An equal in and out point still gives
        // a minimum of 1.
        mMinLength = Math.max(1, outPoint - inPoint);
    }

    public void setOnChangeListener(OnTrimInChangeListener listener) {
        mTrimInListener = listener;
    }

    public void setOnChangeListener(OnTrimOutChangeListener listener) {
        mTrimOutListener = listener;
    }

    /**
     * Copies both listener references, so the replacing span reports to the same listeners.
     */
    void takeListeners(NvsTimelineTimeSpan old) {
        mTrimInListener = old.mTrimInListener;
        mTrimOutListener = old.mTrimOutListener;
    }

    public long getInPoint() {
        return mInPoint;
    }

    public long getOutPoint() {
        return mOutPoint;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        float left = mEditor.xOf(mInPoint);
        float right = mEditor.xOf(mOutPoint);
        mPaint.setStyle(Paint.Style.STROKE);
        mPaint.setStrokeWidth(4);
        // The fill handles below reuse this colour and only change the style.
        mPaint.setColor(Color.parseColor("#00AFEC"));
        canvas.drawRect(left, 0, right, getHeight(), mPaint);
        mPaint.setStyle(Paint.Style.FILL);
        canvas.drawRect(left, 0, left + HANDLE / 2, getHeight(), mPaint);
        canvas.drawRect(right - HANDLE / 2, 0, right, getHeight(), mPaint);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        float x = event.getX();
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                // The in edge is tested first, so it wins when both edges lie within HANDLE of the
                // touch.
                if (Math.abs(x - mEditor.xOf(mInPoint)) < HANDLE) {
                    mDragging = 1;
                } else if (Math.abs(x - mEditor.xOf(mOutPoint)) < HANDLE) {
                    mDragging = 2;
                } else {
                    // Returning false on down means this view gets no more events of the gesture,
                    // and the frame passes them to the sequence view beneath, which can scroll.
                    return false;
                }
                return true;
            case MotionEvent.ACTION_MOVE:
            case MotionEvent.ACTION_UP:
                boolean end = event.getActionMasked() == MotionEvent.ACTION_UP;
                // This view fills the editor, so its x is in the same coordinates that timeOf
                // expects.
                long time = mEditor.timeOf(x);
                if (mDragging == 1) {
                    // Example: out 5,000,000 and minimum 3,000,000 with the finger at 4,000,000
                    // give an in point of 2,000,000. A finger left of zero gives 0.
                    mInPoint = Math.max(0, Math.min(time, mOutPoint - mMinLength));
                    if (mTrimInListener != null) {
                        mTrimInListener.onChange(mInPoint, end);
                    }
                } else if (mDragging == 2) {
                    // The out point is kept at least the minimum length after the in point and no
                    // later than the editor's duration.
                    mOutPoint = Math.min(mEditor.getDuration(), Math.max(time, mInPoint + mMinLength));
                    if (mTrimOutListener != null) {
                        mTrimOutListener.onChange(mOutPoint, end);
                    }
                }
                if (end) {
                    mDragging = 0;
                }
                invalidate();
                return true;
            default:
                return true;
        }
    }
}
