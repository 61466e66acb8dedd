/*
 * Draws a bitmap handle that follows a finger horizontally and reports how far the finger has
 * moved. onTouchEvent records the touch position and touch state, then invalidates, and onDraw
 * turns them into the bitmap's left edge. While not touched, the handle is drawn centred.
 * Listeners get the horizontal offset from the press point on each move, and 0 on release or
 * cancel.
 */
package com.telnevia.gimbal.widget;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.PointF;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

import com.telnevia.gimbal.R;

public class SlideView extends View {

    private Bitmap slideBitmap;
    private int currentX;
    private boolean isTouching = false;

    private PointF touchDownPoint = new PointF();

    private OnScrollChangedListener mListener;

    public SlideView(Context context, AttributeSet attrs) {
        super(context, attrs);

        TypedArray typedArray = context.obtainStyledAttributes(attrs, R.styleable.SlideView);
        // Uses R.drawable.slide when the slideRes attribute is absent.
        int resId = typedArray.getResourceId(R.styleable.SlideView_slideRes, R.drawable.slide);
        typedArray.recycle();
        slideBitmap = BitmapFactory.decodeResource(context.getResources(), resId);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        // Centres the bitmap horizontally, and this is used whenever no touch is active.
        float left = (getWidth() - slideBitmap.getWidth()) / 2F;
        if (isTouching) {
            // Centres the handle under the finger, clamped to [0, width - bitmapWidth]; with width
            // 300 and bitmap 100, a touch at 40 gives -10, clamped to 0, and a touch at 280 gives
            // 230, clamped to 200.
            currentX = currentX - slideBitmap.getWidth() / 2;
            int maxX = getWidth() - slideBitmap.getWidth();
            if (currentX > maxX) {
                currentX = maxX;
            } else if (currentX < 0) {
                currentX = 0;
            }
            left = currentX;
        }
        canvas.drawBitmap(slideBitmap, left, (getHeight() - slideBitmap.getHeight()) / 2F, null);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        switch (event.getAction()) {
            case MotionEvent.ACTION_DOWN:
                isTouching = true;
                currentX = (int) event.getX();
                touchDownPoint.set(event.getX(), event.getY());
                break;
            case MotionEvent.ACTION_MOVE:
                currentX = (int) event.getX();
                // Measured from the press point, not the previous move, so negative means left of
                // it.
                int distanceX = (int) (event.getX() - touchDownPoint.x);
                if (mListener != null) {
                    mListener.onSlideChanged(distanceX);
                }
                break;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                if (mListener != null) {
                    mListener.onSlideChanged(0);
                }
                isTouching = false;
                break;
        }
        invalidate();
        // Consuming ACTION_DOWN is what makes the later MOVE and UP events arrive.
        return true;
    }

    public void setOnScrollChangedListener(OnScrollChangedListener listener) {
        mListener = listener;
    }

    public interface OnScrollChangedListener {
        void onSlideChanged(int distance);
    }

}
