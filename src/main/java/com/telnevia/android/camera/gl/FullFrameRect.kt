package com.telnevia.android.camera.gl

import android.opengl.Matrix
import java.nio.ByteBuffer
import java.nio.ByteOrder
import java.nio.FloatBuffer

/**
 * 铺满视口的矩形, 按给定角度旋转后画出一张纹理
 */
class FullFrameRect(private var program: Texture2dProgram?) {
    private val vertexBuffer = floatBuffer(floatArrayOf(-1f, -1f, 1f, -1f, -1f, 1f, 1f, 1f))
    private val texCoorBuffer = floatBuffer(floatArrayOf(0f, 0f, 1f, 0f, 0f, 1f, 1f, 1f))
    private val mvpMatrix = FloatArray(16)

    /**
     * @param rotation 顺时针旋转角度, 0/90/180/270
     */
    fun drawFrame(textureId: Int, rotation: Int) {
        Matrix.setIdentityM(mvpMatrix, 0)
        Matrix.rotateM(mvpMatrix, 0, -rotation.toFloat(), 0f, 0f, 1f)
        program?.draw(mvpMatrix, vertexBuffer, texCoorBuffer, 4, textureId)
    }

    fun release(doEglCleanup: Boolean) {
        if (doEglCleanup) {
            program?.release()
        }
        program = null
    }

    companion object {
        fun floatBuffer(values: FloatArray): FloatBuffer {
            return ByteBuffer.allocateDirect(values.size * 4).order(ByteOrder.nativeOrder()).asFloatBuffer().apply {
                put(values)
                position(0)
            }
        }
    }
}
