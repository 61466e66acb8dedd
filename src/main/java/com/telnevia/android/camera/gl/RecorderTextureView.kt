/*
 * Runs one background thread per surface lifetime. When the texture appears, it starts the thread,
 * builds the EGL display, config, context and window surface on it, and reports creation and size
 * to the Renderer. Later draw requests and queued tasks are posted to that thread's Handler, so
 * all GL work stays where the context is current. On destruction the handler is detached first;
 * then the renderer is told, EGL is torn down and the thread quits. An EGLBinder, when set, hears
 * about creation, each frame and teardown.
 */
package com.telnevia.android.camera.gl

import android.content.Context
import android.graphics.SurfaceTexture
import android.os.Handler
import android.os.HandlerThread
import android.util.AttributeSet
import android.util.Log
import android.view.TextureView
import javax.microedition.khronos.egl.EGL10
import javax.microedition.khronos.egl.EGLConfig
import javax.microedition.khronos.egl.EGLContext
import javax.microedition.khronos.egl.EGLDisplay
import javax.microedition.khronos.egl.EGLSurface
import javax.microedition.khronos.opengles.GL10

/**
 * TextureView 带一个 GL 线程: 纹理可用时在该线程上建立 EGL10 环境和窗口 surface,
 * requestRender 时回调 Renderer.onDrawFrame, queueEvent 的任务也在该线程上执行
 */
open class RecorderTextureView : TextureView, TextureView.SurfaceTextureListener {
    protected val TAG: String = javaClass.simpleName
    private var renderer: Renderer? = null
    private var eglBinder: EGLBinder? = null
    private var glThread: HandlerThread? = null
    private var glHandler: Handler? = null

    private var egl: EGL10? = null
    private var eglDisplay: EGLDisplay? = null
    private var eglConfig: EGLConfig? = null
    private var eglContext: EGLContext? = null
    private var eglSurface: EGLSurface? = null

    constructor(context: Context) : super(context) {
        surfaceTextureListener = this
    }

    constructor(context: Context, attrs: AttributeSet) : super(context, attrs) {
        surfaceTextureListener = this
    }

    fun setRenderer(renderer: Renderer) {
        this.renderer = renderer
    }

    fun setEGLBinder(binder: EGLBinder) {
        this.eglBinder = binder
    }

    /**
     * 在 GL 线程上执行, 还没有纹理时丢弃
     */
    fun queueEvent(r: Runnable) {
        // After onSurfaceTextureDestroyed the handler is null again, so tasks are dropped then
        // too.
        glHandler?.post(r)
    }

    fun requestRender() {
        val handler = glHandler ?: return
        handler.post { drawFrame() }
    }

    override fun onSurfaceTextureAvailable(surface: SurfaceTexture, width: Int, height: Int) {
        // A new thread is started each time the texture becomes available; the destroy path quits
        // it.
        val thread = HandlerThread("RecorderGLThread").apply { start() }
        glThread = thread
        glHandler = Handler(thread.looper).apply {
            // Posted as the first task, so anything queued later runs only after EGL is built or
            // has failed. Renderer callbacks are skipped on failure.
            post {
                if (createEgl(surface)) {
                    renderer?.onSurfaceCreated(null, eglConfig!!)
                    renderer?.onSurfaceChanged(null, width, height)
                }
            }
        }
    }

    override fun onSurfaceTextureSizeChanged(surface: SurfaceTexture, width: Int, height: Int) {
        // Posted behind the creation task on the same looper, so the renderer sees the new size
        // after onSurfaceCreated.
        queueEvent(Runnable { renderer?.onSurfaceChanged(null, width, height) })
    }

    override fun onSurfaceTextureDestroyed(surface: SurfaceTexture): Boolean {
        val handler = glHandler ?: return true
        // Cleared before posting, so no new frame or task can be queued behind the teardown.
        glHandler = null
        handler.post {
            // Only when EGL was set up does the renderer get to free its GL objects, while its
            // context is still current.
            if (eglSurface != null) {
                renderer?.onSurfaceDestroyed(null)
            }
            destroyEgl()
            glThread?.quitSafely()
            glThread = null
        }
        // Returning true leaves releasing the SurfaceTexture to TextureView.
        return true
    }

