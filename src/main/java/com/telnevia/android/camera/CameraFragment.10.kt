package com.telnevia.android.camera

import android.content.Context
import android.hardware.Sensor
import android.hardware.SensorEvent
import android.hardware.SensorEventListener
import android.hardware.SensorManager
import android.util.Size
import android.view.View
import android.widget.FrameLayout
import android.widget.ListView
import androidx.fragment.app.Fragment
import com.telnevia.android.camera.bluemic.ChooseVoiceSrcDialog
import com.telnevia.android.camera.camera.CameraController
import com.telnevia.android.camera.camera.VideoSize
import com.telnevia.android.camera.entity.ZoomHandler
import com.telnevia.android.camera.gl.MyTextureView
import com.telnevia.android.camera.widget.CameraParameterController
import com.telnevia.android.camera.widget.CanvasView
import com.telnevia.android.camera.widget.FaceCanvasView
import com.telnevia.android.camera.widget.FaceObjectCavas
import com.telnevia.android.camera.widget.GridLinesCanvas
import com.telnevia.android.camera.widget.IPanoStitcher
import com.telnevia.android.camera.widget.PanoPreview
import com.telnevia.android.camera.widget.TrackerStatusCodes
import com.telnevia.basic.model.OrientationListener
import com.telnevia.basic.util.getMMKV
import com.telnevia.objtrack.MObjectTrackingViewNew
import com.telnevia.objtrack.ObjectTrackViewCallback
import com.snail.commons.utils.Logger
import kotlin.jvm.JvmField

/**
 * 相机主界面
 */
