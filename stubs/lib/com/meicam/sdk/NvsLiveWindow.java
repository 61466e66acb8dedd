// Stand-in for the Meishe SDK (com.meicam.sdk), a video engine and renderer that is not served and is
// not rebuilt here: the preview view. It shows the connected timeline as a plain frame of the timeline's aspect and maps between view pixels and canonical units (the picture's centre at 0,0, y up, one unit a timeline pixel).
package com.meicam.sdk;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.PointF;
import android.util.AttributeSet;
import android.view.View;

public class NvsLiveWindow extends View {
    public static final int FILLMODE_PRESERVEASPECTCROP = 0;
    public static final int FILLMODE_PRESERVEASPECTFIT = 1;

    NvsTimeline timeline;
    private int fillMode = FILLMODE_PRESERVEASPECTCROP;
    private boolean cleared;
    private final Paint paint = new Paint();

    public NvsLiveWindow(Context context) {
        super(context);
    }

    public NvsLiveWindow(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setFillMode(int fillMode) {
        this.fillMode = fillMode;
        invalidate();
    }

    public void clearVideoFrame() {
        cleared = true;
        invalidate();
    }

    /** View pixels per canonical unit. */
    private float scale() {
        if (timeline == null || getWidth() == 0 || getHeight() == 0) {
            return 1;
        }
        float sx = (float) getWidth() / timeline.videoRes.imageWidth;
        float sy = (float) getHeight() / timeline.videoRes.imageHeight;
        return fillMode == FILLMODE_PRESERVEASPECTFIT ? Math.min(sx, sy) : Math.max(sx, sy);
    }

    public PointF mapCanonicalToView(PointF canonical) {
        float s = scale();
        return new PointF(getWidth() / 2f + canonical.x * s, getHeight() / 2f - canonical.y * s);
    }

    public PointF mapViewToCanonical(PointF view) {
        float s = scale();
        return new PointF((view.x - getWidth() / 2f) / s, (getHeight() / 2f - view.y) / s);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        canvas.drawColor(Color.BLACK);
        if (timeline != null && !cleared) {
            float s = scale();
            float w = timeline.videoRes.imageWidth * s / 2;
            float h = timeline.videoRes.imageHeight * s / 2;
            paint.setColor(Color.DKGRAY);
            canvas.drawRect(getWidth() / 2f - w, getHeight() / 2f - h, getWidth() / 2f + w, getHeight() / 2f + h, paint);
        }
    }
}
