/*
 * Drives one Camera2 device for preview, still capture, exposure-bracketed HDR bursts and
 * constrained high-speed video, all on a single background HandlerThread. bindCameraId loads
 * characteristics and builds cameraFeature, and openCamera opens the device. onOpened then creates
 * a fresh CameraParameter and starts a preview session whose repeating request reports every
 * result to process(). process() advances two separate state fields, one for tap-to-focus and one
 * for taking a picture, and copies the latest ISO, exposure time, focus distance and AWB mode into
 * parameter. Manual setters edit mPreviewBuilder, reissue it as the repeating request and record
 * the value in parameter, from which setupBuilder rebuilds the request whenever a session starts
 * or a capture ends.
 */
package com.telnevia.android.camera.camera

import android.annotation.SuppressLint
import android.app.Activity
import android.content.Context
import android.graphics.Matrix
import android.graphics.Rect
import android.hardware.camera2.CameraAccessException
import android.hardware.camera2.CameraCaptureSession
import android.hardware.camera2.CameraCharacteristics
import android.hardware.camera2.CameraConstrainedHighSpeedCaptureSession
import android.hardware.camera2.CameraDevice
import android.hardware.camera2.CameraManager
import android.hardware.camera2.CameraMetadata
import android.hardware.camera2.CaptureRequest
import android.hardware.camera2.CaptureResult
import android.hardware.camera2.TotalCaptureResult
import android.hardware.camera2.params.MeteringRectangle
import android.media.MediaActionSound
import android.os.Build
import android.os.Handler
import android.os.HandlerThread
import android.os.SystemClock
import android.util.Log
import android.util.Range
import android.util.Size
import android.view.Surface
import com.telnevia.android.camera.CameraFragment
import com.telnevia.android.camera.R
import com.telnevia.android.camera.entity.FaceData
import com.telnevia.android.camera.utils.FileUtils
import com.snail.commons.AppHolder
import com.snail.commons.utils.Logger
import java.util.Comparator
import kotlin.math.log

/**
 * A camera controller using Camera2 API
 */
class CameraController(private val context: Context) {

    /**
     * Current flash choice as an ICameraController.FLASH_* value, or 4, which setAEMode maps to
     * red-eye auto flash; written by openFlash and read by setFlash and setAEMode.
     */
    private var flash_states: Int = 0
    /**
     * When true, captureStillPicture takes a three-frame exposure bracket instead of a single
     * still.
     */
    var hdrMode = false
    /**
     * Set by openFace; while false, process() skips face extraction even though setupBuilder still
     * asks the device for face statistics.
     */
    private var has_face_detect_mode = false
    /**
     * Null when the system returns no camera service; bindCameraId then returns false and
     * openCamera does nothing.
     */
    private val manager: CameraManager?
    private var supportedCameraIds: Array<String>? = null
    /**
     * Camera chosen by bindCameraId; openCamera returns early while it is null.
     */
    private var boundCameraId: String? = null
    private var mCameraDevice: CameraDevice? = null
    /**
     * Characteristics of the bound camera, read by viewableRect and isSupportHighSpeed;
     * viewableRect dereferences it with !!, so it needs a prior successful bindCameraId.
     */
    private var characteristics: CameraCharacteristics? = null
    private var has_focus_area: Boolean = false
    /**
     * Current session, either a regular one or a constrained high-speed one; most setters return
     * early while it is null.
     */
    private var mPreviewSession: CameraCaptureSession? = null
    /**
     * Builder of the repeating preview request; setters mutate it in place and rebuild, so every
     * value written here carries into all later builds until overwritten.
     */
    private var mPreviewBuilder: CaptureRequest.Builder? = null
    /**
     * Handler of the CameraBackground thread; device, session and capture callbacks all run on it,
     * and it becomes null after exit().
     */
    var backgroundHandler: Handler? = null
        private set
    private var mBackgroundThread: HandlerThread? = null
    private val mediaActionSound: MediaActionSound
    /**
     * Tap-to-focus state: FOCUS_START while waiting for the AF result, otherwise STATE_PREVIEW. It
     * is separate from mTakePictureState, so FOCUS_START sharing the value 5 with
     * STATE_RE_FOCUSING causes no clash.
     */
    private var mFocusState = STATE_PREVIEW
    /**
     * Take-picture state machine advanced frame by frame in process(); only STATE_PREVIEW lets
     * takePicture start a new capture.
     */
    private var mTakePictureState = STATE_PREVIEW
    /**
     * Last non-null AF state seen in a capture result.
     */
    private var last_afstatus = -1
    private var flash_value = "flash_off"
    /**
     * Elapsed realtime at which the latest takePicture began waiting for focus lock.
     */
    private var beginTakePictureTime: Long = 0
    /**
     * Face statistics mode chosen by setFaceDetectMode: FULL when supported, else SIMPLE, else
     * OFF.
     */
    internal var face_detect_mode = CameraMetadata.STATISTICS_FACE_DETECT_MODE_OFF
    private var displayRotation: Int? = 0
    /**
     * Built by bindCameraId through isAvailableStates; any read before a successful bind throws
     * UninitializedPropertyAccessException.
     */
    lateinit var cameraFeature: CameraFeature
    private var mCharacteristics: CameraCharacteristics? = null
    /**
     * Replaced with a new CameraParameter in onOpened; process() and setupBuilder read it, so both
     * depend on the device having opened.
     */
    lateinit var parameter: CameraParameter
    /**
     * Set by callers; autoFocus uses it to prefer continuous-video AF over continuous-picture AF.
     */
    var isRecording: Boolean = false
    /**
     * Target frame rate for the high-speed session; startPreview resets it to 30.
     */
    private var fps = 30
    /**
     * True while a constrained high-speed session is active; setRepeatingRequest then sends
     * bursts, and autoFocus reports completion without triggering AF.
     */
    private var is_video_high_speed = false
    /**
     * Highest frame number already reported; process() fires the per-frame callbacks only for
     * larger numbers, and updatePreview resets it to 0 for each new session.
     */
    private var curFrame :Long = 0
    /**
     * Called once per new frame with the result's focus distance, ISO and exposure time; each is
     * null when the result lacks that key.
     */
    var onCaptureParams:((focusDis:Float?, iso:Int?, expTime:Long?)->Unit)?=null
    /**
     * Output surfaces set by the caller before a session starts: preview goes into both session
     * kinds, the picture surface only into the regular session as a still-capture target, and the
     * recorder surface only into the high-speed session.
     */
    var previewSurface: Surface? = null
    var pictureSurface: Surface? = null
    var recorderSurface: Surface? = null
    /**
     * Bracket size and spread: with 3 images and 2.0 stops, takePictureBurstBracketing gets a step
     * of 2^(2.0/1) = 4, so the frames use base, base/4 and base*4 exposure times.
     */
    private val expo_bracketing_n_images = 3
    private val expo_bracketing_stops = 2.0

    private var captureBuilder: CaptureRequest.Builder? = null

    /**
     * The background thread starts here so that backgroundHandler exists before openCamera passes
     * it to the camera service; the three sounds are preloaded so play() does not wait on loading.
     */
    init {
        manager = context.getSystemService(Context.CAMERA_SERVICE) as CameraManager?
        mediaActionSound = MediaActionSound()
        mediaActionSound.load(MediaActionSound.SHUTTER_CLICK)
        mediaActionSound.load(MediaActionSound.START_VIDEO_RECORDING)
        mediaActionSound.load(MediaActionSound.STOP_VIDEO_RECORDING)
        startBackgroundThread()
    }

    /**
     * Device lifecycle callback, delivered on backgroundHandler.
     */
    private val mStateCallback = object : CameraDevice.StateCallback() {

        override fun onOpened(cameraDevice: CameraDevice) {
            mCameraDevice = cameraDevice
            // A new CameraParameter is created before startPreview because setupBuilder and
            // process() read it from the first frame on.
            parameter = CameraParameter()
            startPreview()
        }

        override fun onDisconnected(cameraDevice: CameraDevice) {
            // On disconnect or error the device is closed and the reference dropped, so later
            // calls see no device.
            cameraDevice.close()
            mCameraDevice = null
        }

        override fun onError(cameraDevice: CameraDevice, i: Int) {
            cameraDevice.close()
            mCameraDevice = null
        }

        // One-shot hook set by closeCamera; it fires when the device reports closed and is then
        // cleared, so a later close does not repeat it.
        var onCloseCallback: (() -> Unit)? = null
        override fun onClosed(camera: CameraDevice) {
            onCloseCallback?.invoke()
            onCloseCallback = null
            mCameraDevice = null
        }
    }

    /**
     * Attached to every repeating and single request on the preview session; each completed result
     * goes to process(), while partial results are ignored.
     */
    private val mCaptureCallback = object : CameraCaptureSession.CaptureCallback() {
        override fun onCaptureProgressed(
            session: CameraCaptureSession,
            request: CaptureRequest,
            partialResult: CaptureResult
        ) {
        }

        override fun onCaptureCompleted(
            session: CameraCaptureSession,
            request: CaptureRequest,
            result: TotalCaptureResult
        ) {
            process(result)
        }
    }

