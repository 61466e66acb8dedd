package com.telnevia.android.camera

import android.graphics.Rect
import android.hardware.SensorEventListener
import android.os.Handler
import android.os.Message
import android.util.Size
import android.view.View
import android.widget.ImageView
import androidx.constraintlayout.widget.Group
import androidx.fragment.app.Fragment
import com.telnevia.android.camera.camera.CameraController
import com.telnevia.android.camera.camera.ICameraController
import com.telnevia.android.camera.camera.VideoSize
import com.telnevia.android.camera.entity.ZoomHandler
import com.telnevia.android.camera.gl.MyTextureView
import com.telnevia.android.camera.util.Utils
import com.telnevia.android.camera.util.ViewUtils
import com.telnevia.android.camera.widget.AutoPanoStitcher
import com.telnevia.android.camera.widget.FaceCanvasView
import com.telnevia.android.camera.widget.FaceObjectCavas
import com.telnevia.android.camera.widget.IPanoStitcher
import com.telnevia.android.camera.widget.OnPanoListener
import com.telnevia.android.camera.widget.PanoPreview
import com.telnevia.android.camera.widget.PanoStitcher
import com.telnevia.android.camera.widget.PanoUltraWideAngle
import com.telnevia.android.camera.widget.ProcessFaceThread
import com.telnevia.basic.ui.dialog.normal.LoadDialog
import com.telnevia.basic.util.getMMKV
import com.telnevia.objtrack.MObjectTrackingViewNew
import com.telnevia.objtrack.MTrackerThreadNew
import com.telnevia.objtrack.ObjectTrackThreadCallback
import com.telnevia.router.gimbal.IGimbalService
import com.snail.commons.utils.Logger
import kotlin.jvm.JvmField

