package com.telnevia.android.camera.gl

import android.content.Context
import com.telnevia.android.camera.filter.GPUImageFilter
import java.nio.FloatBuffer

/**
 * 画一张纹理(相机 OES 纹理或 2D 纹理)的矩形, 经过当前滤镜
 */
open class CanvasRectangle(private val context: Context?) {
    private val vertexBuffer: FloatBuffer = FullFrameRect.floatBuffer(floatArrayOf(
        -1f, 1f, 0f, -1f, -1f, 0f, 1f, -1f, 0f,
        -1f, 1f, 0f, 1f, -1f, 0f, 1f, 1f, 0f
    ))
    private val texCoorBuffer: FloatBuffer = FullFrameRect.floatBuffer(floatArrayOf(
        0f, 1f, 0f, 0f, 1f, 0f,
        0f, 1f, 1f, 0f, 1f, 1f
    ))
    private var mvpMatrix = FloatArray(16).also { android.opengl.Matrix.setIdentityM(it, 0) }
    private var rightToLeft = false
    private var glTexture = 0
    private var external = false
    private var width = 0
    private var height = 0
    protected var filter: GPUImageFilter? = null

    fun setMvpMatrix(matrix: FloatArray) {
        mvpMatrix = matrix
    }

    fun setRightToLeft(rightToLeft: Boolean) {
        this.rightToLeft = rightToLeft
    }

    fun setGlTexture(texture: Int, external: Boolean) {
        glTexture = texture
        this.external = external
    }

    fun changeSize(width: Int, height: Int) {
        this.width = width
        this.height = height
        filter?.onOutputSizeChanged(width, height)
    }

    /**
     * 旧滤镜的程序在这里释放, 新滤镜在下一次 drawSelf 时初始化
     */
    open fun changeFilter(filter: GPUImageFilter) {
        if (this.filter !== filter) {
            this.filter?.destroy()
        }
        this.filter = filter
        filter.onOutputSizeChanged(width, height)
    }

    fun drawSelf() {
        val filter = filter ?: GPUImageFilter(context!!.resources).also { changeFilter(it) }
        filter.setParams(mvpMatrix, rightToLeft, vertexBuffer, texCoorBuffer, glTexture, external, 6)
        filter.ifNeedInit()
        filter.onDraw()
    }

    fun onDestroy() {
        filter?.destroy()
        filter = null
    }
}
