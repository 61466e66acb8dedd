/*
 * Shows a thumbnail sequence view filling the frame, with one time span view laid over it, and
 * converts between timeline microseconds and x positions. Conversion uses the sequence view's
 * pixels-per-microsecond scale and its horizontal scroll. initTimelineEditor sets that scale so
 * the whole duration spans the width. The span uses xOf, timeOf and getDuration to draw its edges
 * and to clamp them.
 */
package com.telnevia.edit.mssdk.timelineeditor;

import android.content.Context;
import android.util.AttributeSet;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import com.meicam.sdk.NvsMultiThumbnailSequenceView;

import java.util.ArrayList;
import java.util.List;

/**
 * A clip's thumbnail strip that scrolls under the time spans laid over it; scrolling reports the
 * time at the strip's left edge.
 */
public class NvsTimelineEditor extends FrameLayout {
    public interface OnScrollChangeListener {
        void onScrollX(long timeStamp);
    }

    private final NvsMultiThumbnailSequenceView mSequenceView;
    private long mDuration;
    private OnScrollChangeListener mScrollListener;

    public NvsTimelineEditor(Context context) {
        this(context, null);
    }

    public NvsTimelineEditor(Context context, AttributeSet attrs) {
        super(context, attrs);
        mSequenceView = new NvsMultiThumbnailSequenceView(context) {
            @Override
            protected void onScrollChanged(int l, int t, int oldl, int oldt) {
                super.onScrollChanged(l, t, oldl, oldt);
                if (mScrollListener != null) {
                    // timeOf(0) is the time at the left edge: scrollX divided by the scale.
                    mScrollListener.onScrollX(timeOf(0));
                }
            }
        };
        addView(mSequenceView, new LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
    }

    public NvsMultiThumbnailSequenceView getMultiThumbnailSequenceView() {
        return mSequenceView;
    }

    /** The whole duration fits the editor's width. */
    public void initTimelineEditor(List<NvsMultiThumbnailSequenceView.ThumbnailSequenceDesc> descs, long duration) {
        mDuration = duration;
        // The ArrayList constructor copies the descriptors, so later changes to the caller's list
        // do not reach the sequence view.
        mSequenceView.setThumbnailSequenceDescArray(new ArrayList<>(descs));
        // Before layout, getWidth() is 0, so the screen width is used instead.
        int width = getWidth() > 0 ? getWidth() : getResources().getDisplayMetrics().widthPixels;
        if (duration > 0) {
            // Example: width 1080 and duration 10,000,000 µs give 0.000108 px/µs. A zero or
            // negative duration leaves the previous scale in place.
            mSequenceView.setPixelPerMicrosecond((double) width / duration);
        }
    }

    long getDuration() {
        return mDuration;
    }

    public int getSequenceWidth() {
        // With the example scale, 10,000,000 µs maps to 1080 px.
        return (int) Math.round(mDuration * mSequenceView.getPixelPerMicrosecond());
    }

    float xOf(long time) {
        // Example: time 5,000,000 at scale 0.000108 is 540 px, and with scroll 200 it lands at x
        // 340.
        return (float) (time * mSequenceView.getPixelPerMicrosecond()) - mSequenceView.getScrollX();
    }

    long timeOf(float x) {
        double pixelPerMicrosecond = mSequenceView.getPixelPerMicrosecond();
        // This is the inverse of xOf: (340 + 200) / 0.000108 gives back 5,000,000. A scale of zero
        // or less returns 0 instead of dividing.
        return pixelPerMicrosecond <= 0 ? 0 : Math.round((x + mSequenceView.getScrollX()) / pixelPerMicrosecond);
    }

    /** A new span replaces the one shown before and keeps its listeners. */
    public NvsTimelineTimeSpan addTimeSpan(long inPoint, long outPoint) {
        NvsTimelineTimeSpan span = new NvsTimelineTimeSpan(getContext(), this, inPoint, outPoint);
        // Walking backward keeps removeViewAt from shifting the indices not yet visited.
        for (int i = getChildCount() - 1; i >= 0; i--) {
            if (getChildAt(i) instanceof NvsTimelineTimeSpan) {
                span.takeListeners((NvsTimelineTimeSpan) getChildAt(i));
                removeViewAt(i);
            }
        }
        addView(span, new LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
        return span;
    }

    public void setOnScrollListener(OnScrollChangeListener listener) {
        mScrollListener = listener;
    }
}
