// Robolectric host: the simulated camera device also opens constrained high-speed sessions (slow
// motion), which Robolectric's device shadow leaves to the real, service-bound code.
package host.camera

import android.hardware.camera2.CameraCaptureSession
import android.hardware.camera2.impl.CameraDeviceImpl
import android.os.Handler
import android.view.Surface
import org.robolectric.annotation.Implementation
import org.robolectric.annotation.Implements
import org.robolectric.annotation.RealObject
import org.robolectric.shadows.ShadowCameraDeviceImpl

@Implements(value = CameraDeviceImpl::class, isInAndroidSdk = false)
class ShadowSimulatedCameraDevice : ShadowCameraDeviceImpl() {
    @RealObject private lateinit var device: CameraDeviceImpl

    @Implementation
    protected fun createConstrainedHighSpeedCaptureSession(outputs: List<Surface>, callback: CameraCaptureSession.StateCallback, handler: Handler) {
        checkIfCameraClosedOrInError()
        // outputs are not checked, and configuring never fails here.
        val session = SimulatedHighSpeedSession(device, callback)
        handler.post { callback.onConfigured(session) }
    }
}
