// Stand-in for the snail widget library's ListenableScroller (not served by any registry): a
// Scroller that runs itself frame by frame and reports each step and the end.
package com.snail.widget;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.view.animation.Interpolator;
import android.widget.Scroller;

public class ListenableScroller extends Scroller {
    private static final long FRAME_MILLIS = 16;
    private final Handler handler = new Handler(Looper.getMainLooper());
    private OnScrollListener listener;
    private boolean flinging;

    public interface OnScrollListener {
        void onScroll(ListenableScroller scroller);

        void onFlingFinish(ListenableScroller scroller);

        void onScrollFinish(ListenableScroller scroller);
    }

    public ListenableScroller(Context context, Interpolator interpolator) {
        super(context, interpolator);
    }

    public void setScrollListener(OnScrollListener listener) {
        this.listener = listener;
    }

    @Override
    public void startScroll(int startX, int startY, int dx, int dy, int duration) {
        super.startScroll(startX, startY, dx, dy, duration);
        run(false);
    }

    @Override
    public void startScroll(int startX, int startY, int dx, int dy) {
        super.startScroll(startX, startY, dx, dy);
        run(false);
    }

    @Override
    public void fling(int startX, int startY, int velocityX, int velocityY, int minX, int maxX, int minY, int maxY) {
        super.fling(startX, startY, velocityX, velocityY, minX, maxX, minY, maxY);
        run(true);
    }

    private void run(boolean fling) {
        flinging = fling;
        handler.removeCallbacks(frame);
        handler.post(frame);
    }

    /** One step a frame; an aborted scroll stops without a report. */
    private final Runnable frame = new Runnable() {
        @Override
        public void run() {
            if (!computeScrollOffset()) return;
            if (listener != null) listener.onScroll(ListenableScroller.this);
            if (!isFinished()) {
                handler.postDelayed(this, FRAME_MILLIS);
            } else if (listener != null) {
                if (flinging) listener.onFlingFinish(ListenableScroller.this);
                else listener.onScrollFinish(ListenableScroller.this);
            }
        }
    };
}
