/*
 * Draws five rows of adapter text centred on currentItem, each row a fifth of the view height, and
 * moves currentItem by vertical drag one row height at a time. In cyclic mode indexes wrap;
 * otherwise rows past either end are left blank and selection is clamped. Until an adapter with
 * items is set, nothing is drawn and setCurrentItem has no effect.
 */
package com.telnevia.gimbal.widget.wheelview;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

/**
 * 滚轮选择控件，上下拖动切换当前项
 */
public class WheelView extends View {
    /**
     * An odd count gives one centred row with two rows above and two below.
     */
    private static final int VISIBLE_ITEMS = 5;
    private NumericWheelAdapter viewAdapter;
    private int currentItem;
    private boolean cyclic;
    /**
     * A flag: when true, the centre row is drawn in the highlight colour.
     */
    private boolean currentItemColor;
    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private float lastY;
    private float scrollOffset;

    public WheelView(Context context, AttributeSet attrs) {
        super(context, attrs);
        paint.setTextAlign(Paint.Align.CENTER);
        paint.setTextSize(18 * getResources().getDisplayMetrics().scaledDensity);
    }

    public void setViewAdapter(NumericWheelAdapter viewAdapter) {
        this.viewAdapter = viewAdapter;
        invalidate();
    }

    public boolean isCyclic() {
        return cyclic;
    }

    public void setCyclic(boolean cyclic) {
        this.cyclic = cyclic;
        invalidate();
    }

    /**
     * 当前项是否用突出的颜色显示
     */
    public void setCurrentItemColor(boolean currentItemColor) {
        this.currentItemColor = currentItemColor;
        invalidate();
    }

    public int getCurrentItem() {
        return currentItem;
    }

    public void setCurrentItem(int index) {
        // With no adapter or no items the call is ignored.
        int count = viewAdapter == null ? 0 : viewAdapter.getItemsCount();
        if (count == 0) {
            return;
        }
        if (index < 0 || index >= count) {
            if (!cyclic) {
                return;
            }
            // Out-of-range indexes wrap only in cyclic mode; for example, with count 60, -1
            // becomes (-1 % 60 + 60) % 60 = 59 and 61 becomes 1.
            index = (index % count + count) % count;
        }
        currentItem = index;
        invalidate();
    }

    private int getItemHeight() {
        // At least 1, so the touch-step division never divides by zero while the height is still 0
        // before layout.
        return Math.max(1, getHeight() / VISIBLE_ITEMS);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        if (viewAdapter == null || viewAdapter.getItemsCount() == 0) {
            return;
        }
        int count = viewAdapter.getItemsCount();
        int itemHeight = getItemHeight();
        // Offsetting by half of descent plus ascent centres the text glyphs vertically on the
        // middle row.
        float centerY = getHeight() / 2f - (paint.descent() + paint.ascent()) / 2;
        String label = viewAdapter.getLabel() == null ? "" : viewAdapter.getLabel();
        // i runs from -2 to 2, relative to the current item.
        for (int i = -VISIBLE_ITEMS / 2; i <= VISIBLE_ITEMS / 2; i++) {
            int index = currentItem + i;
            if (cyclic) {
                index = (index % count + count) % count;
            } else if (index < 0 || index >= count) {
                continue;
            }
            // Only the centre row, and only when the flag is set, gets the highlight colour; all
            // other rows are gray.
            paint.setColor(i == 0 && currentItemColor ? Color.parseColor("#2D7DF6") : Color.GRAY);
            // Indexes reaching here are in range, so getItemText returns text and the label is
            // appended after it.
            canvas.drawText(viewAdapter.getItemText(index) + label, getWidth() / 2f, centerY + i * itemHeight, paint);
        }
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        switch (event.getAction()) {
            case MotionEvent.ACTION_DOWN:
                lastY = event.getY();
                scrollOffset = 0;
                return true;
            case MotionEvent.ACTION_MOVE:
                // Dragging upward lowers y, which raises the offset and moves toward later items.
                scrollOffset += lastY - event.getY();
                lastY = event.getY();
                // Whole rows are taken from the accumulated offset; for example, with row height
                // 40 an offset of 95 gives 2 steps and keeps 15. The cast truncates toward zero,
                // so -95 gives -2.
                int steps = (int) (scrollOffset / getItemHeight());
                if (steps != 0) {
                    scrollOffset -= steps * getItemHeight();
                    int count = viewAdapter == null ? 0 : viewAdapter.getItemsCount();
                    // Non-cyclic moves are clamped to 0..count-1. With no adapter, count 0 clamps
                    // to 0, and setCurrentItem then ignores the call.
                    setCurrentItem(cyclic ? currentItem + steps : Math.max(0, Math.min(count - 1, currentItem + steps)));
                }
                return true;
            default:
                // Other actions such as up and cancel go to the default View handling.
                return super.onTouchEvent(event);
        }
    }
}
