// Robolectric host: the capture session of the simulated camera (camera hardware, not rebuilt).
// Robolectric's own session takes requests and answers none; this one keeps the repeating request
// and answers each request with a capture result as a camera does: focus locked after an AF
// trigger (passive focus in a continuous AF mode), exposure converged, the requested sensitivity,
// exposure time and focus distance, and the faces SimulatedCamera sees while the request asks for
// face detection. SimulatedCamera.frame() answers the repeating request once more (the next frame).
package host.camera

import android.hardware.camera2.CameraCaptureSession
import android.hardware.camera2.CameraMetadata
import android.hardware.camera2.CaptureRequest
import android.hardware.camera2.CaptureResult
import android.os.Handler
import org.robolectric.annotation.Implementation
import org.robolectric.annotation.Implements
import org.robolectric.annotation.RealObject
import org.robolectric.annotation.Resetter
import org.robolectric.shadows.ShadowCameraCaptureSessionImpl
import org.robolectric.shadows.TotalCaptureResultBuilder
import java.util.concurrent.CopyOnWriteArrayList

@Implements(className = "android.hardware.camera2.impl.CameraCaptureSessionImpl", isInAndroidSdk = false)
class ShadowSimulatedCaptureSession : ShadowCameraCaptureSessionImpl() {
    @RealObject
    private lateinit var session: CameraCaptureSession

    @Implementation
    override fun setRepeatingRequest(request: CaptureRequest, callback: CameraCaptureSession.CaptureCallback?, handler: Handler?): Int {
        repeatingRequest = request
        repeating = { answer(request, callback, handler) }
        answer(request, callback, handler)
        return 1
    }

    @Implementation
    override fun capture(request: CaptureRequest, callback: CameraCaptureSession.CaptureCallback?, handler: Handler?): Int {
        answer(request, callback, handler)
        return 1
    }

    @Implementation
    protected fun captureBurst(requests: List<CaptureRequest>, callback: CameraCaptureSession.CaptureCallback?, handler: Handler?): Int {
        requests.forEach { answer(it, callback, handler) }
        return 1
    }

    @Implementation
    protected fun stopRepeating() {
        repeatingRequest = null
        repeating = null
    }

    @Implementation
    protected fun abortCaptures() {
    }

    private fun answer(request: CaptureRequest, callback: CameraCaptureSession.CaptureCallback?, handler: Handler?) {
        requests.add(request)
        val afMode = request.get(CaptureRequest.CONTROL_AF_MODE)
        val result = TotalCaptureResultBuilder.newBuilder()
            .set(CaptureResult.CONTROL_AF_STATE, when {
                request.get(CaptureRequest.CONTROL_AF_TRIGGER) == CameraMetadata.CONTROL_AF_TRIGGER_START -> CameraMetadata.CONTROL_AF_STATE_FOCUSED_LOCKED
                afMode == CameraMetadata.CONTROL_AF_MODE_CONTINUOUS_PICTURE || afMode == CameraMetadata.CONTROL_AF_MODE_CONTINUOUS_VIDEO -> CameraMetadata.CONTROL_AF_STATE_PASSIVE_FOCUSED
                else -> CameraMetadata.CONTROL_AF_STATE_INACTIVE
            })
            .set(CaptureResult.CONTROL_AE_STATE, CameraMetadata.CONTROL_AE_STATE_CONVERGED)
            .set(CaptureResult.SENSOR_SENSITIVITY, request.get(CaptureRequest.SENSOR_SENSITIVITY) ?: 100)
            .set(CaptureResult.SENSOR_EXPOSURE_TIME, request.get(CaptureRequest.SENSOR_EXPOSURE_TIME) ?: 10_000_000L)
            .set(CaptureResult.LENS_FOCUS_DISTANCE, request.get(CaptureRequest.LENS_FOCUS_DISTANCE) ?: 0f)
            .set(CaptureResult.CONTROL_AWB_MODE, request.get(CaptureRequest.CONTROL_AWB_MODE) ?: CameraMetadata.CONTROL_AWB_MODE_AUTO)
        val detect = request.get(CaptureRequest.STATISTICS_FACE_DETECT_MODE)
        if (detect != null && detect != CameraMetadata.STATISTICS_FACE_DETECT_MODE_OFF) {
            result.set(CaptureResult.STATISTICS_FACES, SimulatedCamera.faces.toTypedArray())
        }
        val total = result.build()
        val run = Runnable { callback?.onCaptureCompleted(session, request, total) }
        if (handler == null) run.run() else handler.post(run)
    }

    companion object {
        /** Every request the session was given, in order. */
        @JvmField
        val requests: MutableList<CaptureRequest> = CopyOnWriteArrayList()
        /** The request the camera repeats for each frame. */
        @JvmField
        var repeatingRequest: CaptureRequest? = null
        internal var repeating: (() -> Unit)? = null

        @Resetter
        @JvmStatic
        fun reset() {
            requests.clear()
            repeatingRequest = null
            repeating = null
            SimulatedCamera.faces = emptyList()
        }
    }
}