class CameraFragment : Fragment(), SensorEventListener, ZoomHandler.OnZoomChangeListener,
        FaceObjectCavas.FaceObjectCallback {
    /**
     * 相机控制器
     */
    private var cameraController: CameraController? = null

    internal var cameraProController: CameraParameterController? = null
    private var orientationListener: OrientationListener? = null


    private var mPictureSize: Size? = null
    private var mVideoSize: VideoSize? = null

    private var mCount = 0
    private var hasKnob = false


    internal var panoStitcher: IPanoStitcher? = null


    /**
     * 人脸追踪界面
     */
    private var faceCanvasView: FaceCanvasView? = null
    private var mTrackingView: MObjectTrackingViewNew? = null
    private var cavasView: CanvasView? = null
    private var gridLinesCanvas: GridLinesCanvas? = null
    private var panoPreview: PanoPreview? = null
    private var chooseVoiceSrcDialog: ChooseVoiceSrcDialog? = null
    private var tempAngle = 0f

    private var isFaceOpen = false
    private var isObjectOpen = false
    private var useGYToFocus = false
    private var onTouchListener: View.OnTouchListener? = null


    private var faceObjectCavas: FaceObjectCavas? = null
    private val objectTrackViewCallback = ObjectTrackViewCallbackImpl()
    private val overlayListener = OverlayListenerImpl()
    private var currentYawAngleX = 0f
    private var currentYawAngleY = 0f
    private var currentYawAngleZ = 0f
    private var mPanoResolutionSize: Size? = null
    private fun createCanvasView() {
        faceCanvasView = FaceCanvasView(context,(objectTrackViewCallback as ObjectTrackViewCallback))
        mTrackingView = MObjectTrackingViewNew(context!!)
        mTrackingView?.setFaceObjectCall(this)
        mTrackingView?.setObjectTrackViewCallback((objectTrackViewCallback as ObjectTrackViewCallback))
        mTrackingView?.setOverlayListener((overlayListener as MObjectTrackingViewNew.OverlayListener))
        panoPreview = PanoPreview(context)
        panoPreview!!.visibility = View.GONE
        cavasView = CanvasView(context)
        gridLinesCanvas = GridLinesCanvas(context)
        val mmkv = getMMKV()
        // The grid is shown only when the stored preference is set. It is hidden by default.
        val gridLines = mmkv.decodeBool("mmkv_grid_lines", false)
        if (gridLines) {
            gridLinesCanvas?.visibility = View.VISIBLE
        } else {
            gridLinesCanvas?.visibility = View.GONE
        }

        // The tracking views start INVISIBLE rather than GONE. They keep their layout size before
        // tracking is turned on.
        faceCanvasView!!.visibility = View.INVISIBLE
        mTrackingView!!.visibility = View.INVISIBLE

        faceObjectCavas = FaceObjectCavas(context)
        faceObjectCavas!!.setFaceObjectView(faceCanvasView, mTrackingView, this)
        faceObjectCavas!!.visibility = View.INVISIBLE
        // Later views are added on top. The order is canvas, grid, pano preview, tracking view,
        // face view, then the face/object overlay uppermost. The overlay is on top so it receives
        // touches before the views beneath.
        requireView().findViewById<FrameLayout>(R.id.touchViewContainer).addView(cavasView, FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.MATCH_PARENT))
        requireView().findViewById<FrameLayout>(R.id.touchViewContainer).addView(gridLinesCanvas, FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.MATCH_PARENT))
        requireView().findViewById<FrameLayout>(R.id.touchViewContainer).addView(panoPreview, FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.MATCH_PARENT))


        requireView().findViewById<FrameLayout>(R.id.touchViewContainer).addView(mTrackingView, FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.MATCH_PARENT))
        requireView().findViewById<FrameLayout>(R.id.touchViewContainer).addView(faceCanvasView, FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.MATCH_PARENT))
        requireView().findViewById<FrameLayout>(R.id.touchViewContainer).addView(faceObjectCavas, FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.MATCH_PARENT))


        // onTouchListener is read when this runs. If it is assigned afterwards, the container does
        // not see the new listener.
        requireView().findViewById<FrameLayout>(R.id.touchViewContainer).setOnTouchListener(onTouchListener)
        chooseVoiceSrcDialog = ChooseVoiceSrcDialog(activity!!)
    }

    override fun onPause() {
        super.onPause()
        // onPause stops recording, panorama, tracking and sensors before the texture view is
        // paused. This ensures no capture is still writing when the view is paused.
        orientationListener!!.stop()
        /**********************************录视频释放************************************************/
        stopRecording()
        // 全景视频录制Pause
        stopPano(true)
        /**********************************录视频释放************************************************/
        /**********************************人脸追踪释放************************************************/
        stopObjectTracking()
        stopFaceTracking()
        /**********************************人脸追踪释放************************************************/

        /**********************************其他资源释放************************************************/
        requireView().findViewById<MyTextureView>(R.id.recorderView).stopPanorama()
        requireView().findViewById<MyTextureView>(R.id.recorderView).pause()
        /**********************************其他资源释放************************************************/
        Logger.e("CameraFragmenText", "   进入了  onPause     ")

        // Gyroscope-assisted focus is turned off on pause along with the sensors that feed it.
        useGYToFocus = false
        stopSensor()
        setVisibleTimer(false)
        val mmkv = getMMKV()
        // The flash mode flag is reset on every pause. The fragment comes back with the flash off.
        mmkv.encode("mmkv_camera_flash_mode", false)
        val listView = requireView().findViewById<ListView>(R.id.lvCameraParameter)
        listView.visibility = View.INVISIBLE
    }

    private fun stopPano(isClear: Boolean) {
        val stitcher = panoStitcher
        if (stitcher != null) {
            stitcher.stop(isClear)
            // Auto exposure is unlocked only when a stitcher exists. This undoes the AE lock held
            // during panorama capture.
            cameraController?.unlockAE()
        }
    }

    fun cleatrFocusCavas(): Boolean {
        // Mode 4 is treated the same as active face or object tracking when deciding whether to
        // clear the focus canvas.
        return isFaceOpen ||
                isObjectOpen || (currentCameraMode == 4)
    }


    /**
     * 设置分辨率
     *
     * @param video   videoSize具体尺寸
     * @param picture pictureSize具体尺寸
     */
    private fun setResolution(video: Int?, picture: Int?) {
        // If either index is missing, both stored sizes are left as they were.
        if (video == null || picture == null) {
            return
        }
        // A size is chosen only when the feature list is present and not empty. The index must be
        // within the list's range, or indexing throws.
        if (cameraController?.cameraFeature?.valuePictureSizes != null && cameraController!!.cameraFeature.valuePictureSizes?.size!! > 0) {
            cameraController!!.cameraFeature.valuePictureSizes?.let { mPictureSize = it[picture] }
        }
        if (cameraController?.cameraFeature?.valueVideoSizes != null && cameraController!!.cameraFeature.valueVideoSizes?.size!! > 0) {
            mVideoSize = cameraController!!.cameraFeature.valueVideoSizes!![video]
        }
    }

    private fun setPanoramicResolution(resolution: String) {
        // The quality names come from a string resource, so matching is by position. Index 0, 1
        // and 2 map to 1080p, 720p and 360p. An unknown name falls back to 720p. The array must
        // hold at least three entries, or the indexing throws.
        val resatr = resources.getStringArray(R.array.pano_picture_quality_name).toMutableList() as ArrayList<String>
        mPanoResolutionSize = when (resolution) {
            resatr[0] -> {
                Size(1920, 1080)
            }
            resatr[1] -> {
                Size(1280, 720)
            }
            resatr[2] -> {
                Size(640, 360)
            }
            else -> {
                Size(1280, 720)
            }
        }
    }

    private fun isPanoStitcherStart(): Boolean {
        val stitcher = panoStitcher
        if (stitcher != null) {
            if (stitcher.isStart()) {
                return true
            }
        }
        return false
    }

    override fun onZoomHandleComplete(zoomIn: Boolean) {
        // Only every fourth completion event causes a gimbal zoom step. This makes repeated events
        // from the knob step the zoom more slowly. The counter is never reset.
        mCount++
        if (mCount % 4 != 0) {
            return
        }
        onGimbalZoomChange(zoomIn)
    }


    override fun onZoom(zoomIn: Boolean, hasKnob: Boolean) {
        this.hasKnob = hasKnob
        //相机放大和缩小
        if (!hasKnob) {
            if (cameraController != null) {
                onGimbalZoomChange(zoomIn)
            }
        }
    }

    private fun onGimbalZoomChange(zoomIn: Boolean) {
        cameraProController?.gimbalZoom(zoomIn)
    }


