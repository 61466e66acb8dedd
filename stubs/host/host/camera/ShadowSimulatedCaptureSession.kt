// Robolectric host: the capture sessions of the simulated camera. Robolectric's own session shadow
// takes requests and delivers nothing; this one hands them to SimulatedFrames, which posts frames to
// the requests' Surfaces and reports capture results, and stops when the session stops or closes.
package host.camera

import android.hardware.camera2.CameraCaptureSession
import android.hardware.camera2.CaptureRequest
import android.hardware.camera2.impl.CameraCaptureSessionImpl
import android.os.Handler
import org.robolectric.annotation.Implementation
import org.robolectric.annotation.Implements
import org.robolectric.annotation.RealObject
import org.robolectric.annotation.Resetter
import org.robolectric.shadows.ShadowCameraCaptureSessionImpl

@Implements(value = CameraCaptureSessionImpl::class, isInAndroidSdk = false)
class ShadowSimulatedCaptureSession : ShadowCameraCaptureSessionImpl() {
    @RealObject private lateinit var session: CameraCaptureSessionImpl
    private val frames by lazy { SimulatedFrames(session) }

    @Implementation
    override fun setRepeatingRequest(request: CaptureRequest, callback: CameraCaptureSession.CaptureCallback?, handler: Handler?) =
        frames.repeat(listOf(request), callback, handler)

    @Implementation
    protected fun setRepeatingBurst(requests: List<CaptureRequest>, callback: CameraCaptureSession.CaptureCallback?, handler: Handler?) =
        frames.repeat(requests, callback, handler)

    @Implementation
    override fun capture(request: CaptureRequest, callback: CameraCaptureSession.CaptureCallback?, handler: Handler?) =
        frames.capture(listOf(request), callback, handler)

    @Implementation
    protected fun captureBurst(requests: List<CaptureRequest>, callback: CameraCaptureSession.CaptureCallback?, handler: Handler?) =
        frames.capture(requests, callback, handler)

    @Implementation
    protected fun stopRepeating() = frames.stop()

    @Implementation
    protected fun abortCaptures() = frames.stop()

    @Implementation
    override fun close() {
        frames.stop()
        super.close()
    }

    companion object {
        @Resetter
        @JvmStatic
        fun reset() = SimulatedFrames.reset()
    }
}
