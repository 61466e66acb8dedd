/*
 * Vertical letter index. setDatas supplies the labels and onDraw splits the height into equal
 * slots, highlighting the touched one. onTouchEvent maps the finger's y to a slot, reports each
 * newly entered slot to the listener, mirrors it in the optional text view, and hides that view
 * when the finger lifts.
 */
package com.telnevia.edit.customize;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.widget.TextView;

/**
 * Letter index bar: touching a letter reports it and shows it in the given text view.
 */
public class ViSideBar extends View {

    public interface OnTouchingLetterChangedListener {
        void onTouchingLetterChanged(String s);
    }

    private String[] mDatas = new String[0];
    /**
     * Index of the highlighted slot, or -1 while no finger is on the bar.
     */
    private int mChoose = -1;
    private TextView mTextDialog;
    private OnTouchingLetterChangedListener mListener;
    private final Paint mPaint = new Paint(Paint.ANTI_ALIAS_FLAG);

    public ViSideBar(Context context) {
        super(context);
    }

    public ViSideBar(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setDatas(String[] datas) {
        // mDatas must not be null, since both drawing and touch read its length.
        mDatas = datas;
        invalidate();
    }

    public void setTextView(TextView textDialog) {
        mTextDialog = textDialog;
    }

    public void setOnTouchingLetterChangedListener(OnTouchingLetterChangedListener listener) {
        mListener = listener;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        if (mDatas.length == 0) {
            return;
        }
        // Each label gets an equal slot, e.g. a 520 px height with 26 labels gives 20 px slots.
        float single = (float) getHeight() / mDatas.length;
        // Text is 80% of the slot height or of the width, whichever is smaller, so labels fit both
        // ways.
        mPaint.setTextSize(Math.min(single * 0.8f, getWidth() * 0.8f));
        mPaint.setTextAlign(Paint.Align.CENTER);
        for (int i = 0; i < mDatas.length; i++) {
            mPaint.setColor(i == mChoose ? Color.parseColor("#00AFEC") : Color.GRAY);
            // The baseline sits 80% down each slot, e.g. with 20 px slots, label 3 is drawn at y =
            // 20 * 3.8 = 76.
            canvas.drawText(mDatas[i], getWidth() / 2f, single * (i + 0.8f), mPaint);
        }
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (mDatas.length == 0) {
            return false;
        }
        // Slot from y, e.g. y = 130 on a 520 px bar with 26 labels gives 130 / 520 * 26 = 6.5,
        // truncated to 6.
        int index = (int) (event.getY() / getHeight() * mDatas.length);
        switch (event.getAction()) {
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                mChoose = -1;
                if (mTextDialog != null) {
                    mTextDialog.setVisibility(INVISIBLE);
                }
                break;
            default:
                // The listener fires only when the slot changes, so sliding within one letter
                // reports it once; slots past the array, such as from a finger dragged below the
                // bar, are ignored.
                if (index != mChoose && index >= 0 && index < mDatas.length) {
                    mChoose = index;
                    if (mListener != null) {
                        mListener.onTouchingLetterChanged(mDatas[index]);
                    }
                    if (mTextDialog != null) {
                        mTextDialog.setText(mDatas[index]);
                        mTextDialog.setVisibility(VISIBLE);
                    }
                }
                break;
        }
        invalidate();
        // Returning true keeps the rest of the gesture coming to this view.
        return true;
    }
}
