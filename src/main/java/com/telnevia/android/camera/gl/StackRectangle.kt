/*
 * Remembers the previous frame's texture id and passes it to the current filter whenever that
 * filter is a StackPicturesFilter.
 */
package com.telnevia.android.camera.gl

import android.content.Context
import com.telnevia.android.camera.filter.GPUImageFilter
import com.telnevia.android.camera.filter.StackPicturesFilter

/**
 * 叠图和光轨: 相机画面与上一帧纹理一起交给 StackPicturesFilter/MovingLightFilter 混合
 */
class StackRectangle(context: Context?) : CanvasRectangle(context) {
    private var previousFrame = 0

    fun setPreviousFrame(texture: Int) {
        previousFrame = texture
        (filter as? StackPicturesFilter)?.setPreviousFrame(texture)
    }

    override fun changeFilter(filter: GPUImageFilter) {
        super.changeFilter(filter)
        (filter as? StackPicturesFilter)?.setPreviousFrame(previousFrame)
    }
}
