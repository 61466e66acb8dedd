// Robolectric host: the Bluetooth headset's audio link (SCO) of the phone's audio service (a
// device, not rebuilt). Robolectric's AudioManager keeps the SCO flags, but starting and stopping
// SCO does nothing; here a start brings the link up when the phone offers SCO outside calls, and a
// stop takes it down.
package host.audio

import android.media.AudioManager
import org.robolectric.annotation.Implementation
import org.robolectric.annotation.Implements
import org.robolectric.shadows.ShadowAudioManager

@Implements(AudioManager::class)
class ShadowScoAudioManager : ShadowAudioManager() {
    @Implementation
    protected fun startBluetoothSco() {
        // The link comes up at once here.
        if (isBluetoothScoAvailableOffCall()) setBluetoothScoOn(true)
    }

    @Implementation
    protected fun stopBluetoothSco() {
        setBluetoothScoOn(false)
    }
}