class CameraFragment : Fragment(), SensorEventListener, ZoomHandler.OnZoomChangeListener,
    FaceObjectCavas.FaceObjectCallback {

    private var mPictureSize: Size? = null

    private var mVideoSize: VideoSize? = null

    private var mPanoResolutionSize: Size? = null

    var myHandler: Handler? = null

    private var mIsRecording = false

    private var isLongPressVideo = false
    private var gimbalService: IGimbalService? = null
    private var gimbalProtocolType = 0

    private var cameraController: CameraController? = null

    private var cameraId = 0

    private var isClose = false
    var isDown = false


    private var mTrackingView: MObjectTrackingViewNew? = null


    private var panoPreview: PanoPreview? = null

    internal var panoStitcher: IPanoStitcher? = null


    var using_face_detection = false

    private var processFaceThread: ProcessFaceThread? = null
    private var larstDegree = 0
    private var larstViewDirection = 0
    private var faceCanvasView: FaceCanvasView? = null
    private var isTou = false


    private var isObjectOpen = false
    private var isFaceOpen = false
    private var isTracking = false
    internal var isTrackOK = false


    var isFaceOrObjectTrackingOn = false

    private var prepareDialog: LoadDialog? = null

    private var trackerThreadNew: MTrackerThreadNew? = null

    /**
     * 回调跟踪矩形坐标
     */
    private val objectTrackThreadCallback: ObjectTrackThreadCallback =
        ObjectTrackThreadCallback { x1, x2, y1, y2, rotation ->
        }

    /**
     * A video event from the gimbal first switches the shutter button to its video look, then
     * toggles recording as a tap would.
     */
    private fun onGimbalVideoEvent() {
        isLongPressVideo = true
        val ivTakePicture = requireView().findViewById<ImageView>(R.id.ivTakePicture)
        ivTakePicture.setBackgroundResource(R.drawable.camera_video_selector)
        startOrStopVideo()
    }

    fun startOrStopVideo() {
        // Calls within 900 ms of the previous accepted click are dropped, so one press cannot both
        // start and stop a recording.
        if (!ViewUtils.clickableDelay(900)) {
            return
        }
        // Stopping brings back every control hidden during recording. Starting hides only the
        // group, which is assumed to contain the other controls.
        if (mIsRecording) {
            requireView().findViewById<ImageView>(R.id.ivTakePicture).isSelected = false
            requireView().findViewById<Group>(R.id.group).visibility = View.VISIBLE
            requireView().findViewById<ImageView>(R.id.ivSwitchVideoMode).visibility = View.VISIBLE
            requireView().findViewById<ImageView>(R.id.ivCameraMode).visibility = View.VISIBLE
            requireView().findViewById<ImageView>(R.id.ivSwitchCamera).visibility = View.VISIBLE
            requireView().findViewById<ImageView>(R.id.ivCameraSettings).visibility = View.VISIBLE
            stopRecording()
        } else {
            requireView().findViewById<ImageView>(R.id.ivTakePicture).isSelected = true
            requireView().findViewById<Group>(R.id.group).visibility = View.INVISIBLE
            startRecording()
        }
    }

    private fun setCameraAlpha(view: View) {
        // The view is dimmed for 100 ms as click feedback. With no handler it stays at half alpha.
        view.alpha = 0.5f
        if (myHandler != null) {
            myHandler!!.postDelayed({ view.alpha = 1f }, 100)
        }
    }

    private fun newPanoInstance() {
        // Create the stitcher that fits the current panorama mode
        if (panoStitcher == null) {
            if (currentCameraMode == 3) {
                // Modes 3 and 4 both use AutoPanoStitcher and differ only in sweep: 180 for mode
                // 3, 360 for mode 4. Mode 2 uses the ultra-wide stitcher and mode 1 the
                // three-argument PanoStitcher.
                panoStitcher = AutoPanoStitcher(context!!, 180)
            } else if (currentCameraMode == 4) {
                panoStitcher = AutoPanoStitcher(context!!, 360)
            } else if (currentCameraMode == 2) {
                panoStitcher = PanoUltraWideAngle(context!!)
            } else if (currentCameraMode == 1) {
                panoStitcher = PanoStitcher(context, 3)
            }
        }
        // The listeners are attached again on every call, even when the stitcher was reused. With
        // no stitcher for the current mode (such as the default 5), nothing is attached.
        if (panoStitcher != null) {
            panoStitcher!!.setPanoPreviewListener(panoPreview)
            panoStitcher!!.setPanoStiticherListener(object : OnPanoListener {
                override fun onStart() {
                    if (prepareDialog != null) {
                        prepareDialog?.dismiss()
                    }
                    // Preview starts from the last recorded degree, so larstDegree must be current
                    // before the stitcher reports onStart.
                    requireView().findViewById<MyTextureView>(R.id.recorderView)
                        .startPanorama(panoStitcher!!, larstDegree)
                }

                override fun onError(code: Int, msg: String) {
                    if (prepareDialog != null) {
                        prepareDialog?.dismiss()
                    }
                    requireView().findViewById<MyTextureView>(R.id.recorderView)
                        .stopPanorama()
                    Logger.e("AutoPanoStitcher", "   onError  msg =$msg,code =$code  ")
                    // Code 3 is the one stitcher error that stops the preview without showing the
                    // "auto pano failed" toast; every other code shows it.
                    if (code != 3) {
                        Utils.showToast(
                            activity!!,
                            getString(R.string.tv_start_auto_pano_failed),
                            larstViewDirection,
                            false
                        )
                        Logger.e("AutoPanoStitcher", " onError 中  showToast ")
                    }
                }

                override fun onStop() {
                    Logger.e("AutoPanoStitcher", "  setPanoStiticherListener  onStop   ")
                    requireView().findViewById<MyTextureView>(R.id.recorderView)
                        .stopPanorama()
                    // Both stop paths release the auto-exposure lock, so the camera returns to
                    // normal exposure once a panorama ends.
                    if (cameraController != null) {
                        cameraController!!.unlockAE()
                    }
                }

                override fun onSuccess(path: String) {
                    // The path is wrapped in a what=9 message, but the message is never sent to
                    // myHandler.
                    val message = Message()
                    message.what = 9
                    message.obj = path
                }

                override fun onComplete() {
                    Logger.e("PanoStitcher", " 进来了onComplete，停止 全景")
                    requireView().findViewById<MyTextureView>(R.id.recorderView)
                        .stopPanorama()
                    if (cameraController != null) {
                        cameraController!!.unlockAE()
                    }
                }
            })
        }
    }


    private fun startFaceTracking() {
        // Any running face thread is stopped before a new one starts, so at most one thread feeds
        // the canvas. If Bluetooth is not ready, the old thread is still stopped and none replaces
        // it.
        if (processFaceThread != null) {
            processFaceThread!!.stopThread()
            processFaceThread = null
        }
        if (BLUTOOTH_OK) {
            // The gimbal installation mode is read before the tracking thread starts, because the
            // thread's coordinates go to the gimbal.
            getGimbalInstallationMode()
            processFaceThread = ProcessFaceThread(
                context, faceCanvasView,
                objectTrackThreadCallback
            )
            processFaceThread!!.start()
        }
    }

    private fun stopFaceTracking() {
        using_face_detection = false
        isFaceOrObjectTrackingOn = false
        // The overlay reset and message 6 are sent only when a thread was actually running, so
        // calling this twice does nothing the second time.
        if (processFaceThread != null) {
            processFaceThread!!.stopThread()
            processFaceThread = null
            if (faceCanvasView != null) {
                faceCanvasView!!.isTrack = false
            }
            if (myHandler != null) {
                myHandler!!.sendEmptyMessage(6)
            }
        }
    }

    private fun startObjectTracking() {
        // isTrackOK is set even when Bluetooth is not ready and no tracker starts. It is cleared
        // only in stopObjectTracking when a tracker exists.
        isTrackOK = true
        if (trackerThreadNew != null) {
            trackerThreadNew!!.stopThread()
            trackerThreadNew = null
        }
        if (BLUTOOTH_OK) {
            getGimbalInstallationMode()
            // The custom overlay is off while the tracker thread draws, and stopObjectTracking
            // turns it back on.
            MObjectTrackingViewNew.enableCustomOverlay = false
            trackerThreadNew = MTrackerThreadNew(
                context, mTrackingView,
                objectTrackThreadCallback
            )
            trackerThreadNew!!.start()
        }
    }

    private fun stopObjectTracking() {
        isFaceOrObjectTrackingOn = false
        isTou = false
        if (mTrackingView != null) {
            mTrackingView?.setStatus(0)
        }
        requireView().findViewById<MyTextureView>(R.id.recorderView)
            .stopObjectTracking()
        // The view-side tracking is cleared before the thread is stopped, so the overlay stops
        // changing before the tracker rect is cleaned.
        MObjectTrackingViewNew.enableCustomOverlay = true
        if (trackerThreadNew != null) {
            trackerThreadNew?.stopThread()
            isTrackOK = false
            isClose = false
            trackerThreadNew = null
            if (mTrackingView != null) {
                mTrackingView?.cleanTrackerRect()
            }
        }
    }

    fun isTou(): Boolean {
        return isTou
    }

    fun setTou(tou: Boolean) {
        isTou = tou
    }

    fun isFaceOpen(): Boolean {
        return isFaceOpen
    }

    fun setFaceOpen(faceOpen: Boolean) {
        isFaceOpen = faceOpen
    }

    fun isObjectOpen(): Boolean {
        return isObjectOpen
    }

    fun setObjectOpen(objectOpen: Boolean) {
        isObjectOpen = objectOpen
    }

    fun isTracking(): Boolean {
        return isTracking
    }

    fun setTracking(tracking: Boolean) {
        isTracking = tracking
    }

    private fun moveGimbal(course: Int, pitch: Int) {
        var course = course
        var pitch = pitch
        // For protocol type 0 the axes are multiplied by 1, which leaves the values as they were.
        // Other protocol types skip this step too.
        if (gimbalProtocolType == 0) {
            course *= 1
            pitch *= 1
        }
        if (gimbalService != null) gimbalService!!.controlJoystick(
            false,
            course,
            pitch
        )
    }


    private var autoFocusCallBack: ICameraController.AutoFocusCallBack =
        object : ICameraController.AutoFocusCallBack {  //摄像头对焦 回调
            override fun onAutoFocusZoneRect(rectArray: Array<Rect?>?, larstRect: Rect?) {
                // While face or object tracking drives the gimbal, focus-zone events are ignored
                // so they do not change focus-rect state.
                if ((isObjectOpen || isFaceOpen) && isTracking) {
                    return
                }
                // isShowFocusRect is a one-shot flag, cleared by the first focus callback that
                // carries a final rect.
                if (isShowFocusRect && larstRect != null) {
                    isShowFocusRect = false
                }
            }
        }

    private val faceDetectCallBack: ICameraController.FaceDetectCallBack =
        ICameraController.FaceDetectCallBack { rect, array ->
            if (using_face_detection) {
                Logger.e(
                    TAG,
                    "---onFaceDetect---  isFaceOrObjectTrackingOn= $isFaceOrObjectTrackingOn ,rect = $rect  ,array=$array"
                )
                // Detected faces go to the thread only when tracking is on. Detection alone just
                // logs them.
                if (isFaceOrObjectTrackingOn && processFaceThread != null) {
                    processFaceThread!!.setOrigianlResultArray(array)
                }
            }
        }

    private fun openCameras() {
        cameraController = requireView().findViewById<MyTextureView>(R.id.recorderView)
            .cameraController
        if (cameraController != null) {
            val ids = cameraController!!.getSupportedCameraIds()
            if (ids != null) {
                requireView().findViewById<MyTextureView>(R.id.recorderView)
                    .bindCameraId(ids[cameraId])
                Logger.e("2132151", "openCameras   cameraId = $cameraId   ")
                if (cameraController != null) {
                    cameraController!!.setFaceDetectCallBack(faceDetectCallBack)
                }
                if (cameraController != null) {
                    cameraController!!.setAutoFocusCallBack(autoFocusCallBack)
                }
                var videoSize: Int? = null
                var imgSize: Int? = null
                if (cameraController != null && cameraController!!.getCameraFeature() != null) {
                    videoSize =
                        cameraController!!.getCameraFeature()!!.getVideoResolution(
                            getMMKV().decodeString(
                                "mmkv_video_resolution",
                                ""
                            )
                        )
                }
                if (cameraController != null && cameraController!!.getCameraFeature() != null) {
                    imgSize = cameraController!!.getCameraFeature()!!.getPictureResolution(
                        getMMKV().decodeString(
                            "mmkv_picture_resolution",
                            ""
                        )
                    )
                }
                // setResolution fills mVideoSize and mPictureSize. The view gets the sizes only
                // when both are non-null.
                setResolution(videoSize, imgSize)
                if (mVideoSize != null && mPictureSize != null) {
                    requireView().findViewById<MyTextureView>(R.id.recorderView)
                        .setCameraSize(mVideoSize!!, mPictureSize!!)
                }
                val panoValue =
                    getMMKV().decodeString(
                        "mmkv_camera_panoramic_resolution",
                        getString(R.string.mid)
                    )
                setPanoramicResolution(panoValue!!)
                if (mPanoResolutionSize != null) {
                    requireView().findViewById<MyTextureView>(R.id.recorderView)
                        .setPanoSize(mPanoResolutionSize!!)
                }
            }
        }
    }

    companion object {
        const val TAG = "CameraFragment"

        @JvmField
        var BLUTOOTH_OK: Boolean = false

        @JvmField
        var currentCameraMode: Int = 5

        /**
         * 模式是否正常显示 对焦矩形与全屏对焦矩形
         */
        var isShowFocusRect: Boolean = false

    }
}
