// Robolectric host stand-in for the phone's EGL driver (EGL10 over native code): android-all's
// EGLImpl is native, and Robolectric never instruments javax.*, so EGLContext.getEGL() loads it
// outside the sandbox where it can't be shadowed. Test classes come first on the class path, so this
// copy replaces it on the host only. It hands out plain display, config, context and surface objects
// and succeeds (a renderer is not rebuilt); a swap on a window surface queues one frame to its
// Surface's consumer (ImageReader, recorder, SurfaceTexture), as the driver does. Loaded outside the
// sandbox, it reaches the Surface through reflection only.
package com.google.android.gles_jni;

import javax.microedition.khronos.egl.EGL10;
import javax.microedition.khronos.egl.EGLConfig;
import javax.microedition.khronos.egl.EGLContext;
import javax.microedition.khronos.egl.EGLDisplay;
import javax.microedition.khronos.egl.EGLSurface;

public class EGLImpl implements EGL10 {
    private final EGLDisplay display = new EGLDisplay() { };
    private final ThreadLocal<EGLContext> currentContext = new ThreadLocal<>();
    private final ThreadLocal<EGLSurface> currentSurface = new ThreadLocal<>();
    private final ThreadLocal<Integer> error = new ThreadLocal<>();

    private boolean fail(int code) {
        error.set(code);
        return false;
    }

    public boolean eglChooseConfig(EGLDisplay display, int[] attribList, EGLConfig[] configs, int configSize, int[] numConfig) {
        // attribList is ignored: every request gets the same single config, where the driver
        // matches the attributes and may find none.
        return eglGetConfigs(display, configs, configSize, numConfig);
    }

    public boolean eglGetConfigs(EGLDisplay display, EGLConfig[] configs, int configSize, int[] numConfig) {
        if (configs != null && configSize > 0) {
            configs[0] = new EGLConfig() { };
        }
        numConfig[0] = 1;
        return true;
    }

    public boolean eglGetConfigAttrib(EGLDisplay display, EGLConfig config, int attribute, int[] value) {
        // Every config attribute reads 0 here.
        value[0] = 0;
        return true;
    }

    public EGLContext eglCreateContext(EGLDisplay display, EGLConfig config, EGLContext shareContext, int[] attribList) {
        // Every context gets handle 1, so all contexts compare equal, where the driver gives each
        // context its own.
        return new EGLContextImpl(1);
    }

    public EGLSurface eglCreateWindowSurface(EGLDisplay display, EGLConfig config, Object nativeWindow, int[] attribList) {
        if (nativeWindow == null) {
            fail(EGL_BAD_NATIVE_WINDOW);
            return EGL_NO_SURFACE;
        }
        ClassLoader loader = nativeWindow.getClass().getClassLoader();
        try {
            // a SurfaceTexture (a TextureView's) gets its frames through a Surface made from it
            Class<?> texture = Class.forName("android.graphics.SurfaceTexture", false, loader);
            if (texture.isInstance(nativeWindow)) {
                nativeWindow = Class.forName("android.view.Surface", false, loader).getConstructor(texture).newInstance(nativeWindow);
            }
        } catch (ReflectiveOperationException e) {
            fail(EGL_BAD_NATIVE_WINDOW);
            return EGL_NO_SURFACE;
        }
        return new HostSurface(nativeWindow);
    }

    public EGLSurface eglCreatePbufferSurface(EGLDisplay display, EGLConfig config, int[] attribList) {
        return new HostSurface(null);
    }

    public EGLSurface eglCreatePixmapSurface(EGLDisplay display, EGLConfig config, Object nativePixmap, int[] attribList) {
        return new HostSurface(null);
    }

    public boolean eglSwapBuffers(EGLDisplay display, EGLSurface surface) {
        if (!(surface instanceof HostSurface)) {
            return fail(EGL_BAD_SURFACE);
        }
        Object window = ((HostSurface) surface).window;
        if (window == null) {
            return true;
        }
        ClassLoader loader = window.getClass().getClassLoader();
        try {
            // through Surface's own (public) methods: a consumer's Surface may be a hidden subclass
            Class<?> surfaceType = Class.forName("android.view.Surface", false, loader);
            Class<?> rect = Class.forName("android.graphics.Rect", false, loader);
            Class<?> canvasType = Class.forName("android.graphics.Canvas", false, loader);
            Object canvas = surfaceType.getMethod("lockCanvas", rect).invoke(window, (Object) null);
            surfaceType.getMethod("unlockCanvasAndPost", canvasType).invoke(window, canvas);
            return true;
        } catch (ReflectiveOperationException e) {
            // the Surface was released or abandoned by its consumer
            return fail(EGL_BAD_SURFACE);
        }
    }

    public boolean eglCopyBuffers(EGLDisplay display, EGLSurface surface, Object nativePixmap) {
        return true;
    }

    public boolean eglDestroyContext(EGLDisplay display, EGLContext context) {
        return true;
    }

    public boolean eglDestroySurface(EGLDisplay display, EGLSurface surface) {
        return true;
    }

    public EGLContext eglGetCurrentContext() {
        EGLContext context = currentContext.get();
        return context == null ? EGL_NO_CONTEXT : context;
    }

    public EGLDisplay eglGetCurrentDisplay() {
        return currentContext.get() == null ? EGL_NO_DISPLAY : display;
    }

    public EGLSurface eglGetCurrentSurface(int readdraw) {
        EGLSurface surface = currentSurface.get();
        return surface == null ? EGL_NO_SURFACE : surface;
    }

    public EGLDisplay eglGetDisplay(Object nativeDisplay) {
        return display;
    }

    public int eglGetError() {
        Integer code = error.get();
        error.set(EGL_SUCCESS);
        return code == null ? EGL_SUCCESS : code;
    }

    public boolean eglInitialize(EGLDisplay display, int[] majorMinor) {
        if (majorMinor != null) {
            majorMinor[0] = 1;
            majorMinor[1] = 4;
        }
        return true;
    }

    public boolean eglMakeCurrent(EGLDisplay display, EGLSurface draw, EGLSurface read, EGLContext context) {
        currentContext.set(context);
        currentSurface.set(draw);
        return true;
    }

    public boolean eglQueryContext(EGLDisplay display, EGLContext context, int attribute, int[] value) {
        value[0] = 0;
        return true;
    }

    public String eglQueryString(EGLDisplay display, int name) {
        return "";
    }

    public boolean eglQuerySurface(EGLDisplay display, EGLSurface surface, int attribute, int[] value) {
        // Width, height and every other attribute read 0, where the driver reports the surface's
        // values.
        value[0] = 0;
        return true;
    }

    public boolean eglReleaseThread() {
        return true;
    }

    public boolean eglTerminate(EGLDisplay display) {
        return true;
    }

    public boolean eglWaitGL() {
        return true;
    }

    public boolean eglWaitNative(int engine, Object bindTarget) {
        return true;
    }

    private static class HostSurface extends EGLSurface {
        final Object window;

        HostSurface(Object window) {
            this.window = window;
        }
    }
}
