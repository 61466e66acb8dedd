/*
 * Draws a countdown overlay with centered text, a ring sized to the text, and optional dashed
 * vertical guide lines above and below the ring. One Paint draws all three stages, so each stage
 * sets its own style, color and path effect before drawing. The public fields are read in onDraw,
 * so a change shows on the next redraw.
 */
package com.telnevia.android.camera.widget

import android.content.Context
import android.graphics.Canvas
import android.graphics.Color
import android.graphics.DashPathEffect
import android.graphics.Paint
import android.graphics.Typeface
import android.util.AttributeSet
import android.view.View
import kotlin.math.max

/**
 * 延迟摄影倒计时叠层
 **/
class DelayPhotoMask @JvmOverloads constructor(
        context: Context?,
        attrs: AttributeSet? = null,
        defStyleAttr: Int = 0
) : View(context, attrs, defStyleAttr) {

    /**
     * 是否展示上辅助线
     */
    var showUpperLine = true
    /**
     * 是否展示下辅助线
     */
    var showLowerLine = true
    /**
     * 辅助线宽度
     */
    var lineWidth = 4F
    /**
     * 辅助线颜色
     */
    var lineColor = Color.WHITE
    /**
     * 圆环宽度
     */
    var ringWidth = 10F
    /**
     * 圆环颜色
     */
    var ringColor = Color.WHITE
    /**
     * 倒计时文本
     */
    var text = ""
    /**
     * 倒计时文本大小
     */
    var textSize = 30F
    /**
     * 倒计时文本颜色
     */
    var textColor = Color.WHITE
    /**
     * 字体
     */
    var typeface: Typeface? = Typeface.DEFAULT

    /**
     * Dash pattern of 4px on and 4px off with phase 1, applied only to the guide lines.
     */
    var pathEffect = DashPathEffect(floatArrayOf(4F, 4F), 1F)

    private val paint = Paint(Paint.ANTI_ALIAS_FLAG)

    init {
        // Draws this view into a software layer, using paint as the layer paint.
        setLayerType(LAYER_TYPE_SOFTWARE, paint)
    }

    override fun onDraw(canvas: Canvas) {
        // 绘制文字
        paint.color = textColor
        // Clears the dash effect left by the previous onDraw's line stage, so the text is not
        // dashed.
        paint.pathEffect = null
        paint.style = Paint.Style.FILL
        paint.textSize = textSize
        paint.typeface = typeface
        val fontMetricsInt = paint.fontMetricsInt
        // top is negative and bottom positive, so this centers the glyph box vertically: height
        // 100, top -28, bottom 7 gives (100-7+28)/2 = 60.
        val baseline: Int = (height - fontMetricsInt.bottom - fontMetricsInt.top)  / 2
        paint.textAlign = Paint.Align.CENTER
        canvas.drawText(text, width / 2F, baseline.toFloat(), paint)
        // 描绘圆环
        paint.style = Paint.Style.STROKE
        paint.strokeWidth = ringWidth
        paint.color = ringColor
        // Half of the larger of line height and text width, so the ring encloses the text; empty
        // text sizes it from line height alone.
        val radius = max(
                (fontMetricsInt.bottom - fontMetricsInt.top).toFloat(), paint.measureText(text)
        ) / 2
        canvas.drawCircle(
                width / 2F, height / 2F, radius, paint
        )
        // 绘制辅助线
        paint.strokeWidth = lineWidth
        paint.pathEffect = pathEffect
        paint.color = lineColor
        if (showUpperLine) {
            // Stops at the top of the ring, leaving the ring's interior clear.
            canvas.drawLine(width / 2F, 0F, width / 2F, height / 2F - radius, paint)
        }
        if (showLowerLine) {
            // Starts at the bottom of the ring and runs to the view's bottom edge.
            canvas.drawLine(width / 2F, height / 2F + radius, width / 2F, height.toFloat(), paint)
        }
    }
}
