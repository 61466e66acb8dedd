// Robolectric host stand-in for the private-info library (native code that isn't here): its
// licence check refuses and it gives no key.
package host.jni;

import android.content.Context;

import com.telnevia.jni.privateinfo.PrivateInfoProvider;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

@Implements(PrivateInfoProvider.class)
public class ShadowPrivateInfoProvider {
    /**
     * Replaces the static initializer, so none runs.
     */
    @Implementation
    protected static void __staticInitializer__() {
    }

    @Implementation
    protected static boolean authorize(Context context, String authKey) {
        return false;
    }

    @Implementation
    protected static String getMMKVCryptKey() {
        throw new SecurityException("not authorized");
    }
}
