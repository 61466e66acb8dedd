// Robolectric host stand-in for the EGL driver's context handle: android-all's copy makes a native
// GLImpl, which can't load outside Robolectric's sandbox (EGL10's EGL_NO_CONTEXT is one). This one
// holds the handle only; test classes come first on the class path, so it replaces it on the host.
package com.google.android.gles_jni;

import javax.microedition.khronos.egl.EGLContext;
import javax.microedition.khronos.opengles.GL;

public class EGLContextImpl extends EGLContext {
    long mEGLContext;

    public EGLContextImpl(long ctx) {
        mEGLContext = ctx;
    }

    @Override
    public GL getGL() {
        // An empty GL, unlike android-all's working GLImpl.
        return new GL() { };
    }

    @Override
    public boolean equals(Object o) {
        return o instanceof EGLContextImpl && ((EGLContextImpl) o).mEGLContext == mEGLContext;
    }

    @Override
    public int hashCode() {
        return Long.hashCode(mEGLContext);
    }
}
