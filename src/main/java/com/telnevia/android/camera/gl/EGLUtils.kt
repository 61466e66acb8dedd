package com.telnevia.android.camera.gl

import android.util.Log
import javax.microedition.khronos.egl.EGL10
import javax.microedition.khronos.egl.EGLConfig
import javax.microedition.khronos.egl.EGLContext
import javax.microedition.khronos.egl.EGLDisplay
import javax.microedition.khronos.egl.EGLSurface

/**
 * 在已有 EGL10 环境上创建、切换、提交和销毁窗口 surface (录像、截帧、跟踪、全景的输出)
 */
object EGLUtils {
    private const val TAG = "EGLUtils"

    fun createEGLSurface(egl: EGL10, display: EGLDisplay?, config: EGLConfig?, surface: Any?): EGLSurface? {
        if (surface == null) {
            return null
        }
        val eglSurface = egl.eglCreateWindowSurface(display, config, surface, intArrayOf(EGL10.EGL_NONE))
        if (eglSurface == null || eglSurface == EGL10.EGL_NO_SURFACE) {
            Log.e(TAG, "createEGLSurface failed ${egl.eglGetError()}")
            return null
        }
        return eglSurface
    }

    fun makeCurrentSurface(egl: EGL10, display: EGLDisplay?, context: EGLContext?, surface: EGLSurface?): Boolean {
        if (display == null || context == null || surface == null) {
            return false
        }
        return egl.eglMakeCurrent(display, surface, surface, context)
    }

    fun swapSurface(egl: EGL10, display: EGLDisplay?, surface: EGLSurface?): Boolean {
        return egl.eglSwapBuffers(display, surface)
    }

    fun destroySurface(egl: EGL10, display: EGLDisplay?, surface: EGLSurface?) {
        egl.eglDestroySurface(display, surface)
    }
}
