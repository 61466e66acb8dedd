// Robolectric host stand-in for the panorama stitching library (libfystitcher, native code that
// isn't here): its licence check refuses, frames are counted and dropped, and a stop reports that
// stitching failed (state 3), as no stitcher runs on this host.
package host.jni;

import android.content.Context;
import android.graphics.Bitmap;

import com.telnevia.jni.panorama.Panorama;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.annotation.RealObject;

import java.util.concurrent.atomic.AtomicInteger;

@Implements(Panorama.class)
public class ShadowPanorama {
    /** Camera frames handed to the stitcher. */
    public static final AtomicInteger frames = new AtomicInteger();

    @RealObject
    private Panorama realObject;

    /**
     * Replaces the class's static initializer, which therefore never runs on this host.
     */
    @Implementation
    protected static void __staticInitializer__() {
    }

    @Implementation
    protected static boolean authorize(Context context, String authKey) {
        return false;
    }

    @Implementation
    protected int stitcherStart(String profilePath, boolean bGimbalCtrl, int rotateState) {
        return 0;
    }

    @Implementation
    protected int stitcherHasCameraFrameData(int camID, byte[] frameData, int width, int height, int bitraStride,
                                             int format, float gyroYaw, float gyroPitch, float gyroRoll, String ttag) {
        frames.incrementAndGet();
        return 0;
    }

    @Implementation
    protected int stitcherStop(boolean bPostLenCheck) {
        realObject.jniStateChange(3);
        return 0;
    }

    @Implementation
    protected Bitmap convertCamera2FrameData(int camID, Bitmap.Config config) {
        return null;
    }
}
