/*
 * Callback for showing a panorama preview bitmap and clearing it.
 */
package com.telnevia.android.camera.widget

import android.graphics.Bitmap

interface PanoPreviewListener {
    /**
     * 设置预览图
     */
    fun setBitmapResource(bitmap: Bitmap): Boolean

    /**
     * 清空预览图
     */
    fun clear()
}
