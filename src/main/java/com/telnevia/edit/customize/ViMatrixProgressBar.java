/*
 * Draws a progress bar. setProgress clamps the value to 0..100 and asks for a redraw, and onDraw
 * paints a dark gray track, a blue fill covering that share of the width, and the white percentage
 * centered on top.
 */
package com.telnevia.edit.customize;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.View;

/**
 * Export progress, 0 to 100: a filled bar with the percentage on it.
 */
public class ViMatrixProgressBar extends View {
    /**
     * Always within 0..100, because setProgress clamps it before storing.
     */
    private int mProgress;
    private final Paint mPaint = new Paint(Paint.ANTI_ALIAS_FLAG);

    public ViMatrixProgressBar(Context context) {
        super(context);
    }

    public ViMatrixProgressBar(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setProgress(int progress) {
        // Out-of-range input is clamped, e.g. 130 becomes 100 and -5 becomes 0.
        mProgress = Math.max(0, Math.min(100, progress));
        invalidate();
    }

    public int getProgress() {
        return mProgress;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        mPaint.setColor(Color.DKGRAY);
        canvas.drawRect(0, 0, getWidth(), getHeight(), mPaint);
        mPaint.setColor(Color.parseColor("#00AFEC"));
        // Fill width is width * progress / 100, e.g. 400 px at 35 gives 140 px; the float divisor
        // keeps the fraction instead of truncating.
        canvas.drawRect(0, 0, getWidth() * mProgress / 100f, getHeight(), mPaint);
        mPaint.setColor(Color.WHITE);
        mPaint.setTextSize(getHeight() / 2f);
        mPaint.setTextAlign(Paint.Align.CENTER);
        // Text size is half the height and the baseline sits at 70% of the height, which puts the
        // digits about midway down the bar.
        canvas.drawText(mProgress + "%", getWidth() / 2f, getHeight() * 0.7f, mPaint);
    }
}
