// Stand-in for MagicIndicator (net.lucode.hackware.magicindicator): a line under (yOffset above
// the bottom) the selected title, as wide as its text (MODE_WRAP_CONTENT) or as the title.
package net.lucode.hackware.magicindicator.buildins.commonnavigator.indicators;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.view.View;
import android.view.animation.Interpolator;
import android.widget.TextView;

import net.lucode.hackware.magicindicator.buildins.UIUtil;
import net.lucode.hackware.magicindicator.buildins.commonnavigator.abs.IPagerIndicator;

import java.util.List;

public class LinePagerIndicator extends View implements IPagerIndicator {
    public static final int MODE_MATCH_EDGE = 0;
    public static final int MODE_WRAP_CONTENT = 1;

    private int mMode;
    private float mYOffset;
    private final float mLineHeight;
    private Interpolator mStartInterpolator;
    private Interpolator mEndInterpolator;
    private final Paint mPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private List<View> mTitles;
    private int mSelected;

    public LinePagerIndicator(Context context) {
        super(context);
        mLineHeight = UIUtil.dip2px(context, 3);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        if (mTitles == null || mSelected < 0 || mSelected >= mTitles.size()) {
            return;
        }
        View title = mTitles.get(mSelected);
        float left = title.getLeft();
        float right = title.getRight();
        if (mMode == MODE_WRAP_CONTENT && title instanceof TextView) {
            float textWidth = ((TextView) title).getPaint().measureText(((TextView) title).getText().toString());
            left = left + (title.getWidth() - textWidth) / 2;
            right = left + textWidth;
        }
        float bottom = getHeight() - mYOffset;
        canvas.drawRect(left, bottom - mLineHeight, right, bottom, mPaint);
    }

    @Override
    public void onPageSelected(int position) {
        mSelected = position;
        invalidate();
    }

    @Override
    public void onPositionDataProvide(List<View> titleViews) {
        mTitles = titleViews;
    }

    public void setMode(int mode) {
        mMode = mode;
    }

    public void setYOffset(float yOffset) {
        mYOffset = yOffset;
    }

    /**
     * Only the first colour is used; the library picks one per page and blends them while
     * scrolling.
     */
    public void setColors(Integer... colors) {
        mPaint.setColor(colors[0]);
    }

    /**
     * Stored only; the line jumps instead of sliding with these interpolators as in the library.
     */
    public void setStartInterpolator(Interpolator startInterpolator) {
        mStartInterpolator = startInterpolator;
    }

    public void setEndInterpolator(Interpolator endInterpolator) {
        mEndInterpolator = endInterpolator;
    }
}