    /**
     * Runs on the background thread for every completed preview result. It first settles a pending
     * tap-to-focus, then advances the take-picture state machine, then copies ISO, exposure time,
     * focus distance and AWB mode into parameter with a has-flag for each, forwards faces when
     * enabled, and finally fires the per-frame callbacks.
     */
    private fun process(result: CaptureResult) {
        val afState = result.get(CaptureResult.CONTROL_AF_STATE)
        val focusDis = result.get(CaptureResult.LENS_FOCUS_DISTANCE)
        when (mFocusState) {
            FOCUS_START -> {
                // Tap-to-focus ends once AF locks, focused or not, or reports passive focus; any
                // other state, such as scanning, leaves FOCUS_START in place for the next frame.
                if (afState != null && (afState == CaptureResult.CONTROL_AF_STATE_FOCUSED_LOCKED || afState == CaptureResult.CONTROL_AF_STATE_PASSIVE_FOCUSED || afState == CaptureResult.CONTROL_AF_STATE_NOT_FOCUSED_LOCKED)
                ) {
                    // Cancelling the trigger before reporting puts AF back to an idle trigger
                    // state for the next tap.
                    cancelAutoFocus()
                    if (afState == CaptureResult.CONTROL_AF_STATE_FOCUSED_LOCKED || afState == CaptureResult.CONTROL_AF_STATE_PASSIVE_FOCUSED) {
                        if (autoFocusCallBack != null) autoFocusCallBack!!.focusComplete()
                    } else {
                        if (autoFocusCallBack != null) autoFocusCallBack!!.focusError()
                    }
                    mFocusState = STATE_PREVIEW
                }
            }
        }

        if (afState != null) {
            last_afstatus = afState
        }

        // STATE_PICTURE_TAKEN matches no branch, so it stays until unlockFocus or
        // closePreviewSession resets it to STATE_PREVIEW.
        when (mTakePictureState) {
            // Waiting for focus: with no AF state the still is taken at once; focused or passively
            // focused goes on to check AE; INACTIVE captures at once; any other AF state waits for
            // the next result.
            STATE_WAITING_LOCK -> if (afState == null) {
                mTakePictureState = STATE_PICTURE_TAKEN
                captureStillPicture()
            } else if (afState == CaptureResult.CONTROL_AF_STATE_PASSIVE_FOCUSED
                || afState == CaptureResult.CONTROL_AF_STATE_FOCUSED_LOCKED
            ) {
                val aeState = result.get(CaptureResult.CONTROL_AE_STATE)
                // AE converged, absent, or manual (autoExposure 0) needs no precapture; otherwise
                // runPrecaptureSequence fires the AE trigger and moves to WAITING_PRECAPTURE.
                if (aeState == null || aeState == CaptureResult.CONTROL_AE_STATE_CONVERGED) {
                    mTakePictureState = STATE_PICTURE_TAKEN
                    captureStillPicture()
                } else if (parameter.autoExposure == 0) {
                    mTakePictureState = STATE_PICTURE_TAKEN
                    captureStillPicture()
                } else {
                    runPrecaptureSequence()
                }
            } else if (afState == CaptureResult.CONTROL_AF_STATE_INACTIVE) {
                mTakePictureState = STATE_PICTURE_TAKEN
                captureStillPicture()
            }

            // Waits until AE reacts to the precapture trigger by entering PRECAPTURE, needing
            // flash or already being converged, then moves on to wait for it to leave PRECAPTURE.
            STATE_WAITING_PRECAPTURE -> {
                val aeState = result.get(CaptureResult.CONTROL_AE_STATE)
                if (aeState == null || aeState == CaptureResult.CONTROL_AE_STATE_PRECAPTURE || aeState == CaptureResult.CONTROL_AE_STATE_FLASH_REQUIRED || aeState == CaptureResult.CONTROL_AE_STATE_CONVERGED) {
                    mTakePictureState = STATE_WAITING_NON_PRECAPTURE
                }
            }

            // Any AE state other than PRECAPTURE, or none at all, means metering has finished and
            // the still can be taken.
            STATE_WAITING_NON_PRECAPTURE -> {
                val aeState = result.get(CaptureResult.CONTROL_AE_STATE)
                if (aeState == null || aeState != CaptureResult.CONTROL_AE_STATE_PRECAPTURE) {
                    mTakePictureState = STATE_PICTURE_TAKEN
                    captureStillPicture()
                }
            }

            // A refocus request returns to waiting for lock on the next frame.
            STATE_RE_FOCUSING -> mTakePictureState = STATE_WAITING_LOCK

            // A forced capture skips all AF and AE checks.
            STATE_FORCE_TAKE -> {
                mTakePictureState = STATE_PICTURE_TAKEN
                captureStillPicture()
            }

            else -> {
            }
        }
        // The last result's metering values are kept so setISO, setExposure, the HDR burst and
        // takeHighResolutionPicture can reuse what the auto algorithms chose; each has-flag tells
        // whether the matching value came from the latest result.
        var iso: Int? = null
        val iso_r = result.get(CaptureResult.SENSOR_SENSITIVITY)
        if (iso_r != null) {
            iso = iso_r
            parameter.capture_result_has_iso = true
            parameter.capture_result_iso = iso
        } else {
            parameter.capture_result_has_iso = false
        }
        var exposure_time: Long? = null

        val exposureTime = result.get(CaptureResult.SENSOR_EXPOSURE_TIME)
        if (exposureTime != null) {
            exposure_time = exposureTime
            parameter.capture_result_has_exposure_time = true
            parameter.capture_result_exposure_time = exposure_time
        } else {
            parameter.capture_result_has_exposure_time = false
        }

        if (result.get(CaptureResult.LENS_FOCUS_DISTANCE) != null) {
            parameter.capture_result_has_lensFocusDis = true
            parameter.capture_result_has_lensFocusDis
        } else {
            parameter.capture_result_has_lensFocusDis = false
        }

        val focus_distance_r = result.get(CaptureResult.LENS_FOCUS_DISTANCE)
        if (focus_distance_r != null) {
            parameter.capture_result_has_lensFocusDis = true
            parameter.capture_result_lensFocusDis = focus_distance_r
        } else {
            parameter.capture_result_has_lensFocusDis = false
        }

        val awb_mode_r = result.get(CaptureResult.CONTROL_AWB_MODE)
        if (awb_mode_r != null) {
            parameter.capture_result_has_awb = true
            parameter.capture_result_awb = awb_mode_r
        } else {
            parameter.capture_result_has_awb = false
        }

        // Faces are forwarded only after openFace(true).
        if (has_face_detect_mode) {
            getFaceDetect(result)
        }

        // Results whose frame number is not above curFrame are skipped, so the per-frame callbacks
        // fire at most once per frame number.
        val frameNumber = result.frameNumber
        if (frameNumber > curFrame) {
            cameraControllerCallback?.onCaptureFrame()
            onCaptureParams?.invoke(focusDis, iso, exposure_time)
            curFrame = frameNumber
        }
    }

    /**
     * Region that metering rectangles are mapped into: the preview request's crop region when one
     * is set, otherwise the active array moved to the origin, e.g. an active array of (8, 8, 4008,
     * 3008) becomes (0, 0, 4000, 3000).
     */
    private val viewableRect: Rect
        get() {
            // if crop region is set, we will use that as the viewable region
            var crop_rect: Rect? = mPreviewBuilder?.get(CaptureRequest.SCALER_CROP_REGION)
            if (crop_rect != null) {
                return crop_rect
            }

            // if crop region isn't set, assume default is the whole active area
            crop_rect = characteristics!!.get<Rect>(CameraCharacteristics.SENSOR_INFO_ACTIVE_ARRAY_SIZE)!!
            crop_rect.right = crop_rect.right - crop_rect.left
            crop_rect.left = 0
            crop_rect.bottom = crop_rect.bottom - crop_rect.top
            crop_rect.top = 0
            return crop_rect
        }

    /**
     * Maps the Surface.ROTATION_* constant to degrees; any other value, including null, yields 0.
     */
    private val displayRotationDegrees: Int
        get() {
            var degrees = 0
            when (getDisplayRotation()) {
                Surface.ROTATION_0 -> degrees = 0
                Surface.ROTATION_90 -> degrees = 90
                Surface.ROTATION_180 -> degrees = 180
                Surface.ROTATION_270 -> degrees = 270
            }
            return degrees
        }

    fun setDisplayRotation(displayRotation: Int?) {
        this.displayRotation = displayRotation
    }

    /**
     * Requires context to be an Activity, since the cast throws ClassCastException otherwise;
     * returns the default display's current Surface.ROTATION_* value.
     */
    fun getDisplayRotation(): Int? {
        val activity = context as Activity
        val display = activity.windowManager.defaultDisplay
        return display.rotation
    }

    /**
     * Refreshes the cached id list; if the query throws, the previously cached list, or null, is
     * returned.
     */
    fun getSupportedCameraIds():  Array<String>? {
        try {
            supportedCameraIds = manager?.cameraIdList
        }catch (e: Exception){
            e.printStackTrace()
        }
        return supportedCameraIds
    }

    /**
     * Selects a camera without opening it. Switching to a different id closes the current session
     * and device first, while the same id keeps them. It loads characteristics and rebuilds
     * cameraFeature, and returns false when there is no camera service or any step throws.
     */
    fun bindCameraId(cameraId: String): Boolean {
        try {
            if (manager == null) {
                return false
            }
            Logger.d(TAG, "bindCameraId")
            if (boundCameraId != null && boundCameraId != cameraId) {
                closePreviewSession()
                mCameraDevice?.close()
                mCameraDevice = null
            }
            boundCameraId = cameraId
            // Must come before isAvailableStates, which builds cameraFeature from these
            // characteristics.
            characteristics = manager.getCameraCharacteristics(cameraId)
            isAvailableStates(characteristics!!)
            return true
        } catch (e: Exception) {
            e.printStackTrace()
        }
        return false
    }

    private fun startBackgroundThread() {
        mBackgroundThread = HandlerThread("CameraBackground")
        mBackgroundThread!!.start()
        backgroundHandler = Handler(mBackgroundThread!!.looper)
    }

    /**
     * quitSafely lets messages already posted run, and join blocks until the thread ends, so no
     * callback runs on it after this returns; the handler is cleared only when join succeeds.
     */
    private fun stopBackgroundThread() {
        if (mBackgroundThread != null) {
            mBackgroundThread!!.quitSafely()
            try {
                mBackgroundThread!!.join()
                mBackgroundThread = null
                backgroundHandler = null
            } catch (e: Exception) {
                e.printStackTrace()
            }
        }
    }


