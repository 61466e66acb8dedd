/*
 * Draws a horizontal bar whose filled part ends at a round knob (progress mode) or covers a row of
 * dots (gear mode), and turns touches into an integer progress between min and max. Settings come
 * from XML attributes into a Builder, whose fields drive both drawing and the pixel width reserved
 * for the knob or dot, from getOffset. Progress and the knob position currentX are kept in step:
 * touches move currentX and derive progress in updateProgress, while setProgress derives currentX,
 * leaving that to onDraw until the view has drawn once.
 */
package com.telnevia.basic.widget;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.telnevia.basic.R;

public class SlideBar extends View {

    /**
     * Values for Builder.mode; with any other value getOffset returns 0 and onDraw draws only the
     * background and fill.
     */
    public static final int MODE_PROGRESS = 0;
    public static final int MODE_GEAR = 1;

    /** 最大值 */
    private int max;

    /** 最小值 */
    private int min;

    /** 默认值，触摸设置时的回调值 */
    private int progress;

    /**
     * Read live by onDraw and getOffset; replaced as a whole by setBuilder.
     */
    private Builder builder = new Builder();

    private Paint paint;
    /**
     * Pixel x of the knob centre, which is also the right end of the fill; updateProgress keeps it
     * between getOffset()/2 and getWidth() - getOffset()/2.
     */
    private float currentX;
    /**
     * Set when progress or range changed before currentX could be recomputed; onDraw recomputes
     * currentX once and clears it.
     */
    private boolean hasCacheValue;
    private OnSlideBarChangeListener listener;
    /**
     * A move only drags when this was set by the last ACTION_DOWN.
     */
    private boolean canMove;//是否可以拖动滑块
    /**
     * Knob bounds from the last progress-mode draw, used to hit-test presses.
     */
    private RectF slideRectF = new RectF();
    /**
     * Makes onStartTrackingTouch and onStopTrackingTouch fire once per drag.
     */
    private boolean tracking;//是否正在拖动
    /**
     * Becomes true at the first onDraw; before that doSetProgress leaves currentX to onDraw
     * through hasCacheValue.
     */
    private boolean isInitialized;

    /**
     * Falls back to a 0..100 range and the Builder defaults; the knob starts half the offset in,
     * 22.5 px with the default 45 px slider.
     */
    public SlideBar(Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
        final TypedArray typedArray = context.obtainStyledAttributes(attrs, R.styleable.SlideBar);
        max = typedArray.getInt(R.styleable.SlideBar_base_Max, 100);
        min = typedArray.getInt(R.styleable.SlideBar_base_Min, 0);
        builder.barHeight = typedArray.getDimensionPixelSize(R.styleable.SlideBar_base_BarHeight, builder.barHeight);
        builder.sliderHeight = typedArray.getDimensionPixelOffset(R.styleable.SlideBar_base_SlideHeight, builder.sliderHeight);
        builder.backgroundColor = typedArray.getColor(R.styleable.SlideBar_base_BackgroundColor, builder.backgroundColor);
        builder.progressColor = typedArray.getColor(R.styleable.SlideBar_base_ProgressColor, builder.progressColor);
        builder.sliderColor = typedArray.getColor(R.styleable.SlideBar_base_SlideColor, builder.sliderColor);
        builder.clickable = typedArray.getBoolean(R.styleable.SlideBar_base_Clickable, builder.clickable);
        builder.sliderStrokeWidth = typedArray.getDimensionPixelOffset(R.styleable.SlideBar_base_SlideStrokeWidth, builder.sliderStrokeWidth);
        builder.sliderStrokeColor = typedArray.getColor(R.styleable.SlideBar_base_SlideStrokeColor, builder.sliderStrokeColor);
        builder.mode = typedArray.getInt(R.styleable.SlideBar_base_Mode, builder.mode);
        builder.gearDotDiameter = typedArray.getDimensionPixelOffset(R.styleable.SlideBar_base_GearDotDiameter, builder.gearDotDiameter);
        typedArray.recycle();
        paint = new Paint(Paint.ANTI_ALIAS_FLAG);
        paint.setStyle(Paint.Style.FILL);
        currentX = getOffset() / 2f;
    }

    /**
     * onProgressChanged gets fromUser true from touches and false from setProgress; the tracking
     * pair brackets a drag.
     */
    public interface OnSlideBarChangeListener {

        void onProgressChanged(@NonNull SlideBar slideBar, int progress, boolean fromUser);

        void onStartTrackingTouch(@NonNull SlideBar slideBar);

        void onStopTrackingTouch(@NonNull SlideBar slideBar);
    }

    public void setOnSlideBarChangeListener(OnSlideBarChangeListener l) {
        this.listener = l;
    }

    /**
     * 此处最好不要在过于频繁的情况下重复设置属性,请注意
     * 如果需要修改相关属性,请一次性传入builder
     */
    public void setBuilder(@NonNull Builder builder) {
        this.builder = builder;
        postInvalidate();
    }

