// Stand-in for the phone's camera sensor under Robolectric's camera2 shadows, which deliver no
// frames: the frames of one capture session. A repeating request posts a plain frame to each of its
// target Surfaces and reports a capture result every 33 ms until the session stops repeating or
// closes; a single capture does it once. A SurfaceTexture's Surface then calls its frame listener,
// an ImageReader's gets an image (ShadowSimulatedImage fills it). The results carry a frame number
// and focus and exposure settled, as a camera reports once it has converged, the requested ISO,
// exposure time, focus distance and white balance, and SimulatedCamera's faces while the request
// asks for face detection. `requests` lists the requests the camera was given.
package host.camera

import android.hardware.camera2.CameraCaptureSession
import android.hardware.camera2.CameraDevice
import android.hardware.camera2.CameraConstrainedHighSpeedCaptureSession
import android.hardware.camera2.CaptureRequest
import android.hardware.camera2.CaptureResult
import android.hardware.camera2.TotalCaptureResult
import android.hardware.camera2.params.OutputConfiguration
import android.os.Handler
import android.os.Looper
import android.view.Surface
import org.robolectric.shadows.TotalCaptureResultBuilder
import org.robolectric.util.ReflectionHelpers
import java.util.concurrent.CopyOnWriteArrayList

class SimulatedFrames(private val session: CameraCaptureSession) {
    @Volatile private var repeating: Runnable? = null
    private var frameNumber = 0L

    fun repeat(requests: List<CaptureRequest>, callback: CameraCaptureSession.CaptureCallback?, handler: Handler?): Int {
        Companion.requests.addAll(requests)
        repeatingRequest = requests.last()
        val target = handler ?: Handler(Looper.getMainLooper())
        val tick = object : Runnable {
            override fun run() {
                if (repeating !== this) return
                requests.forEach { deliver(it, callback) }
                target.postDelayed(this, 33)
            }
        }
        repeating = tick
        target.post(tick)
        // Always 1, where the platform returns a new sequence id for each call.
        return 1
    }

    fun capture(requests: List<CaptureRequest>, callback: CameraCaptureSession.CaptureCallback?, handler: Handler?): Int {
        Companion.requests.addAll(requests)
        (handler ?: Handler(Looper.getMainLooper())).post { requests.forEach { deliver(it, callback) } }
        return 1
    }

    fun stop() {
        repeating = null
    }

    companion object {
        /** Every request the camera was given, in order. */
        @JvmField
        val requests: MutableList<CaptureRequest> = CopyOnWriteArrayList()
        /** The request the camera repeats for each frame now. */
        @Volatile
        @JvmField
        var repeatingRequest: CaptureRequest? = null

        fun reset() {
            requests.clear()
            repeatingRequest = null
            SimulatedCamera.faces = emptyList()
        }
    }

    @Synchronized
    private fun deliver(request: CaptureRequest, callback: CameraCaptureSession.CaptureCallback?) {
        frameNumber++
        for (surface in request.targets) {
            try {
                surface.unlockCanvasAndPost(surface.lockCanvas(null))
            } catch (e: RuntimeException) {
                // the consumer has gone (surface released); the camera drops the frame
            }
        }
        val trigger = request.get(CaptureRequest.CONTROL_AF_TRIGGER)
        val afState = when {
            // Focus locks in the same result as the trigger, unlike a camera2 device, which
            // reports ACTIVE_SCAN first and may lock unfocused.
            trigger == CaptureRequest.CONTROL_AF_TRIGGER_START -> CaptureResult.CONTROL_AF_STATE_FOCUSED_LOCKED
            request.get(CaptureRequest.CONTROL_AF_MODE) == CaptureRequest.CONTROL_AF_MODE_OFF -> CaptureResult.CONTROL_AF_STATE_INACTIVE
            else -> CaptureResult.CONTROL_AF_STATE_PASSIVE_FOCUSED
        }
        val builder = TotalCaptureResultBuilder.newBuilder()
            .set(CaptureResult.CONTROL_AF_STATE, afState)
            .set(CaptureResult.CONTROL_AE_STATE, CaptureResult.CONTROL_AE_STATE_CONVERGED)
            .set(CaptureResult.SENSOR_SENSITIVITY, request.get(CaptureRequest.SENSOR_SENSITIVITY) ?: 100)
            .set(CaptureResult.SENSOR_EXPOSURE_TIME, request.get(CaptureRequest.SENSOR_EXPOSURE_TIME) ?: 10_000_000L)
            .set(CaptureResult.LENS_FOCUS_DISTANCE, request.get(CaptureRequest.LENS_FOCUS_DISTANCE) ?: 0f)
            .set(CaptureResult.CONTROL_AWB_MODE, request.get(CaptureRequest.CONTROL_AWB_MODE) ?: CaptureResult.CONTROL_AWB_MODE_AUTO)
        val detect = request.get(CaptureRequest.STATISTICS_FACE_DETECT_MODE)
        if (detect != null && detect != CaptureRequest.STATISTICS_FACE_DETECT_MODE_OFF) {
            builder.set(CaptureResult.STATISTICS_FACES, SimulatedCamera.faces.toTypedArray())
        }
        val result = builder.build()
        ReflectionHelpers.setField(CaptureResult::class.java, result, "mFrameNumber", frameNumber)
        // Only onCaptureCompleted is called here, while a real session calls onCaptureStarted
        // before it.
        callback?.onCaptureCompleted(session, request, result)
    }
}

/** A constrained high-speed session (slow motion) on the simulated camera, as its device opens it. */
class SimulatedHighSpeedSession(private val device: CameraDevice, private val stateCallback: CameraCaptureSession.StateCallback) :
    CameraConstrainedHighSpeedCaptureSession() {
    private val frames = SimulatedFrames(this)

    /**
     * Returns the request alone, unlike the platform, which returns a batch of several requests at
     * high frame rates.
     */
    override fun createHighSpeedRequestList(request: CaptureRequest): List<CaptureRequest> = listOf(request)
    override fun setRepeatingBurst(requests: List<CaptureRequest>, listener: CaptureCallback?, handler: Handler?) = frames.repeat(requests, listener, handler)
    override fun setRepeatingRequest(request: CaptureRequest, listener: CaptureCallback?, handler: Handler?) = frames.repeat(listOf(request), listener, handler)
    override fun captureBurst(requests: List<CaptureRequest>, listener: CaptureCallback?, handler: Handler?) = frames.capture(requests, listener, handler)
    override fun capture(request: CaptureRequest, listener: CaptureCallback?, handler: Handler?) = frames.capture(listOf(request), listener, handler)
    override fun stopRepeating() = frames.stop()
    override fun abortCaptures() = frames.stop()
    override fun close() {
        frames.stop()
        stateCallback.onClosed(this)
    }
    override fun getDevice(): CameraDevice = device
    override fun prepare(surface: Surface) {}
    override fun prepare(maxCount: Int, surface: Surface) {}
    override fun tearDown(surface: Surface) {}
    override fun finalizeOutputConfigurations(outputConfigs: List<OutputConfiguration>) {}
    override fun isReprocessable() = false
    override fun getInputSurface(): Surface? = null
}
