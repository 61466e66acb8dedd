package com.telnevia.android.camera

import android.annotation.SuppressLint
import android.graphics.Color
import android.graphics.drawable.ColorDrawable
import android.hardware.Sensor
import android.hardware.SensorEventListener
import android.os.Handler
import android.os.SystemClock
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.Chronometer
import android.widget.ImageView
import android.widget.PopupWindow
import android.widget.TextView
import androidx.fragment.app.Fragment
import androidx.recyclerview.widget.RecyclerView
import com.telnevia.android.camera.camera.CameraController
import com.telnevia.android.camera.dialog.HitchcockModeDialog
import com.telnevia.android.camera.dialog.timelapse.TrackDelayModeDialog
import com.telnevia.android.camera.entity.ZoomHandler
import com.telnevia.android.camera.filter.GPUImageFilter
import com.telnevia.android.camera.gl.MyTextureView
import com.telnevia.android.camera.utils.FileUtils
import com.telnevia.android.camera.widget.CanvasView
import com.telnevia.android.camera.widget.FaceObjectCavas
import com.telnevia.basic.util.getMMKV
import com.telnevia.router.gimbal.IDelayPhotographyPathService
import com.snail.commons.utils.Logger
import kotlin.jvm.JvmField

@SuppressLint("CheckResult")
class CameraFragment : Fragment(), SensorEventListener, ZoomHandler.OnZoomChangeListener,
        FaceObjectCavas.FaceObjectCallback {
    val mHandler = Handler()
    var myHandler: Handler? = null
    private val timerRunnable: TimerRunnable = TimerRunnable()
    val hitchcockTimerRunnable: HitchcockTimerRunnable = HitchcockTimerRunnable()
    private val dbRunnable: DBRunnable = DBRunnable()
    private var useGYToFocus: Boolean = false
    private var touchX: Int = 0
    private var touchY: Int = 0
    private var cavasView: CanvasView? = null
    private var cameraController: CameraController? = null

    private var mCurrentTimer = 0
    private var mIsTimerRunning = false
    private var mhitchcockTimer = 5
    var mIsHitchcockTimerRunning = false

    private var isBeautyFilter = false  //滤镜

    var larstDegree: Int = 0
    var hitchcockDuration: Int = 0//第一阶段时长
    var hitchcockEnd: Int = 0//最后阶段变焦范围
    var isHitchcockEndZoomIn: Boolean = false//最后阶段变焦方式
    var trackDelayDialog: TrackDelayModeDialog? = null//延时姿态对话框
    var hitchcockDialog: HitchcockModeDialog? = null//希区柯克对话框

    var delayPathService: IDelayPhotographyPathService? = null//跟拍延时服务
    private var isTrackDelayStop: Boolean = false//跟拍延时是否暂停

    private fun showCameraTrackDelay(currentItem: Int) {

        trackDelayDialog = TrackDelayModeDialog(activity!!, delayPathService).apply {
            if (currentItem == 0) {
                setAddCallback {
                    delayPathService?.addPoints()
                }
            }
            setStartVideoCallback {
                when (currentItem) {
                    0 -> {//固定时长
                        delayPathService?.startMission()
                        trackDelayDialog?.dismiss()
                        startOrStopVideo()
                        setTickListener()

                    }
                }
            }
            setCloseCallback {
                Logger.e("delayPathService", "  trackDelayDialog?.closeCallback ")
                // Closing the dialog always falls back to mode 11, both in storage and in the
                // shared mode field, and restores the matching icon.
                getMMKV().encode("mmkv_camera_video_mode_selected", 11)
                requireView().findViewById<ImageView>(R.id.ivCameraMode).setBackgroundResource(R.drawable.fyon_normal_video)
                currentCameraMode = 11
                if (currentItem == 0) {
                    delayPathService?.clearPoints()
                    // Exiting time-lapse is reached only while the flag is false; the flag is set
                    // to false again just before the exit, so it stays false afterwards.
                    if (!isTrackDelayStop) {
                        Logger.e("delayPathService", "  dialog.closeCallback == == ==  ")
                        isTrackDelayStop = false
                        exitTimeLapseMode(3)

                    }
                }
            }
            //进来的类型，默认选中
            selectedCurrentItem(currentItem)
            show()
        }
    }

    private fun exitTimeLapseMode(count: Int) {
        // Stops the retry chain once the count goes negative, so a service that keeps reporting
        // failure cannot recurse forever.
        if (count < 0) {
            return
        }
        // Each call is a fresh attempt to disable delayed photography; a false result triggers
        // another attempt, so one call from the close callback (count 3) makes at most four
        // attempts before giving up silently.
        delayPathService?.setDelayPhotographyEnabled(false) {
            if (!it) {
                Logger.e("delayPathService", "  dialog.closeCallback == == == 99999999999999999 ")
                return@setDelayPhotographyEnabled exitTimeLapseMode(count - 1)
            }
        }
    }

    private fun setTickListener() {
        // Stored duration is in minutes and defaults to 1, giving the limit in milliseconds, e.g.
        // 3 minutes becomes 180000.
        val time = 60 * 1000 * getMMKV().decodeInt("mmkv_camera_time_lapse_duration", 1)
        val videoTimer = requireView().findViewById<Chronometer>(R.id.videoTimer)

        videoTimer.setOnChronometerTickListener {
            val currentTime = SystemClock.elapsedRealtime();
            // Compares elapsed time since the chronometer base with the limit and toggles
            // recording off once it is exceeded; the listener stays attached and fires on every
            // tick.
            if (currentTime - it.base > time) {
                Logger.e("TRACK_DELAY", "  it.base  == ${it.base}  ")
                startOrStopVideo()
            }

        }
    }

    private fun getVoiceLevel(maxLevel: Int): Int {

        // Maps the recorder level onto six image levels, 0 to 5, in steps of 20, e.g. 67 gives 3
        // and anything from 100 up gives 5.
        var num = maxLevel / 20
        if (num >= 5) {
            num = 5
            return num
        }
        if (num < 0) {
            num = 0
            return num
        }

        return num
    }

    private fun updateVoiceCallBack() {
        myHandler?.post(dbRunnable)
    }

    private fun stopVoiceCallback() {
        myHandler?.removeCallbacks(dbRunnable)
    }

    private fun showFilterPopupWindow(anchor: View) {
        var contentView = LayoutInflater.from(context).inflate(R.layout.filter_popuwindow_layout, null)
        val recyclerView = contentView.findViewById<RecyclerView>(R.id.list_filters)
        FilterChooser(recyclerView, object : FilterChooser.OnSelectedFilterCallback {
            override fun onFilterSelected(imageFilter: GPUImageFilter) {
                requireView().findViewById<MyTextureView>(R.id.recorderView).setChangeFilter(imageFilter)
                isBeautyFilter = false
            }

        })
        val popupWindow = PopupWindow(contentView, ViewGroup.LayoutParams.MATCH_PARENT, FileUtils.dp2px(context, 90f))
        popupWindow.setBackgroundDrawable(ColorDrawable(Color.TRANSPARENT))
        popupWindow.isOutsideTouchable = true
        popupWindow.isFocusable = true
        // A negative y offset equal to the anchor height places the popup over the anchor instead
        // of below it.
        popupWindow.showAsDropDown(anchor, 0, -anchor.height)
    }

    private fun isLongPressed(lastX: Float, lastY: Float, thisX: Float, thisY: Float, lastDownTime: Long, thisEventTime: Long, longPressTime: Long): Boolean {
        val offsetX = Math.abs(thisX - lastX)
        val offsetY = Math.abs(thisY - lastY)
        val intervalTime = thisEventTime - lastDownTime
        // A press counts as long only if the pointer moved at most 10 pixels on each axis and was
        // held at least longPressTime.
        return if (offsetX <= 10 && offsetY <= 10 && intervalTime >= longPressTime) {
            true
        } else false
    }

    //希区科克
    private fun showCameraHitchcock() {
        hitchcockDialog = HitchcockModeDialog(activity!!).apply {
            setStartCallback { _, _, _ ->
            }
            show()
        }
    }

    override fun onAccuracyChanged(sensor: Sensor?, accuracy: Int) {
    }


    inner class HitchcockTimerRunnable : Runnable {
        override fun run() {
            if (cameraController == null) return
            // Counts down from mhitchcockTimer, showing one number per second, then resets to 5 so
            // the next run starts the same way.
            if (mhitchcockTimer > 0) {
                requireView().findViewById<TextView>(R.id.tvCountDown)?.let {
                    it.text = mhitchcockTimer.toString()
                }
                mhitchcockTimer--
                mHandler.postDelayed(hitchcockTimerRunnable, 1000)
            } else {
                requireView().findViewById<TextView>(R.id.tvCountDown)?.let {
                    it.text = ""
                }
                mhitchcockTimer = 5
                mIsHitchcockTimerRunning = false
                // Maps the end zoom ratio onto 0..1 of the camera's range before inverse seekbar
                // scaling and multiplying by 100; a ratio of 1 always gives the lowest value,
                // whatever the scaling does to 0. A maxzoom of 1 divides by zero.
                val endZoom = (((hitchcockEnd - 1.0) / (cameraController!!.cameraFeature.maxzoom - 1.0))
                        .let { CameraController.inverseSeekbarScaling(it) * 100 }).toFloat()
                // Zooming in runs from the widest setting to endZoom; zooming out runs the same
                // path in reverse.
                val currentZoom = if (isHitchcockEndZoomIn) 0.0f else endZoom
                val targetZoom = if (isHitchcockEndZoomIn) endZoom else 0.0f
                // The duration setting is in seconds, converted to milliseconds.
                startHichcockRecording(currentZoom, targetZoom, hitchcockDuration * 1000L)
            }
        }
    }


    private inner class TimerRunnable : Runnable {

        override fun run() {
            // Shows the remaining seconds and reposts itself every second until the count reaches
            // zero, then takes the picture once.
            if (mCurrentTimer > 0) {
                requireView().findViewById<TextView>(R.id.tvCountDown).text = mCurrentTimer.toString()
                mCurrentTimer--
                mHandler.postDelayed(timerRunnable, 1000)
            } else {
                requireView().findViewById<TextView>(R.id.tvCountDown).text = ""
                requireView().findViewById<MyTextureView>(R.id.recorderView).takePicture(createPictureOutputFile()!!, larstDegree)
                setCameraAlpha(requireView().findViewById<MyTextureView>(R.id.recorderView))
                // Refocuses on the last touch point when that mode is on, otherwise on the view
                // centre, after the capture has been issued.
                if (useGYToFocus) {
                    cavasView?.setSize(touchX, touchY)
                    cameraController?.setFocus(touchX, touchY)
                } else {
                    cavasView?.setSize(requireView().findViewById<MyTextureView>(R.id.recorderView).width / 2, requireView().findViewById<MyTextureView>(R.id.recorderView).height / 2)
                    cameraController?.setFocus(requireView().findViewById<MyTextureView>(R.id.recorderView).width / 2, requireView().findViewById<MyTextureView>(R.id.recorderView).height / 2)
                }
                mIsTimerRunning = false
            }
        }
    }

    inner class DBRunnable : Runnable {

        override fun run() {
            // Polls the recorder level once a second on myHandler; it keeps reposting until
            // stopVoiceCallback removes it, and does nothing if myHandler is null.
            val recorderDB = requireView().findViewById<MyTextureView>(R.id.recorderView).recorderDB
            requireView().findViewById<ImageView>(R.id.ivVoicePhone).setImageLevel(getVoiceLevel(recorderDB))
            (myHandler)?.postDelayed(this, 1000)
        }


    }

    companion object {
        /**
         * Exposed as a plain static field so Java code can read and write the current camera mode
         * shared across instances.
         */
        @JvmField
        var currentCameraMode: Int = 5

        var isShowFocusRect = false
    }


}