    /**
     * Becomes true as soon as openCamera issues its request, before onOpened, and false in
     * closeCamera; updatePreview also sets it once a session is running. Most public setters
     * return early while it is false.
     */
    var isOpenedCamera = false
        private set

    /**
     * Needs a prior bindCameraId. The device arrives later in mStateCallback.onOpened on the
     * background thread; without the CAMERA permission Camera2 throws SecurityException, which the
     * catch below handles.
     */
    @SuppressLint("MissingPermission")
    fun openCamera() {
        if (boundCameraId == null) {
            return
        }
        try {
            Log.i(TAG, "openCamera")
            manager?.openCamera(boundCameraId!!, mStateCallback, backgroundHandler)
            isOpenedCamera = true
        } catch (e: Exception) {
            // The failure is reported through FileUtils and isOpenedCamera is left unchanged.
            FileUtils.eventToMobclickAgent(javaClass.name, "E", "openCamera", "openCamera failed " + e.message)
            e.printStackTrace()
        }
    }

    /**
     * Only arms the state machine; the capture itself happens in process() on a later preview
     * result, so a running repeating request is required. A call made while a capture is already
     * in progress is ignored.
     */
    fun takePicture() {
        if (!isOpenedCamera) {
            return
        }
        if (mTakePictureState == STATE_PREVIEW) {
            // only start a capture from the preview state
            mTakePictureState = STATE_WAITING_LOCK
            beginTakePictureTime = SystemClock.elapsedRealtime()
        }
    }


    /**
     * Posted so the session closes on the background thread, after any callbacks already queued
     * there.
     */
    fun stopPreview(){
        backgroundHandler?.let {
            it.post(object : Runnable {
                override fun run() {
                    closePreviewSession()
                }
            })
        }
    }

    /**
     * Does nothing unless fps is above 30 and the bound camera lists a high-speed range for
     * recordSize whose upper bound equals fps, e.g. 1280x720 at 120 needs a range ending at 120.
     * The session switch is posted to the background thread.
     */
    fun startHighSpeedRecord(recordSize: Size, fps: Int = 30) {
        if (!isOpenedCamera) return
        if (fps > 30 && isSupportHighSpeed(recordSize, fps)) {
            this.fps = fps
            backgroundHandler?.let {
                it.post(object : Runnable {
                    override fun run() {
                        startHighSpeedSession()
                    }
                })
            }
        }
    }

    /**
     * Returns to the regular preview session, which also resets fps to 30 and clears
     * is_video_high_speed.
     */
    fun stopRecord() {
        if (!isOpenedCamera) {
            return
        }
        backgroundHandler?.let {
            it.post(object : Runnable {
                override fun run() {
                    startPreview()
                }
            })
        }
    }


    /**
     * Writes auto-flash AE mode into the given builder only when cameraFeature reports a flash and
     * the camera is open.
     */
    private fun setAutoFlash(requestBuilder: CaptureRequest.Builder?) {
        if (!isOpenedCamera || requestBuilder == null) {
            return
        }
        if (cameraFeature.mFlashSupported) {
            requestBuilder.set(
                CaptureRequest.CONTROL_AE_MODE,
                CaptureRequest.CONTROL_AE_MODE_ON_AUTO_FLASH
            )
        }
    }

    /**
     * Closes the session and then the device; onCloseCallback runs from mStateCallback.onClosed
     * once the device has actually closed, or at once when no device is open. If something throws,
     * the error is logged and reported, and the callback may then never run.
     */
    fun closeCamera(onCloseCallback: (() -> Unit)? = null) {
        try {
            closePreviewSession()
            isOpenedCamera = false

            if (mCameraDevice != null) {
                // Stored before close() so that onClosed, which fires asynchronously, finds it.
                mStateCallback.onCloseCallback = onCloseCallback
                mCameraDevice!!.close()
                mCameraDevice = null
                Log.i(TAG, "close camera")
            } else {
                onCloseCallback?.invoke()
            }
        } catch (e: Exception) {
            Logger.w(TAG, "close camera failed")
            FileUtils.eventToMobclickAgent(javaClass.name, "E", "closeCamera", "closeCamera failed " + e.message)
        }
    }

    /**
     * Maps 0–100 linearly onto 1..maxzoom: 0 gives 1, 100 gives maxzoom, and 50 with a maxzoom of
     * 4 gives 0.5*1 + 0.5*4 = 2.5.
     */
    fun setZoomPercentage(value: Float) {
        if (!isOpenedCamera ||
            mPreviewSession == null ||
            mPreviewBuilder == null
        ) {
            return
        }
        Logger.e("787878578", "  percent= $value")
        var zoom = ((1 - value / 100.0) * 1.0f + value / 100.0 * cameraFeature.maxzoom)
        Logger.e("787878578", "  zoom= $zoom")
        setZoom(zoom.toFloat())
    }

    /**
     * Clamps to 1..maxzoom and crops a centred rectangle 1/zoom of the active array's width and
     * height. Example: 4000x3000 at zoom 2 gives cx 2000, cy 1500, nx 1000 and ny 750, so
     * Rect(1000, 750, 3000, 2250), and face_scale becomes 2000/4000 = 0.5.
     */
    fun setZoom(num: Float) {
        if (!isOpenedCamera || mPreviewSession == null || mPreviewBuilder == null) {
            return
        }

        if (cameraFeature.activeArraySize == null) {
            return
        }
        Log.d(TAG, "setZoomPercentage $num")
        val zoom_factor = Math.max(1.0f, num)
        val zoom: Float = Math.min(zoom_factor, cameraFeature.maxzoom)

        val full_size = cameraFeature.activeArraySize ?: return
        val cx = full_size.width() / 2
        val cy = full_size.height() / 2
        val nx = (full_size.width() / (2.0 * zoom)).toInt()
        val ny = (full_size.height() / (2.0 * zoom)).toInt()
        val scalerCropRegion = Rect(cx - nx, cy - ny, cx + nx, cy + ny)
        // face_scale and face_scale2 live in the companion object, so this ratio is shared by
        // every reader regardless of instance.
        face_scale =
                (scalerCropRegion.width().toFloat() / cameraFeature.activeArraySize!!.width())
        face_scale2 = face_scale

        mPreviewBuilder!!.set<Rect>(CaptureRequest.SCALER_CROP_REGION, scalerCropRegion)

        try {
            setRepeatingRequest(mPreviewBuilder!!.build())
        } catch (e: Exception) {
            e.printStackTrace()
        }

        // Stored so setZoomMode can reapply the same crop when setupBuilder rebuilds the request
        // after a session restart.
        parameter.zoom = zoom
        parameter.scaleCropRegion = scalerCropRegion
    }

    /**
     * Needs AE_MODE_OFF support and manual sensor control, else shows a toast and returns. A
     * positive num is clamped to isoRange, or becomes 0 when the range is unknown; 3200 with a
     * range of 100..1600 becomes 1600. Zero or less switches back to auto exposure.
     */
    fun setISO(num: Int) {
        if (!isOpenedCamera || mPreviewSession == null || mPreviewBuilder == null) {
            return
        }
        if (cameraFeature.aeModes == null || !cameraFeature.aeModes!!.contains(CaptureRequest.CONTROL_AE_MODE_OFF)) {
            FileUtils.showToast(
                context,
                context.getString(R.string.iso_supported)
            )
            return
        }

        if (!cameraFeature.sensor_sensitivity) {
            FileUtils.showToast(
                context,
                context.getString(R.string.iso_supported)
            )
            return
        }
        var new_iso = num
        if (new_iso > 0) {
            // clamp to the actual min/max possible
            new_iso = cameraFeature.isoRange?.clamp(new_iso) ?: 0
        }
        // Manual ISO also needs an exposure time: the last measured one, else the stored manual
        // one, else the shortest supported one, else 0.
        var valueAETime: Long = 0

        if (parameter.capture_result_has_exposure_time) {
            valueAETime = parameter.capture_result_exposure_time
        } else if (parameter.valueAETime > 0) {
            valueAETime = parameter.valueAETime
        } else if (cameraFeature.exposureTimeRange != null) {
            valueAETime = cameraFeature.exposureTimeRange!!.lower ?: 0
        }
        if (new_iso > 0) {
            mPreviewBuilder!!.set(CaptureRequest.CONTROL_AE_MODE, CaptureRequest.CONTROL_AE_MODE_OFF)
            mPreviewBuilder!!.set(CaptureRequest.SENSOR_SENSITIVITY, new_iso)
            mPreviewBuilder!!.set(CaptureRequest.SENSOR_EXPOSURE_TIME, valueAETime)
            Logger.e("setIso", "iso" + "  iso = $new_iso")
            Logger.e("setIso", "iso" + "  capture_result_exposure_time = $valueAETime")
            // Flash is forced off while exposure is manual.
            mPreviewBuilder!!.set(CaptureRequest.FLASH_MODE, CameraMetadata.FLASH_MODE_OFF)
            parameter.autoExposure = 0
        } else {
            mPreviewBuilder!!.set(CaptureRequest.CONTROL_AE_MODE, CaptureRequest.CONTROL_AE_MODE_ON)
            parameter.autoExposure = 1
        }

        try {
            setRepeatingRequest(mPreviewBuilder!!.build())
        } catch (e: Exception) {
            e.printStackTrace()
        }

        // valueAETime is cleared and the new ISO is stored; setExposure falls back to
        // parameter.iso when no measured ISO is present.
        parameter.valueAETime = 0
        parameter.iso = new_iso
    }

    /**
     * Applies num only when it is one of the device's awb_modes, otherwise nothing changes. Its
     * position in valueAWBList is saved as indexWb, which setAWBMode uses on rebuild.
     */
    fun setAWB(num: Int) {
        if (!isOpenedCamera || mPreviewSession == null || mPreviewBuilder == null) {
            return
        }

        if (cameraFeature.awb_modes == null) return
        val awb_modes = cameraFeature.awb_modes
        if (awb_modes!!.contains(num)) {
            mPreviewBuilder!!.set(CaptureRequest.CONTROL_AWB_MODE, num)
            try {
                setRepeatingRequest(mPreviewBuilder!!.build())
            } catch (e: Exception) {
                e.printStackTrace()
            }
            val awbIndex = cameraFeature.valueAWBList?.indexOf(num) ?: -1
            if (awbIndex >= 0) parameter.indexWb = awbIndex
        }
    }

