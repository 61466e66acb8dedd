package com.telnevia.edit.customize;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;

import com.meicam.sdk.NvsMultiThumbnailSequenceView;

/**
 * Thumbnail strip of one clip that its item scrolls from code only (no finger scrolling).
 */
public class ViMultiThumbnailSequenceView extends NvsMultiThumbnailSequenceView {
    public ViMultiThumbnailSequenceView(Context context) {
        super(context);
    }

    public ViMultiThumbnailSequenceView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    /**
     * Both touch methods return false. Touches go on to the parent and the strip never scrolls
     * under a finger; only calls from code move it.
     */
    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        return false;
    }

    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        return false;
    }
}
