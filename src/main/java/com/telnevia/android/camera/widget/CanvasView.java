/*
 * Draws one hollow focus circle of radius 100 around a stored point, coloured by a status that the
 * setFocus_* methods and clearCanvas set before asking for a redraw. White marks focusing, green a
 * completed focus and red a failed one. The initial status -2 and CLEAR match no branch, so
 * nothing is drawn for them. onDraw reads the point and the status at draw time, so setSize should
 * come before the status call whose redraw should use that point.
 */
package com.telnevia.android.camera.widget;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

import androidx.annotation.Nullable;

public class CanvasView extends View {
    /**
     * Circle centre in view pixels, written only by setSize.
     */
    int x, y;


    public CanvasView(Context context) {
        super(context);
    }

    public CanvasView(Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
    }

    public CanvasView(Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    public CanvasView(Context context, @Nullable AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
    }


    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
    }

    //圆形转换
    Canvas canvas;
    float circle = 100;

    /**
     * Codes compared with mStatus in onDraw; the -2 that mStatus starts at matches none of them.
     */
    int FOCUS_START = 0;
    int FOCUS_COMPLETE = 1;
    int FOCUS_ERROR = 2;
    int CLEAR = -1;


    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        this.canvas=canvas;
        Paint paint = new Paint();
        canvas.drawColor(Color.TRANSPARENT);
        if (mStatus == FOCUS_START) {
            //聚焦绘制

            paint.setStrokeWidth(5f);
            paint.setStyle(Paint.Style.STROKE);//空心
            paint.setColor(Color.WHITE);
            canvas.drawCircle(x, y, circle, paint);
        }

        if (mStatus == FOCUS_COMPLETE) {
            // 对焦成功绘制
            paint.setStrokeWidth(5f);
            paint.setStyle(Paint.Style.STROKE);//空心
            paint.setColor(Color.GREEN);
            canvas.drawCircle(x, y, circle, paint);
        }
        if (mStatus == FOCUS_ERROR) {
            // 对焦失败绘制
            paint.setStrokeWidth(5f);
            paint.setStyle(Paint.Style.STROKE);//空心
            paint.setColor(Color.RED);
            canvas.drawCircle(x, y, circle, paint);
        }
    }

    private void clear(Paint paint, Canvas canvas) {
        paint.setStrokeWidth(5f);
        paint.setStyle(Paint.Style.STROKE);//空心
        paint.setColor(Color.TRANSPARENT);
        canvas.drawCircle(x, y, circle, paint);
    }


    /**
     * Sets the circle centre, not a size; the next redraw draws around (x, y).
     */
    public void setSize(int x, int y) {
        this.x = x;
        this.y = y;

    }

    boolean isClear;

    public void clearCanvas() {
        isClear = true;
        // Leaves x and y as they were, so a later setFocus_* call redraws at the same point.
        mStatus = CLEAR;
        invalidate();
    }


    public void setFocus_start() {
        mStatus = FOCUS_START;
        invalidate();
    }

    public void setFocus_complete() {
        mStatus = FOCUS_COMPLETE;
        invalidate();
    }

    public void setFocus_error() {
        mStatus = FOCUS_ERROR;
        invalidate();
    }

    int mStatus = -2;
    int round = 200;
    float touchFaceX = 0;
    float touchFaceY = 0;
    boolean isTrack = false;

    /**
     * Only stores the touch point and sets isTrack; nothing here asks for a redraw, and onDraw
     * reads neither value.
     */
    public void touchFaceId(MotionEvent event) {
        isTrack = true;
        touchFaceX = event.getX();
        touchFaceY = event.getY();
    }

    private RectF clickedFaceRegion = new RectF();
    private Matrix mMatrix = new Matrix();
    private RectF mRect = new RectF();
}
