// Robolectric host stand-in for the object tracker library (libfytrack, native code that isn't
// here): its licence check refuses and every start and update reports that tracking failed.
package host.jni;

import android.content.Context;

import com.telnevia.jni.objtrack.ObjTrackNative;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

@Implements(ObjTrackNative.class)
public class ShadowObjTrackNative {
    private static final int TRACK_FAILED = 0x400;

    /**
     * Replaces the class's static initializer; it never runs here.
     */
    @Implementation
    protected static void __staticInitializer__() {
    }

    @Implementation
    protected static boolean authorize(Context context, String authKey) {
        return false;
    }

    @Implementation
    protected static int trackerStart(int format, int left, int top, byte[] yuv, int width, int height,
                                      int bLeft, int bTop, int bRight, int bBottom) {
        return TRACK_FAILED;
    }

    @Implementation
    protected static int[] trackerUpdate(int id, int format, int width, byte[] yuv, int fps, int type) {
        return new int[]{0, 0, 0, 0, TRACK_FAILED};
    }
}
