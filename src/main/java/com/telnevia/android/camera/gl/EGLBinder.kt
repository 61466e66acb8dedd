package com.telnevia.android.camera.gl

import javax.microedition.khronos.egl.EGL10
import javax.microedition.khronos.egl.EGLConfig
import javax.microedition.khronos.egl.EGLContext
import javax.microedition.khronos.egl.EGLDisplay
import javax.microedition.khronos.egl.EGLSurface

/**
 * 把 RecorderTextureView 创建的 EGL 环境交给使用者, 以便在同一 context 上创建其它 surface
 */
interface EGLBinder {
    fun onEGLPreDrawFrame(egl: EGL10, eglContext: EGLContext, eglDisplay: EGLDisplay, eglConfig: EGLConfig)

    fun onEGLDrawFrame(egl: EGL10, eglContext: EGLContext, eglDisplay: EGLDisplay, eglConfig: EGLConfig)

    fun onEglCreated(egl: EGL10, eglContext: EGLContext, eglDisplay: EGLDisplay, eglSurface: EGLSurface, eglConfig: EGLConfig)

    fun onDestroyEgl()
}