    /**
     * num is capped at the longest supported exposure time; a result of 0, whether from num 0 or
     * from an unknown range, switches back to auto exposure. Otherwise AE goes off, using the ISO
     * from the last result, else the stored manual ISO, else the lowest supported ISO.
     */
    fun setExposure(num: Long) {
        if (!isOpenedCamera || mPreviewSession == null || mPreviewBuilder == null) {
            return
        }
        if (!cameraFeature.sensor_sensitivity) {
            return
        }
        if (cameraFeature.aeModes == null || !cameraFeature.aeModes!!.contains(CaptureRequest.CONTROL_AE_MODE_OFF)) {
            FileUtils.showToast(
                context,
                context.getString(R.string.iso_supported)
            )
            return
        }

        val new_exposure_time = Math.min(cameraFeature.exposureTimeRange?.upper ?: 0L, num)

        Log.d(TAG, "setExposure $new_exposure_time")
        if ( new_exposure_time == 0L ) {
            // auto mode
            mPreviewBuilder!!.set(CaptureRequest.CONTROL_AE_MODE, CaptureRequest.CONTROL_AE_MODE_ON)
            parameter.autoExposure = 1
        } else {
            var value_iso: Int = 0

            if (parameter.capture_result_has_iso) {
                value_iso = parameter.capture_result_iso
            } else if (parameter.iso > 0) {
                value_iso = parameter.iso
            } else if (cameraFeature.isoRange != null) {
                value_iso = cameraFeature.isoRange!!.lower ?: 0
            }

            mPreviewBuilder!!.set(CaptureRequest.CONTROL_AE_MODE, CaptureRequest.CONTROL_AE_MODE_OFF)
            mPreviewBuilder!!.set(CaptureRequest.SENSOR_SENSITIVITY, value_iso)
            mPreviewBuilder!!.set(CaptureRequest.SENSOR_EXPOSURE_TIME, new_exposure_time)
            parameter.autoExposure = 0

            // Both manual values are stored so setAEMode can reapply them after a session restart.
            parameter.valueAETime = new_exposure_time
            parameter.iso = value_iso

        }
        try {
            setRepeatingRequest(mPreviewBuilder!!.build())
        } catch (e: Exception) {
            e.printStackTrace()
        }

    }

    /**
     * Maps 0–100 through seekbarScaling onto 0..minimum_focus_distance, giving finer steps near 0:
     * 50 gives (25^0.5 − 1)/24 ≈ 0.167 of the maximum.
     */
    fun setLenFocusPercentage(value: Float) {
        if (!isOpenedCamera ||
            mPreviewSession == null ||
            mPreviewBuilder == null
        ) {
            return
        }
        if (!cameraFeature.lens_focus_distance) {
            return
        }
        val progress = seekbarScaling(value.toDouble() / 100.0)
        setLenFocus((progress * cameraFeature.minimum_focus_distance).toFloat())
    }

    /**
     * Clamps to 0..minimum_focus_distance, turns AF off and sets LENS_FOCUS_DISTANCE, which
     * Camera2 expresses in diopters. parameter.autoFocus = false makes setFocusMode keep AF off
     * and reuse this distance on rebuild.
     */
    fun setLenFocus(num: Float) {
        if (!isOpenedCamera || mPreviewSession == null || mPreviewBuilder == null) {
            return
        }

        if (!cameraFeature.lens_focus_distance) {
            return
        }
        val focus_distance_m = Math.max(0.0f, num)
        var new_focus_distance =
            Math.min(focus_distance_m, cameraFeature.minimum_focus_distance).toFloat()

        Log.d(TAG, "setLenFocus " + new_focus_distance)
        mPreviewBuilder!!.set(CaptureRequest.CONTROL_AF_MODE, CaptureRequest.CONTROL_AF_MODE_OFF)
        mPreviewBuilder!!.set(CaptureRequest.LENS_FOCUS_DISTANCE, new_focus_distance)
        try {
            setRepeatingRequest(mPreviewBuilder!!.build())
        } catch (e: Exception) {
            e.printStackTrace()
        }

        parameter.lensFocusDis = new_focus_distance
        parameter.autoFocus = false
    }

    /**
     * Clamps to evRange, or uses 0 when it is unknown. Manual exposure is switched back to auto
     * first, since Camera2 applies exposure compensation only while AE is on.
     */
    fun setExposureCompensation(num: Int) {
        if (!isOpenedCamera || mPreviewSession == null || mPreviewBuilder == null) {
            return
        }
        val new_ev = cameraFeature.evRange?.clamp(num) ?: 0

        if (parameter.autoExposure == 0) {
            mPreviewBuilder!!.set(CaptureRequest.CONTROL_AE_MODE, CaptureRequest.CONTROL_AE_MODE_ON)
            parameter.autoExposure = 1
        }
        mPreviewBuilder!!.set(
            CaptureRequest.CONTROL_AE_EXPOSURE_COMPENSATION,
            new_ev
        )
        try {
            setRepeatingRequest(mPreviewBuilder!!.build())
        } catch (e: Exception) {
            e.printStackTrace()
        } catch (e: IllegalAccessError) {
            e.printStackTrace()
        }

        parameter.ev = new_ev
    }

    /**
     * Stores type, writes the matching AE and flash modes into the preview request and reissues
     * it; any exception is swallowed and flashType is recorded anyway.
     */
    fun openFlash(type: Int) {
        if (!isOpenedCamera || mPreviewSession == null || mPreviewBuilder == null) {
            return
        }
        try {
            flash_states = type
            setFlash(mPreviewBuilder)
            setRepeatingRequest(mPreviewBuilder!!.build())
        } catch (e: Exception) {
        }

        parameter.flashType = flash_states
    }

    /**
     * FLASH_OFF, FLASH_AUTO and FLASH_ON are expressed through CONTROL_AE_MODE with FLASH_MODE
     * off; FLASH_TORCH keeps AE on and sets FLASH_MODE to TORCH. Any other value leaves the
     * builder unchanged.
     */
    private fun setFlash(builder: CaptureRequest.Builder?) {
        if (!isOpenedCamera || mPreviewSession == null || builder == null) {
            return
        }
        if (flash_states == ICameraController.FLASH_OFF) {
            builder.set(CaptureRequest.CONTROL_AE_MODE, CaptureRequest.CONTROL_AE_MODE_ON)
            builder.set(CaptureRequest.FLASH_MODE, CameraMetadata.FLASH_MODE_OFF)
        } else if (flash_states == ICameraController.FLASH_AUTO) {
            builder.set(CaptureRequest.CONTROL_AE_MODE, CameraMetadata.CONTROL_AE_MODE_ON_AUTO_FLASH)
            builder.set(CaptureRequest.FLASH_MODE, CameraMetadata.FLASH_MODE_OFF)
        } else if (flash_states == ICameraController.FLASH_ON) {
            builder.set(CaptureRequest.CONTROL_AE_MODE, CaptureRequest.CONTROL_AE_MODE_ON_ALWAYS_FLASH)
            builder.set(CaptureRequest.FLASH_MODE, CameraMetadata.FLASH_MODE_OFF)
        } else if (flash_states == ICameraController.FLASH_TORCH) {
            builder.set(CaptureRequest.FLASH_MODE, CameraMetadata.FLASH_MODE_TORCH)
            builder.set(CaptureRequest.CONTROL_AE_MODE, CaptureRequest.CONTROL_AE_MODE_ON)
        }
        AppHolder.getContext()
    }

    /**
     * Replaces any session with a regular one. Only previewSurface is a target of the repeating
     * request; pictureSurface joins the session so still requests can target it later. The AE
     * frame-rate range is fixed at 30..30.
     */
    private fun startPreview() {
        try {
            closePreviewSession()
            fps = 30
            is_video_high_speed = false
            mPreviewBuilder = mCameraDevice?.createCaptureRequest(CameraDevice.TEMPLATE_PREVIEW)
            val surfaces = ArrayList<Surface>()
            previewSurface?.let {
                mPreviewBuilder!!.addTarget(it)
                surfaces.add(it)
            }
            pictureSurface?.let {
                surfaces.add(it)
            }
            mPreviewBuilder?.set(CaptureRequest.CONTROL_AE_TARGET_FPS_RANGE, Range(30, 30))
            // Session setup is asynchronous, so setters that check mPreviewSession return early
            // until onConfigured stores it.
            mCameraDevice!!.createCaptureSession(surfaces, object : CameraCaptureSession.StateCallback() {
                override fun onConfigured(session: CameraCaptureSession) {
                    Log.d(TAG, "startPreview onConfigured")
                    mPreviewSession = session
                    updatePreview()
                }

                override fun onConfigureFailed(session: CameraCaptureSession) {
                    Logger.w(TAG, "Camera creates Capture Session failed")
                }
            }, backgroundHandler)
        } catch (e: Exception) {
            e.printStackTrace()
        }
    }

