// Robolectric host stand-in for the KCF tracker library (libfykcftracker, native code that isn't
// here): starts fail (-1) and updates find nothing.
package host.jni;

import com.telnevia.jni.objtrack.KcObjTrackNative;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

@Implements(KcObjTrackNative.class)
public class ShadowKcObjTrackNative {
    /**
     * Replaces the class's static initializer; it never runs here.
     */
    @Implementation
    protected static void __staticInitializer__() {
    }

    @Implementation
    protected static int kcftrackerStart(int left, int top, byte[] yuv, int width, int height, int bWidth, int bHeight) {
        return -1;
    }

    @Implementation
    protected static int[] kcftrackerUpdate(int width, int height, byte[] yuv) {
        return new int[]{0, 0, 0, 0};
    }

    @Implementation
    protected static int RGBtrackerStart(int left, int top, byte[] rgb, int width, int height, int bWidth, int bHeight) {
        return -1;
    }

    @Implementation
    protected static int[] RGBtrackerUpdate(int width, int height, byte[] rgb) {
        return new int[]{0, 0, 0, 0};
    }
}
