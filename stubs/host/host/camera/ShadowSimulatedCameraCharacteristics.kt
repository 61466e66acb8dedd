// Robolectric host: camera characteristics that list the keys they were given. Robolectric's own
// shadow stores values but its getKeys() fails (its metadata shadow is cast to the wrong type);
// the camera module reads the key list when it takes a camera's features. The simulated camera
// accepts requests for focus mode and distance, exposure mode, time and compensation, ISO, white
// balance and crop region (zoom).
package host.camera

import android.hardware.camera2.CameraCharacteristics
import android.hardware.camera2.CaptureRequest
import org.robolectric.annotation.Implementation
import org.robolectric.annotation.Implements
import org.robolectric.shadows.ShadowCameraCharacteristics

@Implements(CameraCharacteristics::class)
class ShadowSimulatedCameraCharacteristics : ShadowCameraCharacteristics() {
    private val keys = ArrayList<CameraCharacteristics.Key<*>>()

    override fun <T> set(key: CameraCharacteristics.Key<T>, value: T) {
        super.set(key, value)
        // A key set twice is listed twice, while Android lists each key once.
        keys.add(key)
    }

    @Implementation
    protected fun getKeys(): List<CameraCharacteristics.Key<*>> = keys

    @Implementation
    protected fun getAvailableCaptureRequestKeys(): List<CaptureRequest.Key<*>> = listOf(
        CaptureRequest.CONTROL_AF_MODE, CaptureRequest.CONTROL_AE_MODE,
        CaptureRequest.SCALER_CROP_REGION, CaptureRequest.CONTROL_AE_EXPOSURE_COMPENSATION,
        CaptureRequest.LENS_FOCUS_DISTANCE, CaptureRequest.SENSOR_SENSITIVITY, CaptureRequest.SENSOR_EXPOSURE_TIME,
        CaptureRequest.CONTROL_AWB_MODE
    )
}
