/*
 * Each call from RecorderTextureView passes null for gl, so implementations do their work through
 * GLES20 directly.
 */
package com.telnevia.android.camera.gl

import javax.microedition.khronos.egl.EGLConfig
import javax.microedition.khronos.opengles.GL10

/**
 * RecorderTextureView 在 GL 线程上回调的绘制接口
 */
interface Renderer {
    fun onSurfaceCreated(gl: GL10?, config: EGLConfig)

    fun onSurfaceChanged(gl: GL10?, width: Int, height: Int)

    fun onDrawFrame(gl: GL10?)

    fun onSurfaceDestroyed(gl: GL10?)
}
