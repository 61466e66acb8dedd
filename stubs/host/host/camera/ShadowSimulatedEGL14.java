// Robolectric host: EGL14 as the phone's EGL driver sets it up: its EGL_NO_* handles exist (the
// native class init sets them), and window surfaces pass their frames on: a swap on a window made
// from a Surface posts one frame to that Surface's consumer (an ImageReader gets an image).
// Robolectric's own EGL14 shadow leaves the handles null and passes nothing on.
package host.camera;

import android.opengl.EGL14;
import android.opengl.EGLConfig;
import android.opengl.EGLContext;
import android.opengl.EGLDisplay;
import android.opengl.EGLSurface;
import android.view.Surface;
import java.util.Collections;
import java.util.IdentityHashMap;
import java.util.Map;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowEGL14;
import org.robolectric.util.ReflectionHelpers;
import org.robolectric.util.ReflectionHelpers.ClassParameter;

@Implements(EGL14.class)
public class ShadowSimulatedEGL14 extends ShadowEGL14 {
    private static final Map<EGLSurface, Surface> windows = Collections.synchronizedMap(new IdentityHashMap<>());

    @Implementation
    protected static void _nativeClassInit() {
        EGL14.EGL_NO_CONTEXT = ReflectionHelpers.callConstructor(EGLContext.class, ClassParameter.from(long.class, 0L));
        EGL14.EGL_NO_DISPLAY = ReflectionHelpers.callConstructor(EGLDisplay.class, ClassParameter.from(long.class, 0L));
        EGL14.EGL_NO_SURFACE = ReflectionHelpers.callConstructor(EGLSurface.class, ClassParameter.from(long.class, 0L));
    }

    @Implementation
    protected static EGLSurface eglCreateWindowSurface(EGLDisplay display, EGLConfig config, Object window, int[] attribs, int offset) {
        EGLSurface surface = ShadowEGL14.eglCreateWindowSurface(display, config, window, attribs, offset);
        if (window instanceof Surface) {
            windows.put(surface, (Surface) window);
        }
        return surface;
    }

    @Implementation
    protected static boolean eglSwapBuffers(EGLDisplay display, EGLSurface surface) {
        Surface window = windows.get(surface);
        if (window != null) {
            try {
                window.unlockCanvasAndPost(window.lockCanvas(null));
            } catch (RuntimeException e) {
                // Fails without recording an EGL error code.
                return false;
            }
        }
        // Unknown or destroyed surfaces also succeed, where the driver fails them.
        return true;
    }

    @Implementation
    protected static boolean eglDestroySurface(EGLDisplay display, EGLSurface surface) {
        windows.remove(surface);
        return true;
    }
}