    public Builder getBuilder() {
        return this.builder;
    }

    public void setRange(int min, int max) {
        // The current progress is kept as is; currentX is recomputed from it at the next onDraw.
        this.min = min;
        this.max = max;
        hasCacheValue = true;
        postInvalidate();
    }

    public void setProgress(int progress) {
        doSetProgress(progress, true);
    }

    public void setProgressNoEvent(int progress) {
        doSetProgress(progress, false);
    }

    /**
     * Clamps to the nearer end, since min <= progress here only holds when it was above max: with
     * 0..100, 150 becomes 100 and -5 becomes 0. An unchanged value causes no redraw and no
     * callback.
     */
    private void doSetProgress(int progress, boolean isNeedCallback) {
        if (progress < min || progress > max) {
            progress = min <= progress ? max : min;
        }
        if (progress != this.progress) {
            this.progress = progress;
            if (isInitialized) {
                // Maps the value onto the track between the two half-offsets: width 545, offset 45
                // and progress 40 of 0..100 give 40 * 500 / 100 + 22.5 = 222.5.
                currentX = ((1f * (progress - min)) * (getWidth() - getOffset())) / (max - min) + getOffset() / 2f;
            } else {
                hasCacheValue = true;
            }
            postInvalidate();

            if (isNeedCallback && listener != null) {
                listener.onProgressChanged(this, progress, false);
            }
        }
    }

    public int getProgress() {
        return progress;
    }

    /**
     * The lowest selectable progress value.
     * @return The lowest selectable progress value.
     */
    public int getMin() {
        return min;
    }

    /**
     * Returns the highest selectable progress value.
     * @return The highest selectable progress value.
     */
    public int getMax() {
        return max;
    }

    /**
     * Recomputes a pending currentX first, then paints background bar, fill, and knob or dots in
     * that order so each layer covers the last.
     */
    @Override
    protected void onDraw(Canvas canvas) {
        isInitialized = true;
        if (hasCacheValue) {
            hasCacheValue = false;
            currentX = ((1f * (progress - min)) * (getWidth() - getOffset())) / (max - min) + getOffset() / 2f;
        }

        paint.setStyle(Paint.Style.FILL);
        paint.setColor(builder.backgroundColor);
        // Centres the bar vertically using integer halves.
        int top = getHeight() / 2 - builder.barHeight / 2;
        int bottom = top + builder.barHeight;
        int left = 0;
        int right = getWidth();
        // Progress mode starts the track 2 px in; gear mode insets both ends by half a dot so the
        // first and last dot centres sit on the track ends.
        if (builder.mode == MODE_PROGRESS) {
            left = 2;
            right = getWidth();
        } else if (builder.mode == MODE_GEAR) {
            left = builder.gearDotDiameter / 2;
            right = getWidth() - builder.gearDotDiameter / 2;
        }
        // A corner radius equal to the bar height gives fully rounded ends.
        canvas.drawRoundRect(left, top, right, bottom, builder.barHeight, builder.barHeight, paint);

        paint.setColor(builder.progressColor);
        canvas.drawRoundRect(left, top, currentX, bottom, builder.barHeight, builder.barHeight, paint);

        if (builder.mode == MODE_PROGRESS) {
            paint.setColor(builder.sliderColor);
            // The radius leaves out the stroke width, so with a 45 px slider and 4 px stroke it is
            // 20.5 and the stroke, centred on that circle, reaches out to 22.5.
            float radius = (builder.sliderHeight - builder.sliderStrokeWidth) / 2f;
            float centerY = getHeight() / 2f;
            slideRectF.set(currentX - radius, centerY - radius, currentX + radius, centerY + radius);
            canvas.drawCircle(currentX, centerY, radius, paint);
            if (builder.sliderStrokeWidth > 0) {
                paint.setStyle(Paint.Style.STROKE);
                paint.setColor(builder.sliderStrokeColor);
                paint.setStrokeWidth(builder.sliderStrokeWidth);
                canvas.drawCircle(currentX, centerY, radius, paint);
            }
        } else if (builder.mode == MODE_GEAR) {
            // One dot per integer value. With 0..4, width 420 and 20 px dots, centres fall at 10,
            // 110 … 410; progress 2 puts currentX at 210, and that dot counts as filled because it
            // is within one radius of currentX.
            int gearCount = max - min + 1;
            float gearSingleWidth = (getWidth() - builder.gearDotDiameter) / ((max - min));
            float centerY = getHeight() / 2f;
            float radius = builder.gearDotDiameter / 2f;
            for (int i = 0; i < gearCount; i++) {
                float dotCenterX = gearSingleWidth * i + radius;
                if (dotCenterX < currentX ||
                        dotCenterX - currentX <= radius) {
                    paint.setColor(builder.progressColor);
                } else {
                    paint.setColor(builder.backgroundColor);
                }
                canvas.drawCircle(dotCenterX, centerY, radius, paint);
            }
        }
    }

