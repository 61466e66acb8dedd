/*
 * Custom view that draws a horizontal time ruler. Each draw first applies any pending dScale to
 * the tick spacing and clamps the spacing between 100dp and 500dp. At the minimum spacing it draws
 * one tick per 10 seconds, with a label every sixth tick and large dots between. Below 150dp it
 * draws 5-second ticks, labelling even ticks and putting small dots on odd ones. From 150dp up it
 * labels every 5-second tick and adds four small dots in each gap; the tick count comes from the
 * total time, and after drawing the ScaleWidthListerner, if set, receives the resulting pixels per
 * second.
 */
package com.telnevia.edit.customize.timescale;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Rect;
import android.os.Build;
import android.util.AttributeSet;
import android.view.View;

import androidx.annotation.RequiresApi;

import com.telnevia.edit.R;
import com.telnevia.edit.utils.ViLogUtils;
import com.telnevia.edit.utils.ViUIUtils;

/**
 * Time ruler whose tick spacing grows or shrinks by dScale on the next draw, is kept between min
 * and max, and switches layout at minddle.
 */
public class ViScaleView extends View {
    private static final String TAG = "ScaleView";
    private float textSize = 0;
    private int max = 0;//两种刻度尺的最大宽度
    private int min = 0;//两种刻度尺的最小宽度
    private int minddle = 0;//两种刻度尺中间过度的宽度
    /**
     * Pending spacing change as a fraction of the current spacing; drawRuler applies it once and
     * resets it to 0.
     */
    private float dScale;
    private float scale;
    private double totalTime = 0;//总时长（最少60秒）
    private float baseWidth = 0;//基准刻度距离
    private float baseHeight = 0;//基准高度
    /**
     * Starts at 100dp / 10 = 10dp per second; drawRuler reports its value to the listener and
     * leaves this field unchanged.
     */
    private double widthPerSecond = 0;//一秒的宽度
    private int totalCount = 0;//共多少根刻度
    /**
     * Tick i is drawn at rulerLineX + baseWidth * i, so tick 0 sits 35dp from the left edge.
     */
    private int rulerLineX = 0;//刻度尺的开始位置
    /**
     * Seconds per tick: 10 in the minimum layout and 5 in the other two; also the divisor for the
     * pixels-per-second value.
     */
    private float divider = 0;
    private float bigRadius = 0;//大实心圆半径
    private float smallRadius = 0;//小实心圆半径

    /**
     * mPointPaint fills the dots and mTextPaint draws the labels.
     */
    private Paint mTextPaint;
    private Paint mPointPaint;


    public ScaleWidthListerner getScaleWidthListerner() {
        return scaleWidthListerner;
    }

    public void setScaleWidthListerner(ScaleWidthListerner scaleWidthListerner) {
        this.scaleWidthListerner = scaleWidthListerner;
    }

    private ScaleWidthListerner scaleWidthListerner;

    public ViScaleView(Context context) {
        super(context);
        init(context);
    }

