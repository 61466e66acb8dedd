package com.telnevia.android.camera

import android.hardware.SensorEventListener
import android.os.Handler
import android.view.View
import android.widget.ImageView
import androidx.fragment.app.Fragment
import com.alibaba.android.arouter.launcher.ARouter
import com.telnevia.android.camera.camera.CameraController
import com.telnevia.android.camera.camera.VideoSize
import com.telnevia.android.camera.dialog.CameraModeDialog
import com.telnevia.android.camera.dialog.CameraMoreSettingsDialog
import com.telnevia.android.camera.dialog.CameraTrackGuideDialog
import com.telnevia.android.camera.entity.ZoomHandler
import com.telnevia.android.camera.gl.MyTextureView
import com.telnevia.android.camera.util.Utils
import com.telnevia.android.camera.util.ViewUtils
import com.telnevia.android.camera.widget.FaceObjectCavas
import com.telnevia.android.camera.widget.PanoPreview
import com.telnevia.basic.ui.dialog.normal.LoadDialog
import com.telnevia.basic.util.getMMKV
import com.telnevia.router.gimbal.IGimbalService
import com.snail.commons.utils.Logger
import com.snail.commons.utils.ToastUtils

class CameraFragment : Fragment(), SensorEventListener, ZoomHandler.OnZoomChangeListener,
    FaceObjectCavas.FaceObjectCallback {

    companion object {
        @JvmField
        var currentCameraMode = 5
        @JvmField
        var BLUTOOTH_OK = false
        var isShowFocusRect = false
        private const val CAMERA_MODE_PHOTO_TIME_SET_KEY = "mmkv_camera_photo_timer_selected"
    }

    private var gimbalService: IGimbalService? = null

    private var cameraController: CameraController? = null
    private var isFirstOpenTrack = false
    private var cameraId = 0

    private var prepareDialog: LoadDialog? = null
    private var faceObjectCanvas: FaceObjectCavas? = null
    private var panoPreview: PanoPreview? = null
    private var mVideoSize: VideoSize? = null
    private var mIsRecording = false

    private var mCurrentTimer: Int = 0
    private var mIsTimerRunning = false
    var larstDegree: Int = 0
    private var larstViewDirection: Int = 0
    val mHandler = Handler()
    private val timerRunnable = TimerRunnable()

    private fun onClickView() {
        requireView().findViewById<ImageView>(R.id.ivHome).setOnClickListener {
            // The isFinishing check keeps a repeated tap from calling finish twice.
            if (!requireActivity().isFinishing) {
                requireActivity().finish()
            }
        }

        requireView().findViewById<ImageView>(R.id.ivGallery).setOnClickListener {
            // The gallery cannot be opened during a recording.
            if (mIsRecording) return@setOnClickListener
            ARouter.getInstance().build("/mediaedit/activity/switch")
                .withInt("type", 2).withInt("position", 0).navigation()
        }

        requireView().findViewById<ImageView>(R.id.ivFaceObject).setOnClickListener {
            if (BLUTOOTH_OK) {
                // Tracking can be toggled only in modes 5 and 11, and only once BLUTOOTH_OK is
                // true.
                if (currentCameraMode == 5 || currentCameraMode == 11) {
                    if (isFirstOpenTrack()) {
                        stopFaceOrObjectTracking()
                    } else {
                        // The guide dialog shows on each start until the stored flag becomes true.
                        if (!getMMKV().decodeBool("mmkv_camera_nononononono", false))
                            CameraTrackGuideDialog(requireActivity()).show()
                        gimbalService?.setFollowMode(1)
                        requireView().findViewById<ImageView>(R.id.ivFaceObject).isSelected = true
                        setFirstOpenTrack(true)
                        getJoystickSetting()

                        // The canvas must be visible before tracking starts. It is
                        // force-unwrapped, so it must already be initialised.
                        faceObjectCanvas!!.visibility = View.VISIBLE
                        openTrack()
                        startObjectTracking()
                        startFaceTracking()
                    }
                }
            }
        }

        requireView().findViewById<ImageView>(R.id.ivClearFaceObject).setOnClickListener {
            requireView().findViewById<ImageView>(R.id.ivClearFaceObject).visibility = View.GONE
            faceObjectCanvas!!.setIsFace(FaceObjectCavas.CLOSE_MODE)
            // Track mode 1 is face tracking and only stops it. Mode 2 stops object tracking and
            // then calls openTrack again.
            if (objectTrackViewCallback.getTrackMode() == 1) {
                stopFaceTracking()
            } else if (objectTrackViewCallback.getTrackMode() == 2) {
                stopObjectTracking()
                openTrack()
            }
        }

        requireView().findViewById<ImageView>(R.id.ivGimbalSettings)
            .setOnClickListener { gimbalService?.goSettings(requireActivity()) }

        requireView().findViewById<ImageView>(R.id.ivBluetooth)
            .setOnClickListener { gimbalService?.goScan(requireActivity()) }
        requireView().findViewById<ImageView>(R.id.ivSwitchVideoMode).setOnClickListener {
            requireView().findViewById<ImageView>(R.id.ivSwitchVideoMode).isSelected =
                requireView().findViewById<ImageView>(R.id.ivSwitchVideoMode).isSelected.not()
            // The new selection is saved so the shutter handler, which reads the stored flag,
            // follows it.
            getMMKV().encode(
                "mmkv_camera_video_or_photo",
                requireView().findViewById<ImageView>(R.id.ivSwitchVideoMode).isSelected
            )

            if (requireView().findViewById<ImageView>(R.id.ivSwitchVideoMode).isSelected) {
                Utils.showToast(
                    requireActivity(), getString(R.string.tv_normal_video), larstViewDirection, true
                )
                // Switching to video restores the last saved video mode, 11 by default. Switching
                // to photo restores the last saved photo mode, 5 by default.
                currentCameraMode = getMMKV().decodeInt(
                    "mmkv_camera_video_mode_selected", 11
                )
                requireView().findViewById<ImageView>(R.id.ivTakePicture)
                    .setBackgroundResource(R.drawable.camera_video_selector)
                panoPreview!!.visibility = View.GONE
            } else {
                Utils.showToast(
                    requireActivity(), getString(R.string.mode_type_photo), larstViewDirection, true
                )
                currentCameraMode = getMMKV().decodeInt(
                    "mmkv_camera_phone_mode_selected", 5
                )
                requireView().findViewById<ImageView>(R.id.ivTakePicture)
                    .setBackgroundResource(R.drawable.camera_take_photo_selector)
                // The panorama preview is shown again only for modes 1, 3 and 4, and is rotated to
                // match the current view direction.
                if (currentCameraMode == 1 || currentCameraMode == 3 || currentCameraMode == 4) {
                    panoPreview!!.let {
                        it.visibility = View.VISIBLE
                        it.rotation = larstViewDirection.toFloat()
                    }
                }
            }
            setCameraModeImage()
        }

        requireView().findViewById<ImageView>(R.id.ivCameraMode)
            .setOnClickListener { CameraModeDialog(requireActivity()).show() }

        requireView().findViewById<ImageView>(R.id.ivTakePicture).setOnClickListener {
            // While a video mode stored as 8 or 10 is selected and nothing is recording, the
            // shutter does nothing, even in photo mode, because the check reads the stored video
            // mode rather than currentCameraMode.
            if (!mIsRecording
                && (getMMKV().decodeInt("mmkv_camera_video_mode_selected", 11) == 8
                        || getMMKV().decodeInt("mmkv_camera_video_mode_selected", 11) == 10)
            ) {
                return@setOnClickListener
            }
            // The stored video/photo flag decides this branch, not the button state alone. Modes
            // 13 and 14 are handled below even when the flag is set, so they never reach
            // startOrStopVideo.
            if (getMMKV().decodeBool("mmkv_camera_video_or_photo", false)
                && currentCameraMode != 13 && currentCameraMode != 14
            ) {

                cameraController?.getCameraFeature()?.let {
                    // Mode 12 is refused when filterHighSpeedSize returns 0 for the current size.
                    // mVideoSize must be set before this runs, or the force unwrap throws.
                    if (it.filterHighSpeedSize(mVideoSize!!) == 0 && currentCameraMode == 12) {
                        Utils.showToast(
                            requireActivity(), getString(R.string.tv_fps_not_support_slow_motion),
                            larstViewDirection, true
                        )
                        return@setOnClickListener
                    }
                }
                startOrStopVideo()
            } else if (currentCameraMode == 13) {
                // The 900 ms debounce keeps a double tap from starting and then at once stopping
                // the moving-light recording.
                if (!ViewUtils.clickableDelay(900L)) return@setOnClickListener
                if (requireView().findViewById<MyTextureView>(R.id.recorderView).isMovingLightWorking()) {
                    setVisibleTimer(false)
                    requireView().findViewById<MyTextureView>(R.id.recorderView).stopMovingLightVideo()
                    requireView().findViewById<ImageView>(R.id.ivTakePicture).setBackgroundResource(R.drawable.camera_video_selector)
                } else {
                    setVisibleTimer(true)
                    requireView().findViewById<ImageView>(R.id.ivTakePicture).setBackgroundResource(R.drawable.fyon_video_selected)
                    requireView().findViewById<MyTextureView>(R.id.recorderView)
                        .startMovingLightVideo(createVideoOutputFile()!!, larstDegree)
                }
            } else if (currentCameraMode == 14) {
                showCameraHitchcock()
            } else if (currentCameraMode == 5) {
                // In mode 5 a second tap while the countdown runs cancels it by removing the
                // pending runnable. A first tap reads the saved timer value, which falls back to
                // the MMKV default when unset, and starts the countdown.
                if (mIsTimerRunning) {
                    mHandler.removeCallbacks(timerRunnable)
                    mIsTimerRunning = false
                } else {
                    if (!mIsTimerRunning) {
                        mCurrentTimer = getMMKV().decodeInt(CAMERA_MODE_PHOTO_TIME_SET_KEY)
                        mIsTimerRunning = true
                        mHandler.post(timerRunnable)
                        return@setOnClickListener
                    }
                }

            } else if (currentCameraMode == 6) {
                if (requireView().findViewById<MyTextureView>(R.id.recorderView).isStackPicWorking()) {
                    requireView().findViewById<MyTextureView>(R.id.recorderView)
                        .stopStack(createPictureOutputFile()!!, larstDegree)
                    requireView().findViewById<ImageView>(R.id.ivTakePicture).setBackgroundResource(R.drawable.camera_take_photo_selector)
                } else {
                    requireView().findViewById<MyTextureView>(R.id.recorderView).startStack()
                    requireView().findViewById<ImageView>(R.id.ivTakePicture).setBackgroundResource(R.drawable.fyon_video_selected)
                }
            } else if (currentCameraMode == 7) {
                if (requireView().findViewById<MyTextureView>(R.id.recorderView).isMovingLightWorking()) {
                    requireView().findViewById<MyTextureView>(R.id.recorderView)
                        .stopMovingLight(createPictureOutputFile()!!, larstDegree)
                    requireView().findViewById<ImageView>(R.id.ivTakePicture).setBackgroundResource(R.drawable.camera_take_photo_selector)
                } else {
                    requireView().findViewById<ImageView>(R.id.ivTakePicture).setBackgroundResource(R.drawable.fyon_video_selected)
                    requireView().findViewById<MyTextureView>(R.id.recorderView).startMovingLight()
                }
            } else {
                // Any other mode goes through the pano stitcher. If getPanoStitcher returns null,
                // the tap does nothing.
                getPanoStitcher()?.let {
                    // Modes 2, 3 and 4 need the gimbal connection, so without Bluetooth they stop
                    // here with a toast.
                    if ((currentCameraMode == 2 || currentCameraMode == 3 || currentCameraMode == 4) && !BLUTOOTH_OK) {
                        ToastUtils.showShort(getString(R.string.toast_connect_bluetooth))
                        return@setOnClickListener
                    }
                    getPanoStitcher()!!.let {
                        if (it.isStart()) {
                            // Only mode 2 passes true to stop. Modes 1, 3 and 4 pass false.
                            if (currentCameraMode == 2) {
                                getPanoStitcher()!!.stop(true)
                            } else {
                                getPanoStitcher()!!.stop(false)
                            }
                            // Auto exposure is locked while stitching runs and unlocked when it
                            // stops, so all frames share one exposure.
                            cameraController?.unlockAE()
                        } else {
                            prepareDialog?.show()
                            getPanoStitcher()!!.start()
                            cameraController?.lockAE()
                        }
                    }
                }
            }
        }

        requireView().findViewById<ImageView>(R.id.ivSwitchCamera).setOnClickListener {
            if (!ViewUtils.clickableDelay()) return@setOnClickListener
            if (mIsRecording) return@setOnClickListener
            // cameraId toggles between 0 and 1. Changes are ignored while recording or within the
            // click debounce.
            if (cameraId == 1) {
                cameraId = 0
                Logger.e("2132151", "  cameraId = 0   ")
            } else {
                Logger.e("2132151", "  cameraId = 1   ")
                // Panorama modes fall back to normal photo mode on this camera
                if (currentCameraMode == 2 || currentCameraMode == 1 || currentCameraMode == 3 || currentCameraMode == 4) {
                    requireView().findViewById<ImageView>(R.id.ivCameraMode).setBackgroundResource(R.drawable.fyon_normal_photo)
                    getMMKV().encode(
                        "mmkv_camera_phone_mode_selected",
                        5
                    )
                    currentCameraMode = 5
                    panoPreview!!.visibility = View.GONE
                }
                cameraId = 1
            }
            // Camera 1 is chosen before the cameras reopen, and the face scales are reset to 1.0
            // for the new camera.
            openCameras()  // 切换摄像头
            CameraController.face_scale = 1.0f
            CameraController.face_scale2 = 1.0f
        }

        // Settings open only once the controller exposes a camera feature object. Before that, the
        // tap does nothing.
        requireView().findViewById<ImageView>(R.id.ivCameraSettings).setOnClickListener {
            cameraController?.getCameraFeature()?.let {
                CameraMoreSettingsDialog(requireActivity(), it).show()
            }

        }
    }
}
