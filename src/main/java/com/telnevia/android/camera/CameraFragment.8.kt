package com.telnevia.android.camera

import android.graphics.Color
import android.hardware.SensorEventListener
import android.media.MediaScannerConnection
import android.os.SystemClock
import android.view.View
import androidx.fragment.app.Fragment
import com.telnevia.android.camera.camera.CameraController
import com.telnevia.android.camera.camera.VideoSize
import com.telnevia.android.camera.entity.ZoomHandler
import com.telnevia.android.camera.widget.FaceObjectCavas
import com.telnevia.android.camera.widget.HitchcockController
import com.telnevia.basic.util.getMMKV
import kotlinx.android.synthetic.main.fragment_camera.*
import java.io.File

class CameraFragment : Fragment(), SensorEventListener, ZoomHandler.OnZoomChangeListener,
    FaceObjectCavas.FaceObjectCallback {

    companion object {
        @JvmField
        var currentCameraMode = 5
    }

    private var mVideoSize: VideoSize? = null
    //是否正在录像
    private var mIsRecording = false
    //录像文件
    private var mOutputFile: File? = null

    //是否正在长按拍视频
    private var isLongPressVideo = false

    private var cameraController: CameraController? = null

    private var faceObjectCavas: FaceObjectCavas? = null

    private var hitchcockController: HitchcockController? = null

    private var mIsVideoStop: Boolean = false //是否停止

    private var mStaticDelayOrTrackDelay = -1 //静延或者跟随的时间

    var larstDegree: Int = 0

    private var isAudio:Boolean = false

    private var isFirstOpenTrack = false

    private fun startRecording() {
        mOutputFile = createVideoOutputFile()

        // The timer is shown before the null checks, so a missing file or size leaves it running
        // with no recording started.
        setVisibleTimer(true)

        if (mOutputFile == null) {
            return
        }
        if (mVideoSize == null) {
            return
        }

        var captureRate = 0.0
        var videoFPS = 0
        when(currentCameraMode){
            11->{ // normal video
                captureRate = mVideoSize!!.fps.toDouble()
                videoFPS = mVideoSize!!.fps
                isAudio = true
            }
            12->{
                videoFPS = 30
                // High-speed capture: output is played at 30 fps, so a 120 fps capture rate gives
                // 4x slow motion. A result of 0 from filterHighSpeedSize is replaced with 120;
                // audio is off because the timing no longer matches real time.
                captureRate = if (cameraController?.cameraFeature?.filterHighSpeedSize(mVideoSize!!) == 0) 120.0
                    else cameraController?.cameraFeature?.filterHighSpeedSize(mVideoSize!!)?.toDouble() ?: 0.0
                isAudio = false
            }
            8, 10->{
                // Time-lapse modes read the stored capture rate, default 0.5 fps; at 30 fps
                // playback one second of video then covers 60 seconds of capture.
                captureRate = getMMKV().decodeDouble("mmkv_camera_selected_timelapse_fps",0.5)
                videoFPS = 30
                isAudio = true
            }
        }
        // No branch set a rate for other modes, so they fall back to 30 fps with audio;
        // captureRate stays 0.0 in that case.
        if (videoFPS == 0){
            isAudio = true
            videoFPS = 30
        }
        updateVoiceCallBack()
        recorderView.startRecord(mOutputFile!!, captureRate, videoFPS,larstDegree,isAudio)
        mIsRecording = true
    }

    fun setVisibleTimer(isOpen: Boolean) {
        if (isOpen) {
            videoTimer.visibility = View.VISIBLE
            ivVoicePhone.visibility = View.VISIBLE
            // The badge is shown only for 720p, 1080p and 4K at 30 fps; for other sizes it keeps
            // its previous state.
            if (mVideoSize == VideoSize(1280, 720, 30)) {
                ivVideoResolution.visibility = View.VISIBLE
                ivVideoResolution.setBackgroundResource(R.drawable.fyon_720_30fps)
            } else if (mVideoSize == VideoSize(1920, 1080, 30)) {
                ivVideoResolution.visibility = View.VISIBLE
                ivVideoResolution.setBackgroundResource(R.drawable.fyon_1080_30fps)
            } else if (mVideoSize == VideoSize(3840, 2160, 30)) {
                ivVideoResolution.visibility = View.VISIBLE
                ivVideoResolution.setBackgroundResource(R.drawable.fyon_4k_30fps)
            }
            // The old tick listener is cleared before the base is reset, and a new one is set only
            // when a delay is active.
            videoTimer.setOnChronometerTickListener(null)
            videoTimer.base = SystemClock.elapsedRealtime()
            if (mStaticDelayOrTrackDelay != -1){
                setTickListener()
                tvTotalTime.visibility = View.VISIBLE
            }

            // Elapsed time is measured right after the base is reset, so hour is 0 here and the
            // format shows a leading "00:".
            val hour = ((SystemClock.elapsedRealtime() - videoTimer.base) / 1000 / 60).toInt()
            videoTimer.format = "0$hour" + ":%s"
            videoTimer.start()
        } else {
            videoTimer.stop()
            videoTimer.visibility = View.INVISIBLE
            ivVoicePhone.visibility = View.GONE
            ivVideoResolution.visibility = View.GONE
            if (mStaticDelayOrTrackDelay != -1){
                tvTotalTime.visibility = View.GONE
            }
        }
    }

    private fun stopFaceOrObjectTracking(){
        layoutFaceObject.setBackgroundColor(Color.TRANSPARENT)
        ivFaceObject.isSelected = false
        isFirstOpenTrack = false
        ivClearFaceObject.visibility = View.GONE
        faceObjectCavas!!.visibility = View.INVISIBLE
        closeTrack()
    }

    //停止录像
    private fun stopRecording() {
        recorderView.stopRecord()
        setVisibleTimer(false)

        if (mOutputFile != null) {
            MediaScannerConnection.scanFile(context, arrayOf(mOutputFile?.absolutePath), arrayOf("video/*"),null)
        }
        mIsRecording = false

        if (isLongPressVideo) {
            isLongPressVideo = false
            // A long-press video borrowed the video mode; restore the stored photo mode, default
            // 5.
            currentCameraMode = getMMKV().decodeInt("mmkv_camera_phone_mode_selected", 5)

            setCameraModeImage()
            ivTakePicture.setBackgroundResource(R.drawable.camera_take_photo_selector)
        }

        // Any delayed or tracking recording puts the stored and current mode back to normal video
        // (11).
        if (mStaticDelayOrTrackDelay != -1){
            getMMKV().encode("mmkv_camera_video_mode_selected", 11)
            ivCameraMode.setBackgroundResource(R.drawable.fyon_normal_video)
            currentCameraMode = 11
        }

        // A delay of exactly 0 that ended without mIsVideoStop also leaves time-lapse mode; a
        // delay of -1 means none was set.
        if (!mIsVideoStop&&mStaticDelayOrTrackDelay == 0){
            exitTimeLapseMode(3)
        }
        stopVoiceCallback()
        // Reset last, after the checks above have read the old delay and stop flag.
        mStaticDelayOrTrackDelay = -1
        mIsVideoStop = false
    }

    private fun startHichcockRecording(startZoom:Float,endZoom:Float,duration:Long){

        mOutputFile = createVideoOutputFile()

        setVisibleTimer(true)

        if (mOutputFile == null) {
            return
        }
        if (mVideoSize == null) {
            return
        }

        // Only normal video mode (11) takes the size's fps; every other mode records at 30 fps
        // with audio.
        var captureRate = 30.0
        var videoFPS = 0
        if (currentCameraMode == 11){
            captureRate = mVideoSize!!.fps.toDouble()
            videoFPS = mVideoSize!!.fps
            isAudio = true
        }

        if (videoFPS == 0){
            isAudio = true
            videoFPS = 30
        }

        updateVoiceCallBack()

        hitchcockController = HitchcockController(object:HitchcockController.HitchcockCallback{
            // Zoom before the effect starts, restored once the recording ends.
            private var previousZoom =1.0f
            override fun onRecordStart() {
                previousZoom = cameraController?.parameter?.zoom ?:1.0f
                // Recording starts from the controller callback, not here, so mIsRecording stays
                // false until the effect begins.
                recorderView.startRecord(mOutputFile!!, captureRate, videoFPS,larstDegree,isAudio)
                mIsRecording = true
            }

            override fun onUpdate(curValue: Float) {
                cameraController?.setZoomPercentage(curValue)
            }

            // The controller is cleared before startOrStopVideo so the stop path does not see a
            // running effect.
            override fun onRecordEnd()  {
                hitchcockController = null
                startOrStopVideo()
                cameraController?.setZoom(previousZoom)
            }
        })

        hitchcockController!!.startHitchcockRecording(startZoom, endZoom, duration)
    }

    fun stopHichcockRecording(){
        // Signals the controller first so it stops driving zoom before the recorder is stopped.
        hitchcockController?.onError()
        recorderView.stopRecord()
        setVisibleTimer(false)

        if (mOutputFile != null) {
            MediaScannerConnection.scanFile(context, arrayOf(mOutputFile?.absolutePath), arrayOf("video/*"),null)
        }
        mIsRecording = false

        if (mStaticDelayOrTrackDelay != -1){
            getMMKV().encode("mmkv_camera_video_mode_selected", 11)
            ivCameraMode.setBackgroundResource(R.drawable.fyon_normal_video)
            currentCameraMode = 11
        }

        if (!mIsVideoStop&&mStaticDelayOrTrackDelay == 0){
            exitTimeLapseMode(3)
        }
        stopVoiceCallback()
        mStaticDelayOrTrackDelay = -1
        mIsVideoStop = false
    }


}