    override fun onSurfaceTextureUpdated(surface: SurfaceTexture) {
    }

    private fun createEgl(surface: SurfaceTexture): Boolean {
        val egl = EGLContext.getEGL() as EGL10
        val display = egl.eglGetDisplay(EGL10.EGL_DEFAULT_DISPLAY)
        egl.eglInitialize(display, IntArray(2))
        val configs = arrayOfNulls<EGLConfig>(1)
        val num = IntArray(1)
        val attribs = intArrayOf(
            EGL10.EGL_RED_SIZE, 8, EGL10.EGL_GREEN_SIZE, 8, EGL10.EGL_BLUE_SIZE, 8, EGL10.EGL_ALPHA_SIZE, 8,
            EGL10.EGL_RENDERABLE_TYPE, EGL_OPENGL_ES2_BIT, EGL_RECORDABLE_ANDROID, 1, EGL10.EGL_NONE
        )
        // Asks for a single config. If the call fails or matches nothing, creation stops and the
        // fields stay null.
        val config = if (egl.eglChooseConfig(display, attribs, configs, 1, num) && num[0] > 0) configs[0] else null
        if (config == null) {
            Log.e(TAG, "eglChooseConfig failed ${egl.eglGetError()}")
            return false
        }
        val context = egl.eglCreateContext(display, config, EGL10.EGL_NO_CONTEXT,
            intArrayOf(EGL_CONTEXT_CLIENT_VERSION, 2, EGL10.EGL_NONE))
        val windowSurface = egl.eglCreateWindowSurface(display, config, surface, null)
        // On failure nothing is stored, so drawFrame keeps returning early.
        if (context == null || context == EGL10.EGL_NO_CONTEXT || windowSurface == null || windowSurface == EGL10.EGL_NO_SURFACE) {
            Log.e(TAG, "egl create failed ${egl.eglGetError()}")
            return false
        }
        // Binds the context to this GL thread; every later GL call here depends on it.
        egl.eglMakeCurrent(display, windowSurface, windowSurface, context)
        this.egl = egl
        eglDisplay = display
        eglConfig = config
        eglContext = context
        eglSurface = windowSurface
        eglBinder?.onEglCreated(egl, context, display, windowSurface, config)
        return true
    }

    private fun drawFrame() {
        // Draws only while all EGL state is set, so requests that arrive after teardown do
        // nothing. Each frame runs the pre-draw hook, then the renderer, then the post-draw hook.
        // This class calls no eglSwapBuffers itself.
        val egl = egl ?: return
        val context = eglContext ?: return
        val display = eglDisplay ?: return
        val config = eglConfig ?: return
        eglBinder?.onEGLPreDrawFrame(egl, context, display, config)
        renderer?.onDrawFrame(null as GL10?)
        eglBinder?.onEGLDrawFrame(egl, context, display, config)
    }

    private fun destroyEgl() {
        val egl = egl ?: return
        // The context is unbound before the surface and context are destroyed; then the binder is
        // notified and each field is reset.
        egl.eglMakeCurrent(eglDisplay, EGL10.EGL_NO_SURFACE, EGL10.EGL_NO_SURFACE, EGL10.EGL_NO_CONTEXT)
        egl.eglDestroySurface(eglDisplay, eglSurface)
        egl.eglDestroyContext(eglDisplay, eglContext)
        eglBinder?.onDestroyEgl()
        eglSurface = null
        eglContext = null
        eglConfig = null
        eglDisplay = null
        this.egl = null
    }

    companion object {
        const val EGL_OPENGL_ES2_BIT = 4
        const val EGL_CONTEXT_CLIENT_VERSION = 0x3098
        const val EGL_RECORDABLE_ANDROID = 0x3142
    }
}
