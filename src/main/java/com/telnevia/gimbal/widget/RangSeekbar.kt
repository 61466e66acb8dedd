/*
 * A seekbar whose progress is shifted by the absolute minimum: after setRange(-50, 50) the bar
 * spans 0 to 100 internally, and setProgress(0) stores 50 while getProgress reads it back as 0.
 */
package com.telnevia.gimbal.widget

import android.content.Context
import android.util.AttributeSet

import androidx.appcompat.widget.AppCompatSeekBar

class RangSeekbar(context: Context?, attrs: AttributeSet?) : AppCompatSeekBar(context, attrs) {
    private var rMax = 0
    private var rMin = 0

    fun setRange(min: Int, max: Int) {
        rMin = min
        rMax = max
        setMax(max - min)
        postInvalidate()
    }

    override fun getProgress(): Int {
        return super.getProgress() - Math.abs(rMin)
    }

    override fun setProgress(progress: Int) {
        super.setProgress(progress + Math.abs(rMin))
    }
}
