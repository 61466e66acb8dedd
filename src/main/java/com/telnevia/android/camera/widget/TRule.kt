/*
 * Shows a list of items as ticks 48dp apart, with the selected one centered and highlighted in
 * yellow. A horizontal drag moves the selection by whole items within minIndex and maxIndex, which
 * may be narrower than the list. setDataValue loads the list and bounds; each drag step redraws
 * and notifies the listener with the new item and index.
 */
package com.telnevia.android.camera.widget

import android.content.Context
import android.graphics.Canvas
import android.graphics.Color
import android.graphics.Paint
import android.util.AttributeSet
import android.view.MotionEvent
import android.view.View

/**
 * 文字刻度尺: 每格一个选项, 横向拖动选中下一项或上一项
 */
class TRule @JvmOverloads constructor(context: Context, attrs: AttributeSet? = null) : View(context, attrs) {
    interface OnRulerChangeListener {
        fun onRuleChanged(data: Any?, position: Int)
    }

    private var listener: OnRulerChangeListener? = null
    private var data: List<Any?> = emptyList()
    private var minIndex = 0
    private var maxIndex = 0
    private var index = 0
    private var lastX = 0f
    private val gap = resources.displayMetrics.density * 48
    private val paint = Paint(Paint.ANTI_ALIAS_FLAG).apply {
        color = Color.WHITE
        strokeWidth = resources.displayMetrics.density
        textSize = resources.displayMetrics.density * 12
        textAlign = Paint.Align.CENTER
    }
    private val selectedPaint = Paint(paint).apply { color = Color.YELLOW }

    fun setOnRulerChangeListener(listener: OnRulerChangeListener) {
        this.listener = listener
    }

    /**
     * @param maxIndex 可选的最大下标
     * @param index 当前下标
     * @param minIndex 可选的最小下标
     */
    fun setDataValue(data: List<Any?>, maxIndex: Int, index: Int, minIndex: Int) {
        this.data = data
        this.maxIndex = maxIndex
        this.minIndex = minIndex
        // maxOf keeps the upper bound at least minIndex, because coerceIn throws on a reversed
        // range. With maxIndex 2 and minIndex 5, the index is pinned at 5.
        this.index = index.coerceIn(minIndex, maxOf(minIndex, maxIndex))
        invalidate()
    }

    override fun onDraw(canvas: Canvas) {
        super.onDraw(canvas)
        val center = width / 2f
        for (i in data.indices) {
            val x = center + (i - index) * gap
            // One extra gap on each side keeps labels that straddle an edge drawn.
            if (x < -gap || x > width + gap) continue
            canvas.drawLine(x, 0f, x, height * 0.3f, paint)
            canvas.drawText(data[i].toString(), x, height * 0.8f, if (i == index) selectedPaint else paint)
        }
    }

    override fun onTouchEvent(event: MotionEvent): Boolean {
        when (event.action) {
            MotionEvent.ACTION_DOWN -> lastX = event.x
            MotionEvent.ACTION_MOVE -> {
                // A full 48dp gap must be crossed per step, and leftover movement carries over.
                // Dragging left by two gaps moves the selection two items forward.
                val steps = ((lastX - event.x) / gap).toInt()
                if (steps != 0) {
                    lastX = event.x
                    val newIndex = (index + steps).coerceIn(minIndex, maxOf(minIndex, maxIndex))
                    if (newIndex != index) {
                        index = newIndex
                        invalidate()
                        // getOrNull passes null when the bounds allow an index beyond the list.
                        listener?.onRuleChanged(data.getOrNull(index), index)
                    }
                }
            }
        }
        return true
    }
}
