// Stand-in for the Meishe SDK (com.meicam.sdk), a video engine and renderer that is not served and is
// not rebuilt here: a scrolling strip of thumbnails of media files; each file's part is drawn as a plain block as wide as its duration times pixelPerMicrosecond.
package com.meicam.sdk;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.View;
import android.widget.HorizontalScrollView;

import java.util.ArrayList;

/**
 * Only inPoint and outPoint place each block; trimIn, trimOut and stillImageHint are never read
 * here, whereas the SDK takes each file's thumbnails from its trimIn to trimOut range.
 */
public class NvsMultiThumbnailSequenceView extends HorizontalScrollView {
    public static class ThumbnailSequenceDesc {
        public String mediaFilePath;
        public long inPoint;
        public long outPoint;
        public long trimIn;
        public long trimOut;
        public boolean stillImageHint;
    }

    private ArrayList<ThumbnailSequenceDesc> descArray = new ArrayList<>();
    private double pixelPerMicrosecond = 720.0 / 15000000;
    private int startPadding;
    private int endPadding;
    private final Strip strip;

    private class Strip extends View {
        private final Paint paint = new Paint();

        Strip(Context context) {
            super(context);
        }

        @Override
        protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
            long end = 0;
            for (ThumbnailSequenceDesc desc : descArray) {
                end = Math.max(end, desc.outPoint);
            }
            setMeasuredDimension(startPadding + (int) Math.ceil(end * pixelPerMicrosecond) + endPadding,
                    getDefaultSize(getSuggestedMinimumHeight(), heightMeasureSpec));
        }

        @Override
        protected void onDraw(Canvas canvas) {
            for (int i = 0; i < descArray.size(); i++) {
                ThumbnailSequenceDesc desc = descArray.get(i);
                paint.setColor(i % 2 == 0 ? Color.GRAY : Color.LTGRAY);
                canvas.drawRect((float) (startPadding + desc.inPoint * pixelPerMicrosecond), 0,
                        (float) (startPadding + desc.outPoint * pixelPerMicrosecond), getHeight(), paint);
            }
        }
    }

    public NvsMultiThumbnailSequenceView(Context context) {
        this(context, null);
    }

    public NvsMultiThumbnailSequenceView(Context context, AttributeSet attrs) {
        super(context, attrs);
        strip = new Strip(context);
        addView(strip, new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.MATCH_PARENT));
    }

    public void setThumbnailSequenceDescArray(ArrayList<ThumbnailSequenceDesc> descArray) {
        this.descArray = descArray == null ? new ArrayList<ThumbnailSequenceDesc>() : descArray;
        strip.requestLayout();
        strip.invalidate();
    }

    public ArrayList<ThumbnailSequenceDesc> getThumbnailSequenceDescArray() {
        return descArray;
    }

    public void setPixelPerMicrosecond(double pixelPerMicrosecond) {
        this.pixelPerMicrosecond = pixelPerMicrosecond;
        strip.requestLayout();
    }

    public double getPixelPerMicrosecond() {
        return pixelPerMicrosecond;
    }

    public void setStartPadding(int startPadding) {
        this.startPadding = startPadding;
        strip.requestLayout();
    }

    public void setEndPadding(int endPadding) {
        this.endPadding = endPadding;
        strip.requestLayout();
    }
}
