/*
 * Owns an external GL texture together with the SurfaceTexture and Surface built on it, so frames
 * drawn into mSurface can be latched into fboTexture. initCustomCanvasTexture has to succeed
 * before updateTexImage does anything. release deletes the texture and frees both surface objects.
 */
package com.telnevia.android.camera.camera

import android.graphics.SurfaceTexture
import android.view.Surface
import com.telnevia.android.camera.gl.GLUtil

class CameraFBObject {
    var mSurface: Surface? = null
        private set
    var surfaceTexture: SurfaceTexture? = null
        private set

    /**
     * -1 means that no texture is held.
     */
    var fboTexture: Int = -1
        private set

    /**
     * 初始化渲染离屏buffer相关的 texture
     */
    fun initCustomCanvasTexture(width: Int, height: Int) {
        fboTexture = GLUtil.createExternalTexture()
        // Only a positive texture id gets a SurfaceTexture; otherwise both surface fields stay
        // null.
        if (fboTexture > 0) {
            surfaceTexture = SurfaceTexture(fboTexture).also {
                it.setDefaultBufferSize(width, height)
                mSurface = Surface(it)
            }
        }
    }

    private fun releaseSurface() {
        // Each step is guarded and the fields are nulled afterwards, so calling release more than
        // once is harmless.
        if (fboTexture != -1) {
            GLUtil.deleteTexture(fboTexture)
            fboTexture = -1
        }
        try {
            surfaceTexture?.release()
        } catch (e: Exception) {
            e.printStackTrace()
        }
        try {
            mSurface?.release()
        } catch (e: Exception) {
            e.printStackTrace()
        }
        mSurface = null
        surfaceTexture = null
    }

    fun release() {
        releaseSurface()
    }

    fun updateTexImage() {
        try {
            // Latches the newest frame into fboTexture; any exception is printed rather than
            // thrown.
            surfaceTexture?.updateTexImage()
        } catch (e: Exception) {
            e.printStackTrace()
        }
    }
}