    /**
     * While enabled, every event is consumed so the rest of the gesture keeps arriving; when
     * disabled, View's own handling applies.
     */
    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (isEnabled()) {
            switch (event.getAction()) {
                case MotionEvent.ACTION_DOWN:
                    // A press on the knob allows dragging; if clickable, any press inside the view
                    // also jumps the knob there and reports the new value at once, without a
                    // start-tracking callback.
                    canMove = slideRectF.contains(event.getX(), event.getY());
                    if (builder.clickable) {
                        if (event.getX() >= 0 && event.getX() <= getWidth()) {
                            if (event.getY() >= 0 && event.getY() <= getHeight()) {
                                canMove = true;
                                currentX = event.getX();
                                updateProgress();
                            }
                        }
                    }
                    break;
                case MotionEvent.ACTION_MOVE:
                    // Adding this difference sets currentX to the finger's x; updateProgress then
                    // clamps and snaps it.
                    final float closeX = event.getX() - currentX;
                    if (canMove) {
                        if (!tracking) {
                            tracking = true;
                            if (listener != null) {
                                listener.onStartTrackingTouch(this);
                            }
                        }
                        currentX += closeX;
                        updateProgress();
                    }
                    break;
                case MotionEvent.ACTION_UP:
                case MotionEvent.ACTION_CANCEL:
                    // A press with no movement never started tracking, so it gets no stop callback
                    // either.
                    if (tracking) {
                        tracking = false;
                        if (listener != null) {
                            listener.onStopTrackingTouch(this);
                        }
                    }
                    break;
            }
            return true;
        }
        return super.onTouchEvent(event);
    }

    /**
     * Clamps currentX to the track, maps it to a value by truncation, then snaps currentX back to
     * that value's exact spot so the knob moves in steps. Width 545, offset 45, range 0..100 and x
     * 300 give 277.5 * 100 / 500 = 55.5, so 55, and x snaps to 297.5.
     */
    private void updateProgress() {
        // Half the offset; this local shadows the min field, which is reached as this.min below.
        final float min = getOffset() / 2f;
        if (currentX < min) {
            currentX = min;
        } else if (currentX > getWidth() - min) {
            currentX = getWidth() - min;
        }
        float bound = ((currentX - min) * (this.max - this.min)) / (getWidth() - getOffset());
        int newProgress = (int) (bound + this.min);

        if (newProgress < this.min || newProgress > this.max) {
            newProgress = this.min <= newProgress ? this.max : this.min;
        }

        currentX = ((1f * (newProgress - this.min)) * (getWidth() - getOffset())) / (this.max - this.min) + getOffset() / 2f;
        invalidate();

        // The listener hears only real changes, not each move event.
        if (progress != newProgress) {
            progress = newProgress;
            if (listener != null) {
                listener.onProgressChanged(this, progress, true);
            }
        }
    }

    /**
     * 计算滑块或档位点所占的宽度值
     */
    private int getOffset() {
        if (builder.mode == MODE_PROGRESS) {
            return builder.sliderHeight;
        } else if (builder.mode == MODE_GEAR) {
            return builder.gearDotDiameter;
        }
        return 0;
    }

    /**
     * Drawing settings in pixels and colour ints, with chaining setters; getBuilder returns the
     * object the view draws from, so edits to it show at its next redraw.
     */
    public static class Builder {
        private int progressColor = Color.rgb(1, 159, 232);
        private int backgroundColor = Color.GRAY;
        private int barHeight = 30;
        private int sliderHeight = 45;
        private int sliderColor = Color.WHITE;
        private boolean clickable = true;
        /**
         * Zero by default, in which case onDraw draws no ring around the knob.
         */
        private int sliderStrokeWidth;
        private int sliderStrokeColor;
        private int mode = MODE_PROGRESS;
        private int gearDotDiameter = 20;

        public Builder setProgressColor(int progressColor) {
            this.progressColor = progressColor;
            return this;
        }

        public Builder setBackgroundColor(int backgroundColor) {
            this.backgroundColor = backgroundColor;
            return this;
        }

        public Builder setBarHeight(int barHeight) {
            this.barHeight = barHeight;
            return this;
        }

        public Builder setSliderHeight(int sliderHeight) {
            this.sliderHeight = sliderHeight;
            return this;
        }

        public Builder setSliderColor(int sliderColor) {
            this.sliderColor = sliderColor;
            return this;
        }

        public Builder setClickable(boolean clickable) {
            this.clickable = clickable;
            return this;
        }

        public Builder setSliderStrokeWidth(int sliderStrokeWidth) {
            this.sliderStrokeWidth = sliderStrokeWidth;
            return this;
        }

        public Builder setSliderStrokeColor(int sliderStrokeColor) {
            this.sliderStrokeColor = sliderStrokeColor;
            return this;
        }

        public Builder setMode(int mode) {
            this.mode = mode;
            return this;
        }

        public Builder setGearDotDiameter(int gearDotDiameter) {
            this.gearDotDiameter = gearDotDiameter;
            return this;
        }
    }
}