    /**
     * Builds a TEMPLATE_RECORD request targeting both the preview and recorder surfaces with a
     * fixed fps..fps range and opens a constrained high-speed session. Below API 23 no new session
     * is created after the old one has been closed.
     */
    private fun startHighSpeedSession() {
        try {
            closePreviewSession()
            var previewBuilder =
                    mCameraDevice?.createCaptureRequest(CameraDevice.TEMPLATE_RECORD)
            val surfaces = ArrayList<Surface>()
            previewSurface?.let {
                previewBuilder!!.addTarget(it)
                surfaces.add(it)
            }
            recorderSurface?.let {
                previewBuilder!!.addTarget(it)
                surfaces.add(it)
            }
            previewBuilder?.set(CaptureRequest.CONTROL_AE_TARGET_FPS_RANGE, Range(fps, fps))
            mPreviewBuilder = previewBuilder

            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                // Set before the session exists so the first setRepeatingRequest from
                // updatePreview already takes the high-speed burst path.
                is_video_high_speed = true
                mCameraDevice?.createConstrainedHighSpeedCaptureSession(
                    surfaces,
                    object : CameraCaptureSession.StateCallback() {
                    override fun onConfigured(session: CameraCaptureSession) {
                        Log.d(TAG, "startHighSpeedSession onConfigured")
                        mPreviewSession = session
                        updatePreview()
                        // The caller is told only after the repeating burst has been issued.
                        cameraControllerCallback?.onHighSpeedSessionCreated()
                    }

                    override fun onConfigureFailed(session: CameraCaptureSession) {
                        Logger.w(TAG, "startHighSpeedSession Session failed")
                    }
                }, backgroundHandler
                )
            }
        } catch (e: Exception) {
            e.printStackTrace()
        }
    }

    /**
     * Reapplies stored settings through setupBuilder, resets curFrame so the new session's first
     * result reaches the per-frame callbacks, and starts the repeating request.
     */
    private fun updatePreview() {
        if (mCameraDevice == null && mPreviewSession == null) {
            return
        }

        try {
            setupBuilder(mPreviewBuilder)
            curFrame = 0
            setRepeatingRequest(mPreviewBuilder!!.build())
            isOpenedCamera = true
        } catch (e: Exception) {
            e.printStackTrace()
        } catch (e: IllegalAccessError) {
            e.printStackTrace()
        }
    }

    /**
     * Resets the take-picture state so a pending capture cannot fire on a later session, then
     * stops the repeating request and aborts in-flight captures before closing. Errors while
     * stopping are logged, and the session is still closed and dropped.
     */
    private fun closePreviewSession() {
        mTakePictureState = STATE_PREVIEW
        mPreviewSession?.let {
            try {
                it.stopRepeating()
                it.abortCaptures()
            } catch (e: Exception) {
                e.printStackTrace()
            } catch (e: IllegalAccessError) {
                e.printStackTrace()
            }
            it.close()
            mPreviewSession = null
        }
    }

    /**
     * High-speed ranges need API 23. Returns true only when some range for cameraSize has an upper
     * bound equal to fps; lower bounds are not checked, so a range of 30..120 matches 120.
     */
    private fun isSupportHighSpeed(cameraSize: Size,fps:Int): Boolean{
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.M) return false
        val map = characteristics?.get(CameraCharacteristics.SCALER_STREAM_CONFIGURATION_MAP)
        val ranges = map?.getHighSpeedVideoFpsRangesFor(cameraSize)
        ranges?.apply {
            this.forEach {
                val range = it.upper
                if (range != null && range == fps) {
                    return true
                }
            }
        }
        return false
    }

    /**
     * A metering area in -1000..1000 coordinates with a MeteringRectangle weight; getAreas always
     * uses weight 1000.
     */
    class Area(internal val rect: Rect, internal val weight: Int)

    /**
     * Orders sizes by pixel count; the Long product avoids Int overflow, and signum turns the
     * difference into -1, 0 or 1, e.g. 1920x1080 against 1280x720 gives 1.
     */
    class CompareSizesByArea : Comparator<Size> {
        override fun compare(lhs: Size, rhs: Size): Int {
            return java.lang.Long.signum(lhs.width.toLong() * lhs.height - rhs.width.toLong() * rhs.height)
        }
    }

    companion object {

        private const val TAG = "CameraController"

        /**
         * Values held in mTakePictureState.
         */
        private const val STATE_PREVIEW = 0
        private const val STATE_WAITING_LOCK = 1 // waiting for the focus to be locked
        private const val STATE_WAITING_PRECAPTURE = 2 // waiting for the exposure to be precapture state
        private const val STATE_WAITING_NON_PRECAPTURE = 3 // waiting for the exposure state to be something other than precapture
        private const val STATE_PICTURE_TAKEN = 4 // picture has been taken
        private const val STATE_RE_FOCUSING = 5
        private const val STATE_FORCE_TAKE = 6
        private const val STATE_FLASH = 7
        private const val STATE_FLASH_PREPARE = 8
        private const val STATE_FLASH_NON_PREPARE = 9
        private const val STATE_FLASH_DONE = 10

        /**
         * Values held in mFocusState, a field separate from the take-picture states.
         */
        private const val FOCUS_START = 5
        private const val FOCUS_COMPLETE = 6

        /**
         * Written by setZoom as crop width over active-array width.
         */
        var face_scale = 1.0f // scaling to use for face rectangles
        var face_scale2 = 1.0f // scaling applied to the coordinates due to the cropping of the ROI


        /**
         * Maps a 0..1 slider fraction onto 0..1 along an exponential curve: 0 gives 0, 1 gives (25
         * − 1)/24 = 1, and 0.5 gives (5 − 1)/24 ≈ 0.167.
         */
        fun seekbarScaling(frac: Double): Double {
            return (Math.pow(25.0, frac) - 1.0) / 24.0
        }

        /**
         * Inverse of seekbarScaling, the base-25 log of 24·frac + 1, so 0.167 maps back to
         * log25(5) = 0.5.
         */
        fun inverseSeekbarScaling(frac: Double): Double {
            return log(24.0 * frac + 1.0, 25.0)
        }
    }


    /**
     * Rebuilds cameraFeature from the given characteristics each time bindCameraId binds a camera.
     */
    private fun isAvailableStates(characteristics: CameraCharacteristics) {
        cameraFeature = CameraFeature()
        mCharacteristics = characteristics
        cameraFeature.initCameraFeatures(characteristics)

    }

    /**
     * Does nothing without an open device and session. In high-speed mode the request is expanded
     * with createHighSpeedRequestList and repeated as a burst, as constrained high-speed sessions
     * require; otherwise it repeats as given. Either way results go to mCaptureCallback.
     */
    private fun setRepeatingRequest(request: CaptureRequest) {
        if (mCameraDevice == null || mPreviewSession == null) {
            return
        }

        try {
            if (is_video_high_speed && Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                val high_speed_session = mPreviewSession as CameraConstrainedHighSpeedCaptureSession?
                val highSpeedRequest = high_speed_session?.createHighSpeedRequestList(request)
                high_speed_session?.setRepeatingBurst(highSpeedRequest, mCaptureCallback, backgroundHandler)
            } else {
                mPreviewSession!!.setRepeatingRequest(request, mCaptureCallback, backgroundHandler)
            }
        } catch (e: Exception) {
            e.printStackTrace()
        }
    }

    /**
     * Adds the AE precapture trigger to the preview builder, moves to WAITING_PRECAPTURE and sends
     * one capture; process() then follows AE until it leaves PRECAPTURE.
     */
    private fun runPrecaptureSequence() {
        try {
            mPreviewBuilder!!.set(
                CaptureRequest.CONTROL_AE_PRECAPTURE_TRIGGER,
                CaptureRequest.CONTROL_AE_PRECAPTURE_TRIGGER_START
            )
            // The state is set before capture() so that the trigger frame's result is already read
            // as WAITING_PRECAPTURE.
            mTakePictureState = STATE_WAITING_PRECAPTURE
            mPreviewSession!!.capture(mPreviewBuilder!!.build(), mCaptureCallback, backgroundHandler)
            Logger.w(TAG, "captureStillPicture 5")
        } catch (e: Exception) {
            e.printStackTrace()
        }
    }

    /**
     * Called from process() once the state machine decides; hdrMode selects the bracketed burst,
     * otherwise a single still is taken with the last measured settings.
     */
    private fun captureStillPicture() {
        try {
            if (mCameraDevice == null) {
                return
            }
            val captureBuilder = mCameraDevice!!.createCaptureRequest(CameraDevice.TEMPLATE_STILL_CAPTURE)
            captureBuilder.set(
                CaptureRequest.CONTROL_CAPTURE_INTENT,
                CaptureRequest.CONTROL_CAPTURE_INTENT_STILL_CAPTURE
            )
            if (hdrMode) {
                captureBuilder.set(
                    CaptureRequest.CONTROL_MODE,
                    CaptureRequest.CONTROL_MODE_USE_SCENE_MODE
                )
                captureBuilder.set(
                    CaptureRequest.CONTROL_SCENE_MODE,
                    CaptureRequest.CONTROL_SCENE_MODE_HDR
                )

                takePictureBurstBracketing()
                return
            }

            takeHighResolutionPicture()

        } catch (e: Exception) {
            e.printStackTrace()
        }

    }

    /**
     * Takes three TEMPLATE_STILL_CAPTURE frames into pictureSurface with AE off: the base
     * exposure, then a darker one and a brighter one. The ISO is the last measured ISO, or 200
     * when none is present, clamped to isoRange, and the frame duration is fixed at 33333333 ns,
     * i.e. 30 fps.
     */
    private fun takePictureBurstBracketing() {
        if (mCameraDevice == null || mPreviewSession == null) {
            return
        }
        // takes a burst of photos, with different exposures (used for HDR photos)
        val mag_step = Math.pow(2.0, expo_bracketing_stops / (expo_bracketing_n_images / 2))
        // mag_step is 2^(stops / (n/2)) with integer n/2, so 2^(2.0/1) = 4.
        try {
            val request = mCameraDevice!!.createCaptureRequest(CameraDevice.TEMPLATE_STILL_CAPTURE)
            request.addTarget(pictureSurface!!)

            val requests = ArrayList<CaptureRequest>()

            request.set(
                CaptureRequest.CONTROL_AE_MODE,
                CameraMetadata.CONTROL_AE_MODE_OFF
            )

            // set desired sensitivity
            if (cameraFeature.isoRange == null) {
                Log.e(TAG, "takePictureBurstBracketing called but null iso_range")
            } else {
                var base_iso = 200
                if (parameter.capture_result_has_iso) {
                    base_iso = parameter.capture_result_iso
                }
                base_iso = cameraFeature.isoRange!!.clamp(base_iso)!!
                request.set(CaptureRequest.SENSOR_SENSITIVITY, base_iso)
            }
            request.set(CaptureRequest.SENSOR_FRAME_DURATION, 33333333L) // 30fps
            // The base frame reuses the last measured exposure time unchanged.
            val base_exposure_time = parameter.capture_result_exposure_time
            Logger.d(TAG, "add burst request for base image")
            Logger.d(TAG, "    base_exposure_time: $base_exposure_time")

            // base image
            request.set(CaptureRequest.SENSOR_EXPOSURE_TIME, base_exposure_time)

            // Each build() takes a snapshot of the builder, so changing SENSOR_EXPOSURE_TIME
            // afterwards only affects later frames.
            requests.add(request.build())

            // first do the darker images
            for (i in 0 until expo_bracketing_n_images / 2) {
                // With n = 3 this loop runs once (i = 0) and the inner range 0..-1 is empty, so
                // the scale stays 4 and the dark frame gets base/4, raised to the range's lower
                // bound if needed; a base of 20 ms gives 5 ms.
                if (cameraFeature.exposureTimeRange != null) {
                    var this_scale = mag_step
                    for (j in i..expo_bracketing_n_images / 2 - 1 - 1) {
                        this_scale *= mag_step
                    }
                    var this_exposure_time = base_exposure_time / this_scale.toLong()
                    this_exposure_time =
                            Math.max(this_exposure_time, cameraFeature.exposureTimeRange!!.lower!!)
                    Logger.d(TAG, "add burst request for ${i}th dark image:")
                    Logger.d(TAG, "    this_scale: $this_scale")
                    Logger.d(TAG, "    exposure_time: $this_exposure_time")
                    request.set(CaptureRequest.SENSOR_EXPOSURE_TIME, this_exposure_time)
                    requests.add(request.build())
                }
            }
            // now do the brighter images
            for (i in 0 until expo_bracketing_n_images / 2) {
                // Also runs once: i = 0 leaves the scale at 4, so the bright frame gets 4 × base,
                // capped at the range's upper bound; a base of 20 ms gives 80 ms.
                if (cameraFeature.exposureTimeRange != null) {
                    var this_scale = mag_step
                    for (j in 0 until i) {
                        this_scale *= mag_step
                    }
                    var this_exposure_time = this_scale.toLong() * base_exposure_time
                    this_exposure_time =
                            Math.min(this_exposure_time, cameraFeature.exposureTimeRange!!.upper!!)
                    Logger.d(TAG, "add burst request for ${i}th light image:")
                    Logger.d(TAG, "    this_scale: $this_scale")
                    Logger.d(TAG, "    exposure_time: $this_exposure_time")
                    request.set(CaptureRequest.SENSOR_EXPOSURE_TIME, this_exposure_time)
                    if (i == (expo_bracketing_n_images / 2 - 1)) {
                        Logger.d(TAG, "set RequestTag.CAPTURE for last burst request")
                    }
                    requests.add(request.build())
                }
            }
            Thread.sleep(200)
            // onCaptureCompleted fires for each frame of the burst, so unlockFocus runs once per
            // frame, three times in all.
            mPreviewSession!!.captureBurst(requests, object : CameraCaptureSession.CaptureCallback() {
                override fun onCaptureCompleted(
                    session: CameraCaptureSession,
                    request: CaptureRequest,
                    result: TotalCaptureResult
                ) {
                    unlockFocus()
                }
            }, backgroundHandler)
        } catch (e: Exception) {
            e.printStackTrace()
        }

    }

    /**
     * Single still into pictureSurface using the ISO, exposure time, AWB mode and focus distance
     * last copied from a preview result; on completion unlockFocus returns to preview and plays
     * the shutter sound.
     */
    private fun takeHighResolutionPicture() {
        if (mCameraDevice == null || mPreviewSession == null) {
            return
        }
        try {
            val request = mCameraDevice!!.createCaptureRequest(CameraDevice.TEMPLATE_STILL_CAPTURE)
            request.addTarget(pictureSurface!!)
            request.set(CaptureRequest.SENSOR_SENSITIVITY, parameter.capture_result_iso)
            request.set(
                CaptureRequest.SENSOR_EXPOSURE_TIME,
                parameter.capture_result_exposure_time
            )
            request.set(CaptureRequest.CONTROL_AWB_MODE, parameter.capture_result_awb)
            request.set(
                CaptureRequest.LENS_FOCUS_DISTANCE,
                parameter.capture_result_lensFocusDis
            )

            mPreviewSession!!.capture(request.build(), object : CameraCaptureSession.CaptureCallback() {
                override fun onCaptureCompleted(
                    session: CameraCaptureSession,
                    request: CaptureRequest,
                    result: TotalCaptureResult
                ) {
                    unlockFocus()
                }
            }, backgroundHandler)
        } catch (e: Exception) {
            e.printStackTrace()
        }

    }

    /**
     * Sets CONTROL_AE_LOCK on the repeating request; the flag stays on the builder, so it holds
     * through later setter calls until unlockAE.
     */
    fun lockAE() {
        if (mPreviewBuilder == null) {
            return
        }
        mPreviewBuilder!!.set<Boolean>(CaptureRequest.CONTROL_AE_LOCK, true)
        try {
            setRepeatingRequest(mPreviewBuilder!!.build())
        } catch (e: CameraAccessException) {
            e.printStackTrace()
        }

    }

    fun unlockAE() {
        if (mPreviewBuilder == null) {
            return
        }
        mPreviewBuilder!!.set(CaptureRequest.CONTROL_AE_LOCK, false)
        try {
            setRepeatingRequest(mPreviewBuilder!!.build())
        } catch (e: CameraAccessException) {
            e.printStackTrace()
        }

    }

    /**
     * Preview texture size used to scale between camera metering coordinates and view pixels; it
     * must be set before setFocus, because the tap mapping scales by these values.
     */
    private var textureW: Int = 0
    private var textureH: Int = 0
    fun setTextureWH(w: Int, h: Int) {
        this.textureW = w
        this.textureH = h
    }


    /**
     * Ends a capture: returns to STATE_PREVIEW, reapplies stored settings, sets the AF trigger to
     * IDLE, restarts the repeating request and then plays the shutter sound.
     */
    private fun unlockFocus() {
        try {
            mTakePictureState = STATE_PREVIEW
            setupBuilder(mPreviewBuilder)
            mPreviewBuilder!!.set(CaptureRequest.CONTROL_AF_TRIGGER, CaptureRequest.CONTROL_AF_TRIGGER_IDLE)
            setRepeatingRequest(mPreviewBuilder!!.build())
            mediaActionSound.play(MediaActionSound.SHUTTER_CLICK)
            Logger.i(TAG, "unlockFocus")
        } catch (e: Exception) {
            e.printStackTrace()
        }

    }

    private fun setSceneMode(request: CaptureRequest.Builder): Boolean {
        request.set(CaptureRequest.CONTROL_MODE, CaptureRequest.CONTROL_MODE_USE_SCENE_MODE)
        request.set(CaptureRequest.CONTROL_SCENE_MODE, CaptureRequest.CONTROL_SCENE_MODE_FACE_PRIORITY)
        return false
    }

    private var faceDetectCallBack: ICameraController.FaceDetectCallBack? = null

    /**
     * Forwards all faces in the result as one FaceData together with the active array size and
     * lens facing; an empty face array still produces a callback with no bounds and those two
     * fields at their defaults.
     */
    private fun getFaceDetect(result: CaptureResult) {
        val faces = result.get(CaptureResult.STATISTICS_FACES) ?: return
        val faceData = FaceData()
        for (f in faces) {
            faceData.bounds.add(f)
            faceData.largest = Size(cameraFeature.activeArraySize!!.width(),cameraFeature.activeArraySize!!.height())
            faceData.isFront = cameraFeature.isFrontFace
        }
        if (faceDetectCallBack != null) {
            faceDetectCallBack!!.onDrawFace(faceData)
        }
    }

    private var autoFocusCallBack: ICameraController.AutoFocusCallBack? = null

    fun setFaceDetectCallBack(faceDetectCallBack: ICameraController.FaceDetectCallBack) {
        this.faceDetectCallBack = faceDetectCallBack
    }

    fun setAutoFocusCallBack(autoFocusCallBack: ICameraController.AutoFocusCallBack) {
        this.autoFocusCallBack = autoFocusCallBack
    }


    /**
     * Tap-to-focus at view coordinates (x, y): marks FOCUS_START, cancels any running AF, maps the
     * point to a 100-unit square in -1000..1000 camera space, installs it as AF and AE regions
     * where supported, and triggers AF. Completion is reported from process(). Returns false only
     * when no preview is running.
     */
    fun setFocus(x: Int, y: Int): Boolean {
        if (!isOpenedCamera || mPreviewSession == null || mPreviewBuilder == null) {
            return false
        }

        mFocusState = FOCUS_START
        cancelAutoFocus()

        has_focus_area = false
        if (setFocusAndMeteringArea(getAreas(x.toFloat(), y.toFloat()))) {
            has_focus_area = true
        }
        tryAutoFocus()
        return true

    }


    fun openFace(flag: Boolean){
        has_face_detect_mode = flag
    }

    /**
     * position must be a valid index into valueISOList.
     */
    fun setControlISO(position: Int) {
        if (cameraFeature.valueISOList != null) {
            val isoList = cameraFeature.valueISOList
            val num = isoList!![position]
            setISO(num)
        }
    }

    fun setControlEXP(position: Int) {
        if (cameraFeature.valueExpList != null) {
            val expList = cameraFeature.valueExpList
            val num = expList!![position]
            setExposure(num)
        }
    }

    /**
     * position is an offset from evRange's lower bound, which must be known: with a range of
     * -12..12, position 12 gives 0.
     */
    fun setControlEV(position: Int) {
        val evMin = cameraFeature.evRange!!.lower
        val num = evMin!! + position
        setExposureCompensation(num)
    }

    /**
     * position must be a valid index into valueAWBList.
     */
    fun setControlAWB(position: Int) {
        if (cameraFeature.valueAWBList != null) {
            val awbList = cameraFeature.valueAWBList
            val num = awbList!![position]
            setAWB(num)
        }

    }

    fun setCameraControllerCallback(cameraControllerCallback: ICameraController.CameraControllerCallback){
        this.cameraControllerCallback = cameraControllerCallback
    }
    private var cameraControllerCallback: ICameraController.CameraControllerCallback? = null

    /**
     * Starts AF only when a preview is running and cameraFeature reports control_af_mode.
     */
    private fun tryAutoFocus() {
        // Mostly this is called when you tap preview view to focus.
        if (supportsAutoFocus()) {
            autoFocus(autoFocusCallBack)
        }
    }

    /**
     * Chooses a continuous AF mode (video first while recording, picture first otherwise, AUTO
     * when neither is listed), writes an IDLE trigger into the repeating request, then sends START
     * as a single capture so the trigger fires once. With no device, session or builder, cb gets
     * focusError.
     */
    private fun autoFocus(cb: ICameraController.AutoFocusCallBack?) {
        if (mCameraDevice != null && mPreviewSession != null && mPreviewBuilder != null) {
            // A preview request with no AF mode means the device has no AF, so focus counts as
            // complete.
            if (mPreviewBuilder!!.get(CaptureRequest.CONTROL_AF_MODE) == null) {
                // auto-focus not supported
                if (cb != null) cb.focusComplete()
                return
            }
            // High-speed sessions report focus as complete without triggering AF.
            if (is_video_high_speed) {
                if (cb != null) cb.focusComplete()
                return
            }

            // first set af trigger to idle
            val builder = mPreviewBuilder
            try {
                var focusMode = CameraMetadata.CONTROL_AF_MODE_AUTO
                if (isRecording) {
                    if (cameraFeature.AF_modes != null && cameraFeature.AF_modes!!.contains(
                            CameraMetadata.CONTROL_AF_MODE_CONTINUOUS_VIDEO
                        )
                    ) {
                        focusMode = CameraMetadata.CONTROL_AF_MODE_CONTINUOUS_VIDEO
                    } else if (cameraFeature.AF_modes != null && cameraFeature.AF_modes!!.contains(
                            CameraMetadata.CONTROL_AF_MODE_CONTINUOUS_PICTURE
                        )
                    ) {
                        focusMode = CameraMetadata.CONTROL_AF_MODE_CONTINUOUS_PICTURE
                    }
                } else {
                    if (cameraFeature.AF_modes != null && cameraFeature.AF_modes!!.contains(
                            CameraMetadata.CONTROL_AF_MODE_CONTINUOUS_PICTURE
                        )
                    ) {
                        focusMode = CameraMetadata.CONTROL_AF_MODE_CONTINUOUS_PICTURE
                    } else if (cameraFeature.AF_modes != null && cameraFeature.AF_modes!!.contains(
                            CameraMetadata.CONTROL_AF_MODE_CONTINUOUS_VIDEO
                        )
                    ) {
                        focusMode = CameraMetadata.CONTROL_AF_MODE_CONTINUOUS_VIDEO
                    }
                }
                parameter.autoFocus = true
                builder!!.set(CaptureRequest.CONTROL_AF_MODE, focusMode)
                builder.set(CaptureRequest.CONTROL_AF_TRIGGER, CaptureRequest.CONTROL_AF_TRIGGER_IDLE)
                setRepeatingRequest(builder.build())
                builder.set(CaptureRequest.CONTROL_AF_TRIGGER, CaptureRequest.CONTROL_AF_TRIGGER_START)
                capture(builder.build())
            } catch (e: CameraAccessException) {
                e.printStackTrace()
                // On failure mFocusState returns to STATE_PREVIEW so process() stops waiting for
                // an AF result.
                mFocusState = STATE_PREVIEW
            }

            // The builder goes back to IDLE so later rebuilds of the repeating request do not
            // restart the AF scan.
            builder!!.set(CaptureRequest.CONTROL_AF_TRIGGER, CaptureRequest.CONTROL_AF_TRIGGER_IDLE) // cancel
            return
        }

        cb?.let {
            it.focusError()
        }
    }

    /**
     * True only with a running preview and control_af_mode reported by cameraFeature.
     */
    private fun supportsAutoFocus(): Boolean {
        if (!isOpenedCamera || mPreviewSession == null || mPreviewBuilder == null) {
            return false
        }
        return if (!cameraFeature.control_af_mode) {
            false
        } else true
    }

    /**
     * Applies af_regions only when the device supports at least one AF region; a null array leaves
     * the builder unchanged.
     */
    private fun setAFRegions(builder: CaptureRequest.Builder?) {
        if (af_regions == null) {
            return
        }

        if (cameraFeature.maxRegionsAF > 0) {
            if (builder != null) {
                builder.set(CaptureRequest.CONTROL_AF_REGIONS, af_regions)
            }
        }
    }


    private fun setAERegions(builder: CaptureRequest.Builder?) {
        if (ae_regions == null) {
            return
        }

        if (cameraFeature.maxRegionsAE > 0) {
            if (builder != null) {
                builder.set(CaptureRequest.CONTROL_AE_REGIONS, ae_regions)
            }
        }
    }

    /**
     * Maps a rect in -1000..1000 onto crop_rect, then clamps each edge inside it. Example: (-50,
     * -50, 50, 50) in a 4000x3000 crop at the origin gives fractions 0.475 and 0.525, so left =
     * 0.475*3999 → 1899, right → 2099, top = 0.475*2999 → 1424 and bottom → 1574.
     */
    private fun convertRectToCamera2(crop_rect: Rect, rect: Rect): Rect {
        // the area rect uses (-1000, -1000) to (1000, 1000) for the crop region
        // Camera2 api uses (0, 0) for the top-left of the crop region
        val left_f = (rect.left + 1000) / 2000.0
        val top_f = (rect.top + 1000) / 2000.0
        val right_f = (rect.right + 1000) / 2000.0
        val bottom_f = (rect.bottom + 1000) / 2000.0
        var left = (crop_rect.left + left_f * (crop_rect.width() - 1)).toInt()
        var right = (crop_rect.left + right_f * (crop_rect.width() - 1)).toInt()
        var top = (crop_rect.top + top_f * (crop_rect.height() - 1)).toInt()
        var bottom = (crop_rect.top + bottom_f * (crop_rect.height() - 1)).toInt()
        left = Math.max(left, crop_rect.left)
        right = Math.max(right, crop_rect.left)
        top = Math.max(top, crop_rect.top)
        bottom = Math.max(bottom, crop_rect.top)
        left = Math.min(left, crop_rect.right)
        right = Math.min(right, crop_rect.right)
        top = Math.min(top, crop_rect.bottom)
        bottom = Math.min(bottom, crop_rect.bottom)
        return Rect(left, top, right, bottom)
    }


    private fun convertAreaToMeteringRectangle(sensor_rect: Rect, area: Area): MeteringRectangle {
        val camera2_rect = convertRectToCamera2(sensor_rect, area.rect)
        return MeteringRectangle(camera2_rect, area.weight)
    }


    private var af_regions: Array<MeteringRectangle?>? = null
    private var ae_regions: Array<MeteringRectangle?>? = null

    /**
     * Converts the areas against viewableRect and stores them for AF and AE separately, each only
     * when the device supports such regions and null otherwise. Returns true when AF regions were
     * set, which setFocus records in has_focus_area.
     */
    private fun setFocusAndMeteringArea(areas: List<Area>): Boolean {
        val sensor_rect = viewableRect
        var has_focus = false
        if (cameraFeature.maxRegionsAF > 0) {
            has_focus = true
            var i = 0
            af_regions = arrayOfNulls(areas.size)
            for (area in areas) {
                af_regions!![i++] = convertAreaToMeteringRectangle(sensor_rect, area)
            }
            setAFRegions(mPreviewBuilder)
        } else {
            af_regions = null
        }
        if (cameraFeature.maxRegionsAE > 0) {
            var i = 0
            ae_regions = arrayOfNulls(areas.size)
            for (area in areas) {
                ae_regions!![i++] = convertAreaToMeteringRectangle(sensor_rect, area)
            }
            setAERegions(mPreviewBuilder)
        } else {
            ae_regions = null
        }
        return has_focus
    }

    /**
     * camera_to_preview_matrix maps camera metering coordinates to view pixels;
     * preview_to_camera_matrix is its inverse and is recomputed on each tap.
     */
    private val camera_to_preview_matrix = Matrix()
    private val preview_to_camera_matrix = Matrix()

    /**
     * Builds the mapping: mirror for a front camera, rotate by (sensor orientation − display
     * rotation + 360) % 360, scale 2000 units to the texture size, then move the origin to the
     * texture centre. Example: sensor 90, display 0 and a 1080x1920 texture give a 90° rotation,
     * scales of 0.54 and 0.96, then a shift of (540, 960).
     */
    private fun calculateCameraToPreviewMatrix() {
        camera_to_preview_matrix.reset()
        if (cameraFeature.isFrontFace) camera_to_preview_matrix.setScale(
            1f,
            -1.0f
        ) // mirror
        if (cameraFeature.isFrontFace) camera_to_preview_matrix.setScale(1f, -1f) // mirror
        val displayOrientationD = displayRotationDegrees

        // The +360 keeps the remainder non-negative: sensor 0 with display 270 gives (0 − 270 +
        // 360) % 360 = 90.
        val result = (cameraFeature.mSensorOrientation - displayOrientationD + 360) % 360

        Logger.d(TAG, "orientation of display relative to natural orientaton: $displayOrientationD")
        Logger.d(TAG, "orientation of display relative to camera orientaton: $result")
        camera_to_preview_matrix.postRotate(result.toFloat())
        // Camera driver coordinates range from (-1000, -1000) to (1000, 1000).
        // UI coordinates range from (0, 0) to (width, height).
        camera_to_preview_matrix.postScale(textureW / 2000f, textureH / 2000f)
        camera_to_preview_matrix.postTranslate(textureW / 2f, textureH / 2f)
    }


    private fun calculatePreviewToCameraMatrix() {
        calculateCameraToPreviewMatrix()
        camera_to_preview_matrix.invert(preview_to_camera_matrix)
    }

    /**
     * Maps the tap into camera space and surrounds it with a 100-unit square, shifted inward at
     * the ±1000 edges: x 980 first gives 930..1030 and is then moved to 900..1000. A single area
     * of weight 1000 is returned.
     */
    private fun getAreas(x: Float, y: Float): ArrayList<Area> {
        val pts = floatArrayOf(x, y)
        calculatePreviewToCameraMatrix()
        preview_to_camera_matrix.mapPoints(pts)
        val x_f = pts[0]
        val y_f = pts[1]

        val afRect = Rect()
        afRect.left = x_f.toInt() - 50
        afRect.right = x_f.toInt() + 50
        afRect.top = y_f.toInt() - 50
        afRect.bottom = y_f.toInt() + 50
        if (afRect.left < -1000) {
            afRect.left = -1000
            afRect.right = afRect.left + 100
        } else if (afRect.right > 1000) {
            afRect.right = 1000
            afRect.left = afRect.right - 100
        }
        if (afRect.top < -1000) {
            afRect.top = -1000
            afRect.bottom = afRect.top + 100
        } else if (afRect.bottom > 1000) {
            afRect.bottom = 1000
            afRect.top = afRect.bottom - 100
        }

        val list = ArrayList<Area>()
        list.add(Area(afRect, 1000))
        return list
    }

    /**
     * Sends CONTROL_AF_TRIGGER_CANCEL on the repeating request; the trigger stays on the builder
     * until autoFocus or unlockFocus sets IDLE.
     */
    private fun cancelAutoFocus() {
        if (mPreviewBuilder == null) {
            return
        }
        mPreviewBuilder!!.set(CaptureRequest.CONTROL_AF_TRIGGER, CaptureRequest.CONTROL_AF_TRIGGER_CANCEL)
        try {
            setRepeatingRequest(mPreviewBuilder!!.build())
        } catch (e: Exception) {
            e.printStackTrace()
        }

    }

    /**
     * Stops the background thread; backgroundHandler is then null, so posted operations such as
     * stopPreview do nothing.
     */
    fun exit() {
        stopBackgroundThread()
    }

    // a single (non-repeating) request on the current session
    @Throws(CameraAccessException::class)
    private fun capture(request: CaptureRequest) {
        // Skips without a device and session; results go to mCaptureCallback like repeating ones,
        // so process() sees them.
        if (mCameraDevice != null && mPreviewSession != null) {
            mPreviewSession!!.capture(request, mCaptureCallback, backgroundHandler)
        }
    }


    /**
     * Requests the richest face-statistics mode the camera supports and also sets the
     * face-priority scene mode; setupBuilder calls this for every rebuilt request.
     */
    private fun setFaceDetectMode(builder: CaptureRequest.Builder) {
        face_detect_mode = CaptureRequest.STATISTICS_FACE_DETECT_MODE_OFF
        if (cameraFeature.supports_face_detect_mode_full) {
            face_detect_mode = CaptureRequest.STATISTICS_FACE_DETECT_MODE_FULL
        } else if (cameraFeature.supports_face_detect_mode_simple) {
            face_detect_mode = CaptureRequest.STATISTICS_FACE_DETECT_MODE_SIMPLE
        }
        builder.set(CaptureRequest.CONTROL_SCENE_MODE, CameraMetadata.CONTROL_SCENE_MODE_FACE_PRIORITY)
        builder.set(
            CaptureRequest.STATISTICS_FACE_DETECT_MODE,
            face_detect_mode
        )
    }

    /**
     * Rewrites the builder from stored state before a session's repeating request starts and after
     * each capture. The detailed path (focus, zoom, AWB, AE) runs when
     * cameraFeature.isHardwareLevelSupported accepts hardwareLevel against the EXTERNAL level;
     * otherwise only CONTROL_MODE_AUTO is set. The face detection mode is set in both cases.
     */
    private fun setupBuilder(builder: CaptureRequest.Builder?) {

        if (builder == null) {
            return
        }

        if (cameraFeature.isHardwareLevelSupported(
                cameraFeature.hardwareLevel,
                CameraMetadata.INFO_SUPPORTED_HARDWARE_LEVEL_EXTERNAL
            )
        ) {
            setFocusMode(builder)
            setZoomMode(builder)
            setAWBMode(builder)
            setAEMode(builder)
        } else {
            builder.set(CaptureRequest.CONTROL_MODE, CaptureRequest.CONTROL_MODE_AUTO)
        }
        setFaceDetectMode(builder)


    }

    /**
     * Reapplies the crop saved by setZoom; with none saved, the builder's crop is left as it is.
     */
    private fun setZoomMode(builder: CaptureRequest.Builder) {
        if (parameter.scaleCropRegion != null) {
            Logger.d(TAG, "setZoomMode  " + parameter.scaleCropRegion)
            builder.set(CaptureRequest.SCALER_CROP_REGION, parameter.scaleCropRegion)
        }
    }

    /**
     * parameter.indexWb indexes valueAWBList, so the index must stay within that list.
     */
    private fun setAWBMode(builder: CaptureRequest.Builder) {
        if (cameraFeature.valueAWBList != null) {
            val awbList = cameraFeature.valueAWBList
            builder.set(
                CaptureRequest.CONTROL_AWB_MODE,
                awbList!![parameter.indexWb]
            )
        }
    }

    /**
     * Auto focus uses continuous-picture AF, or AUTO when CameraFragment.currentCameraMode is 4;
     * manual focus turns AF off and restores the saved lens distance.
     */
    private fun setFocusMode(builder: CaptureRequest.Builder) {
        var choice: Int
        if ( parameter.autoFocus ) {
            choice = CaptureRequest.CONTROL_AF_MODE_CONTINUOUS_PICTURE
            if ( CameraFragment.currentCameraMode == 4) {
                choice = CaptureRequest.CONTROL_AF_MODE_AUTO
            }
        } else {
            choice = CaptureRequest.CONTROL_AF_MODE_OFF
        }

        builder.set(CaptureRequest.CONTROL_AF_MODE, choice)
        if ( choice == CaptureRequest.CONTROL_AF_MODE_OFF ){
            builder.set(CaptureRequest.LENS_FOCUS_DISTANCE, parameter.lensFocusDis)
        }
    }

    /**
     * Manual exposure (autoExposure 0) restores the saved ISO, exposure time and, if positive,
     * frame duration when the sensor allows manual control, and otherwise falls back to AE on.
     * Otherwise flash_states picks the AE and flash modes as setFlash does, with 4 selecting auto
     * flash with red-eye reduction.
     */
    private fun setAEMode(builder: CaptureRequest.Builder) {
        Logger.d(TAG, "setAEMode")

        if ( parameter.autoExposure == 0 ) {
            if ( cameraFeature.sensor_sensitivity ) {
                builder.set( CaptureRequest.CONTROL_AE_MODE, CaptureRequest.CONTROL_AE_MODE_OFF )
                builder.set( CaptureRequest.SENSOR_SENSITIVITY, parameter.iso )
                builder.set( CaptureRequest.SENSOR_EXPOSURE_TIME, parameter.valueAETime )
                if ( parameter.sensor_frame_duration > 0 ) {
                    builder.set( CaptureRequest.SENSOR_FRAME_DURATION, parameter.sensor_frame_duration )
                }
            } else {
                builder.set( CaptureRequest.CONTROL_AE_MODE, CaptureRequest.CONTROL_AE_MODE_ON )
            }
            flash_value = "flash_off"
        } else if ( flash_states == ICameraController.FLASH_OFF ) {
            builder.set(CaptureRequest.CONTROL_AE_MODE, CaptureRequest.CONTROL_AE_MODE_ON)
            builder.set(CaptureRequest.FLASH_MODE, CameraMetadata.FLASH_MODE_OFF)
        } else if ( flash_states == ICameraController.FLASH_AUTO) {
            builder.set( CaptureRequest.CONTROL_AE_MODE, CaptureRequest.CONTROL_AE_MODE_ON_AUTO_FLASH )
            builder.set(CaptureRequest.FLASH_MODE, CameraMetadata.FLASH_MODE_OFF)
            Logger.e("stillpic", "flash_auto")
        } else if ( flash_states == ICameraController.FLASH_ON ) {
            builder.set( CaptureRequest.CONTROL_AE_MODE, CaptureRequest.CONTROL_AE_MODE_ON_ALWAYS_FLASH )
            builder.set(CaptureRequest.FLASH_MODE, CameraMetadata.FLASH_MODE_OFF)
        } else if ( flash_states == ICameraController.FLASH_TORCH ) {
            builder.set(CaptureRequest.FLASH_MODE, CameraMetadata.FLASH_MODE_TORCH)
            builder.set( CaptureRequest.CONTROL_AE_MODE, CaptureRequest.CONTROL_AE_MODE_ON )
        }
        else if ( flash_states == 4 ) {
            builder.set(CaptureRequest.CONTROL_AE_MODE, CaptureRequest.CONTROL_AE_MODE_ON_AUTO_FLASH_REDEYE)
            builder.set(CaptureRequest.FLASH_MODE, CameraMetadata.FLASH_MODE_OFF)
        }
    }
}