/**********************************************Tracking************************************************/

    fun errorCodeDisplay(error_code: Int) {
        if (error_code == TrackerStatusCodes.TRACKER_NO_ERROR) {
            mTrackingView?.setStatus(1)
        } else if (error_code and TrackerStatusCodes.TRACK_FAILED == TrackerStatusCodes.TRACK_FAILED) {
            mTrackingView?.setStatus(4)
            requireView().findViewById<MyTextureView>(R.id.recorderView).stopObjectTracking( )
        } else {
            mTrackingView?.setStatus(3)
        }
    }

    private fun initSensor(context: Context, sensorEventListener: SensorEventListener ) {
        tempAngle = 0f
        sensorManager = context.getSystemService(Context.SENSOR_SERVICE) as SensorManager
        if (sensorManager != null) {
            val gyroscopeSensor: Sensor? = sensorManager!!.getDefaultSensor(Sensor.TYPE_GYROSCOPE)
            // If there is no gyroscope, the magnetometer and accelerometer are registered
            // together. Their readings are combined into an orientation in onSensorChanged.
            if (gyroscopeSensor == null) {
                val magneticSensor = sensorManager!!.getDefaultSensor(Sensor.TYPE_MAGNETIC_FIELD)
                val acceleSensor = sensorManager!!.getDefaultSensor(Sensor.TYPE_ACCELEROMETER)
                sensorManager!!.registerListener(sensorEventListener, magneticSensor, SensorManager.SENSOR_DELAY_UI)
                sensorManager!!.registerListener(sensorEventListener, acceleSensor, SensorManager.SENSOR_DELAY_UI)
            } else {
                sensorManager!!.registerListener(sensorEventListener, gyroscopeSensor, SensorManager.SENSOR_DELAY_UI)
            }
        }
    }

    private fun stopSensor() {
        if (sensorManager != null) {
            // This unregisters only this fragment. Any other listener passed to initSensor is left
            // registered. The manager is cleared afterwards, so a second call does nothing.
            sensorManager!!.unregisterListener(this)
        }
        sensorManager = null
    }

    private var sensorManager: SensorManager? = null


    //纳秒转换为秒
    private val NS2S = 1.0f / 1000000000.0f
    private var timestamp: Long = 0
    private var isGY = false
    private val angle = FloatArray(3)
    private var acceleromterValues //加速度传感器参数
            : FloatArray? = null
    private var magneticValues //地磁场传感器参数
            : FloatArray? = null
    override fun onSensorChanged(event: SensorEvent?) {



        val sensor = event!!.sensor
        if (sensor.type == Sensor.TYPE_GYROSCOPE) {
            // 从 x、y、z 轴的正向位置观看处于原始方位的设备，则有：
            // 绕 x 轴旋转的pitch 绕y轴旋转的是 roll 绕z轴旋转的是yaw
            if (timestamp != 0L) {
                // Sensor timestamps are in nanoseconds, so multiplying by NS2S gives the interval
                // in seconds. For example, a 20,000,000 ns gap gives dT = 0.02 s. Rate times dT is
                // the angle turned in that interval, in radians.
                val dT = (event.timestamp - timestamp) * NS2S
                angle[0] += event.values[0] * dT
                angle[1] += event.values[1] * dT
                angle[2] += event.values[2] * dT
                val anglex = Math.toDegrees(angle[0].toDouble()).toFloat()
                val angley = Math.toDegrees(angle[1].toDouble()).toFloat()
                val anglez = Math.toDegrees(angle[2].toDouble()).toFloat()
                currentYawAngleX = anglex
                currentYawAngleY = angley
            }
            // The timestamp is updated on every gyroscope event, including the first. The next
            // event then integrates only the interval since this one.
            timestamp = event.timestamp
            isGY = true
        } else {
            if (event.sensor.type == Sensor.TYPE_ACCELEROMETER) {
                // The values are cloned because the event's array may be reused by the sensor
                // framework after the callback returns.
                acceleromterValues = event.values.clone()
            } else if (event.sensor.type == Sensor.TYPE_MAGNETIC_FIELD) {
                magneticValues = event.values.clone()
            }
            // 两种传感器数据都到达后才能计算方向
            if (acceleromterValues == null || magneticValues == null) {
                return
            }
            val R = FloatArray(9)
            val values = FloatArray(3)
            // The rotation matrix needs both the gravity and the magnetic vectors. The guard above
            // ensures neither is null by this point. Once both have arrived, every later event
            // from either sensor recomputes the orientation.
            SensorManager.getRotationMatrix(R, null, acceleromterValues, magneticValues)
            SensorManager.getOrientation(R, values)
            //这里得到的是弧度
            val x = Math.toDegrees(values[0].toDouble()).toFloat()
            //x是手机垂直的方向 就是陀螺仪的yaw 左右是0-180度 x轴正向是0
            val y = Math.toDegrees(values[1].toDouble()).toFloat()
            val z = Math.toDegrees(values[2].toDouble()).toFloat()
            // On the accelerometer and magnetometer path, the absolute orientation is added to the
            // running angle array on every event. Only the X and Z values are copied into
            // currentYawAngle*. Y is left as it was.
            angle[0] += x
            angle[1] += y
            angle[2] += z
            currentYawAngleX = x
            currentYawAngleZ = z
            isGY = false
        }
    }

    companion object {
        /**
         * 当前相机模式
         */
        @JvmField
        var currentCameraMode: Int = 5
    }
}
