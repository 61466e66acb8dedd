// Robolectric host stand-in for the HDR merger library (libhdrstitcher, native code that isn't
// here): it keeps the pushed JPEG frames and gives back the middle one (the normal exposure of the
// -2/0/+2 EV burst) instead of a merge.
package host.jni;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import com.telnevia.android.camera.picture.HDRStitcher;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

import java.util.ArrayList;
import java.util.List;

@Implements(HDRStitcher.class)
public class ShadowHDRStitcher {
    private static final List<byte[]> frames = new ArrayList<>();

    @Implementation
    protected static void __staticInitializer__() {
    }

    @Implementation
    protected static void pushJPEG(byte[] data, int w, int h) {
        frames.add(data);
    }

    @Implementation
    protected static Bitmap getMergedBitmap(Bitmap.Config cfg) {
        if (frames.isEmpty()) {
            return null;
        }
        // Nothing is merged: of three pushed frames this returns index 1, and w and h are ignored.
        byte[] jpeg = frames.get(frames.size() / 2);
        frames.clear();
        BitmapFactory.Options options = new BitmapFactory.Options();
        options.inPreferredConfig = cfg;
        return BitmapFactory.decodeByteArray(jpeg, 0, jpeg.length, options);
    }
}