    public ViScaleView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context);
    }

    public ViScaleView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init(context);
    }

    public double getWidthPerSecond() {
        return widthPerSecond;
    }

    public void setWidthPerSecond(double widthPerSecond) {
        this.widthPerSecond = widthPerSecond;
    }

    public double getTotalTime() {
        return totalTime;
    }

    public void setTotalTime(double totalTime) {
        // Values of 60 or less become 60; e.g. 30 gives 60, while 90 stays 90.
        if (totalTime > 60) {
            this.totalTime = totalTime;
        } else {
            this.totalTime = 60;
        }
    }


    public float getScale() {
        return scale;
    }

    public void setScale(float scale) {
        this.scale = scale;
    }

    public float getdScale() {
        return dScale;
    }

    public void setdScale(float dScale) {
        this.dScale = dScale;
    }

    private void init(Context context) {
        baseHeight = ViUIUtils.dip2px(context, 10);
        // Spacing starts equal to min, so with no pinch the first draw uses the 10-second layout.
        baseWidth = ViUIUtils.dip2px(context, 100);

        min = ViUIUtils.dip2px(context, 100);
        max = ViUIUtils.dip2px(context, 500);
        minddle = ViUIUtils.dip2px(context, 150);
        textSize = context.getResources().getDimension(R.dimen.big_font);
        rulerLineX = ViUIUtils.dip2px(context, 35);
        widthPerSecond = baseWidth / 10;

        bigRadius = ViUIUtils.dip2px(context, 4);
        smallRadius = ViUIUtils.dip2px(context, 2);

        mPointPaint = new Paint();
        mPointPaint.setColor(getResources().getColor(R.color.color80FFFFFF));
        mPointPaint.setAntiAlias(true);
        mPointPaint.setStyle(Paint.Style.FILL);

        //设置画笔，字体
        mTextPaint = new Paint();
        mTextPaint.setColor(getResources().getColor(R.color.color66FFFFFF));
        mTextPaint.setAntiAlias(true);
        mTextPaint.setStyle(Paint.Style.FILL);
        mTextPaint.setStrokeWidth(2);
        mTextPaint.setTextSize(textSize);

    }

    /**
     * 设置View内容大小
     */
    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        // Each dimension keeps the spec size for AT_MOST and EXACTLY and becomes Integer.MAX_VALUE
        // when unspecified.
        int width = setMeasureWidth(widthMeasureSpec);
        int height = setMeasureHeight(heightMeasureSpec);
        setMeasuredDimension(width, height);
    }

    /**
     * 设置高度
     */
    private int setMeasureHeight(int measureSpec) {
        int specMode = MeasureSpec.getMode(measureSpec);
        int specSize = MeasureSpec.getSize(measureSpec);
        switch (specMode) {
            case MeasureSpec.AT_MOST:
                specSize = Math.min(Integer.MAX_VALUE, specSize);
                break;
            case MeasureSpec.EXACTLY:
                break;
            case MeasureSpec.UNSPECIFIED:
            default:
                // UNSPECIFIED falls through to default, so any mode other than AT_MOST or EXACTLY
                // yields Integer.MAX_VALUE.
                specSize = Integer.MAX_VALUE;
        }

        return specSize;
    }

    /**
     * 设置宽度
     */
    private int setMeasureWidth(int measureSpec) {
        int specMode = MeasureSpec.getMode(measureSpec);
        int specSize = MeasureSpec.getSize(measureSpec);
        switch (specMode) {
            case MeasureSpec.AT_MOST:
                specSize = Math.min(Integer.MAX_VALUE, specSize);
                break;
            case MeasureSpec.EXACTLY:
                break;
            case MeasureSpec.UNSPECIFIED:
            default:
                specSize = Integer.MAX_VALUE;
        }
        return specSize;
    }


    @RequiresApi(api = Build.VERSION_CODES.LOLLIPOP)
    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        //记录位置
        canvas.save();
        //绘制刻度尺
        drawRuler(canvas);
    }


    //画刻度尺
    @RequiresApi(api = Build.VERSION_CODES.LOLLIPOP)
    private void drawRuler(Canvas canvas) {

        // Each pinch step is applied once and then used up, so a later redraw keeps the spacing;
        // a dScale of 0.1 turns 100dp into 110dp.
        baseWidth = baseWidth + dScale * baseWidth;
        dScale = 0;

        // Clamping happens after scaling; e.g. 95dp becomes 100dp and 550dp becomes 500dp, and the
        // three ranges below together cover min through max.
        if (baseWidth <= min) {
            baseWidth = min;
        }
        if (baseWidth >= max) {
            baseWidth = max;
        }



        //如果最小就只画10秒刻度
        if (baseWidth == min) {
            divider = 10;
            // E.g. for 60 seconds, 6.0 + 0.5 rounds to 7, and adding 1 gives 8 ticks, i = 0 to 7.
            totalCount = (int) (Math.round((totalTime / divider) + 0.5)) + 1;
            ViLogUtils.d(TAG,"totalCount:"+totalCount);
            for (int i = 0; i < totalCount; i++) {
                // Every sixth tick, one per minute, gets a label such as "0" or "60" with its left
                // edge on the tick; the rest get a big dot.
                if (i % 6 == 0) {
                    float x = rulerLineX + (baseWidth * i);
                    String text = "" + ((int) (divider * i));
                    Rect bounds = new Rect();
                    mTextPaint.getTextBounds(text, 0, text.length(), bounds);    //文字长宽
                    float h = bounds.height();
                    // The baseline sits half the text height below baseHeight, which roughly
                    // centres the label on the row of dots.
                    canvas.drawText(text, x, baseHeight + h / 2, mTextPaint);

                } else {
                    // Dots are shifted right by their radius, so their left edge rather than their
                    // centre lies on the tick.
                    float x = rulerLineX + (baseWidth * i) + bigRadius;
                    float y = baseHeight;

                    canvas.drawCircle(x, y, bigRadius, mPointPaint);
                }

            }

        }
        //宽度处于最小与中间值之间就绘制5秒刻度尺
        else if (baseWidth > min && baseWidth < minddle) {
            divider = 5;
            // E.g. for 60 seconds, 12 + 0.5 rounds to 13, and adding 1 gives 14 ticks.
            totalCount = (int) (Math.round((totalTime / divider) + 0.5)) + 1;
            for (int i1 = 0; i1 < totalCount; i1++) {
                // Because i is i1 + 1, the first test sends odd i1 to small dots, and the second
                // branch is reached only for even i1, which get labels 0, 10, 20 and so on.
                int i = i1 + 1;
                if (i % 2 == 0) {
                    float x = rulerLineX + (baseWidth * i1) + smallRadius;
                    float y = baseHeight;
                    canvas.drawCircle(x, y, smallRadius, mPointPaint);

                } else if (i1 % 2 == 0) {
                    float x = rulerLineX + (baseWidth * i1);
                    String text = "" + ((int) (divider * i1));
                    float textWidth = mTextPaint.measureText(text);    //文字宽度
                    Rect bounds = new Rect();
                    mTextPaint.getTextBounds(text, 0, text.length(), bounds);    //文字长宽
                    float textHeight = bounds.height();
                    // Subtracting half the text width centres the label horizontally on the tick.
                    canvas.drawText(text, x - textWidth / 2, baseHeight + textHeight / 2, mTextPaint);

                }

            }

        } else if (baseWidth >= minddle && baseWidth <= max) {
            divider = 5;
            totalCount = (int) (Math.round((totalTime / divider) + 0.5)) + 1;
            //每个刻度画文字，刻度之间画4个小圆点
            for (int i = 0; i < totalCount; i++) {
                float x = rulerLineX + (baseWidth * i);
                String text = "" + ((int) (divider * i));
                float textWidth = mTextPaint.measureText(text);    //文字宽度
                Rect bounds = new Rect();
                mTextPaint.getTextBounds(text, 0, text.length(), bounds);    //文字长宽
                float textHeight = bounds.height();
                canvas.drawText(text, x - textWidth / 2, baseHeight + textHeight / 2, mTextPaint);
                // Four dots split each gap into fifths, one per second; e.g. a 200px gap puts them
                // 40, 80, 120 and 160px past the tick, plus smallRadius, and the last tick also
                // gets four dots after it.
                for (int i1 = 1; i1 < 5; i1++) {
                    float x1 = rulerLineX + (baseWidth * i) + ((baseWidth / 5) * i1) + smallRadius;
                    float y = baseHeight;
                    canvas.drawCircle(x1, y, smallRadius, mPointPaint);
                }
            }

        }

        // Pixels per second for the clamped spacing; e.g. 100dp / 10 = 10dp at the minimum, and
        // 200px / 5 = 40px in the widest layout.
        if (scaleWidthListerner != null) {
            //每秒对应的宽度
            scaleWidthListerner.onWidthPerSecond(baseWidth / divider);
        }
    }

    /**
     * Called at the end of every draw with the pixels per second of the spacing just drawn.
     */
    public interface ScaleWidthListerner {
        public void onWidthPerSecond(double widthPerSecond);
    }
}
