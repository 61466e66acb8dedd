/*
 * Draws a row of ticks centered on the current value and lets a horizontal drag move that value in
 * whole unit steps, clamped to min and max. setValue sets the range and start value, then redraws.
 * Each drag step updates the value, redraws and notifies the listener.
 */
package com.telnevia.android.camera.widget

import android.content.Context
import android.graphics.Canvas
import android.graphics.Color
import android.graphics.Paint
import android.util.AttributeSet
import android.view.MotionEvent
import android.view.View
import kotlin.math.roundToInt

/**
 * 数值刻度尺: 横向拖动改变数值, 每 unit 一格, 每 preCount 格一条长刻度并标数值
 */
class RuleView @JvmOverloads constructor(context: Context, attrs: AttributeSet? = null) : View(context, attrs) {
    interface OnValueChangedListener {
        fun onValueChanged(value: Float)
    }

    private var listener: OnValueChangedListener? = null
    private var min = 0f
    private var max = 100f
    private var unit = 1f
    private var preCount = 10
    private var value = 0f
    private var lastX = 0f
    private val gap = resources.displayMetrics.density * 8
    private val paint = Paint(Paint.ANTI_ALIAS_FLAG).apply {
        color = Color.WHITE
        strokeWidth = resources.displayMetrics.density
        textSize = resources.displayMetrics.density * 10
        textAlign = Paint.Align.CENTER
    }
    private val indicatorPaint = Paint(Paint.ANTI_ALIAS_FLAG).apply {
        color = Color.YELLOW
        strokeWidth = resources.displayMetrics.density * 2
    }

    fun setOnValueChangedListener(listener: OnValueChangedListener) {
        this.listener = listener
    }

    fun setValue(min: Float, max: Float, default: Float, unit: Float, preCount: Int) {
        this.min = min
        this.max = max
        this.unit = unit
        this.preCount = preCount
        // coerceIn throws if min is greater than max. unit must be positive, since onDraw divides
        // by it.
        value = default.coerceIn(min, max)
        invalidate()
    }

    fun getValue(): Float = value

    override fun onDraw(canvas: Canvas) {
        super.onDraw(canvas)
        val center = width / 2f
        val count = ((max - min) / unit).roundToInt()
        // current is the value's tick position, so tick i sits (i - current) gaps from center and
        // the current value lands under the indicator. For example, min 0, unit 1 and value 25 put
        // tick 25 at the center.
        val current = (value - min) / unit
        for (i in 0..count) {
            val x = center + (i - current) * gap
            if (x < 0 || x > width) continue
            val long = i % preCount == 0
            canvas.drawLine(x, 0f, x, height * (if (long) 0.5f else 0.3f), paint)
            if (long) {
                // Labels show the tick value divided by 10 with one decimal. A range of 0 to 100
                // with unit 1 and preCount 10 labels ticks 0, 10, …, 100 as 0.0, 1.0, …, 10.0.
                canvas.drawText(String.format("%.1f", (min + i * unit) / 10), x, height * 0.9f, paint)
            }
        }
        canvas.drawLine(center, 0f, center, height * 0.6f, indicatorPaint)
    }

    override fun onTouchEvent(event: MotionEvent): Boolean {
        when (event.action) {
            MotionEvent.ACTION_DOWN -> lastX = event.x
            MotionEvent.ACTION_MOVE -> {
                // toInt truncates toward zero, and lastX moves only once a full gap is crossed, so
                // small moves add up. Dragging left by one 8dp gap raises the value by one unit.
                val steps = ((lastX - event.x) / gap).toInt()
                if (steps != 0) {
                    lastX = event.x
                    val newValue = (value + steps * unit).coerceIn(min, max)
                    // The listener fires only on a real change, so it stays silent when the value
                    // is pinned at min or max.
                    if (newValue != value) {
                        value = newValue
                        invalidate()
                        listener?.onValueChanged(value)
                    }
                }
            }
        }
        return true
    }
}
