package com.telnevia.android.camera

import android.bluetooth.BluetoothAdapter
import android.bluetooth.BluetoothHeadset
import android.bluetooth.BluetoothManager
import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import android.graphics.Canvas
import android.graphics.Rect
import android.hardware.SensorEventListener
import android.os.Handler
import android.os.Message
import android.view.MotionEvent
import android.view.View
import android.widget.ImageView
import android.widget.ListView
import android.widget.TextView
import androidx.fragment.app.Fragment
import com.telnevia.android.camera.bluemic.BtScoController
import com.telnevia.android.camera.bluemic.ChooseVoiceSrcDialog
import com.telnevia.android.camera.camera.CameraController
import com.telnevia.android.camera.camera.ICameraController
import com.telnevia.android.camera.entity.FaceData
import com.telnevia.android.camera.entity.ZoomHandler
import com.telnevia.android.camera.gl.MyTextureView
import com.telnevia.android.camera.picture.ObjectStrackController
import com.telnevia.android.camera.utils.FileUtils
import com.telnevia.android.camera.widget.CameraParameterController
import com.telnevia.android.camera.widget.CanvasView
import com.telnevia.android.camera.widget.FaceCanvasView
import com.telnevia.android.camera.widget.FaceObjectCavas
import com.telnevia.android.camera.widget.RuleView
import com.telnevia.android.camera.widget.TRule
import com.telnevia.basic.util.getMMKV
import com.telnevia.objtrack.MObjectTrackingViewNew
import com.telnevia.objtrack.ObjectTrackThreadCallback
import com.telnevia.objtrack.ObjectTrackViewCallback
import com.telnevia.router.gimbal.GimbalStateObserver
import com.telnevia.router.gimbal.IGimbalService
import com.snail.commons.utils.Logger
import kotlin.jvm.JvmField
import kotlin.math.min
import kotlin.math.sqrt

class CameraFragment : Fragment(), SensorEventListener, ZoomHandler.OnZoomChangeListener, FaceObjectCavas.FaceObjectCallback {

    /**
     * Each new instance resets professional mode, the photo timer and the stored gimbal model. It
     * then selects mode 11 when the stored flag says video, or mode 5 otherwise. This runs in the
     * constructor, so it happens again whenever the fragment is recreated.
     */
    init {
        getMMKV().encode("mmkv_professional_mode", false)
        getMMKV().encode("mmkv_camera_photo_timer_selected", 0)
        getMMKV().encode("mmkv_CAMERA_gimbal_Model", "")
        if (getMMKV().decodeBool("mmkv_camera_video_or_photo", false)) {
            getMMKV().encode("mmkv_camera_video_mode_selected", 11)
        } else {
            Logger.e("656565658154", "  进来了  init  $currentCameraMode ")
            getMMKV().encode("mmkv_camera_phone_mode_selected", 5)
        }
    }

    private var mIsRecording = false

    private var btScoController: BtScoController? = null
    private var chooseVoiceSrcDialog: ChooseVoiceSrcDialog? = null
    private val receiver = object : BroadcastReceiver() {
        override fun onReceive(context: Context, intent: Intent) {
            if (BluetoothHeadset.ACTION_CONNECTION_STATE_CHANGED == intent.action) {
                //蓝牙耳机连接状态发生变化
                chooseVoiceSrcDialog?.updateViews()
            } else if (BluetoothAdapter.ACTION_STATE_CHANGED == intent.action) {//蓝牙开关状态发生变化
                val bluetoothManager = context.applicationContext.getSystemService(Context.BLUETOOTH_SERVICE) as? BluetoothManager
                if (bluetoothManager != null && bluetoothManager.adapter != null) {
                    val bluetoothAdapter: BluetoothAdapter = bluetoothManager.adapter
                    // SCO is stopped only when Bluetooth has been switched fully off and the
                    // controller reports support. Intermediate states such as turning off are
                    // ignored.
                    if (bluetoothAdapter.state == BluetoothAdapter.STATE_OFF && btScoController != null && btScoController!!.isSupport) {
                        btScoController?.stop()
                    }
                }
            }
        }
    }

    /**
     * 云台系统管理
     */
    private var gimbalService: IGimbalService? = null
    private var gimbalSeries: String = ""
    private var gimbalProtocolType: Int = 0
    private var gimbalYawDirection: Int = 0 //左右反向

    private var gimbalPitchDirection: Int = 0 //上下反向
    private var gimbalYawSpeedGain: Int = -1 //水平转速
    private var gimbalPitchSpeedGain: Int = -1 //垂直转速
    private var gimbalInstallationMethod: Int = 1// 安装方式

    internal var hitchcockDuration = 1
    internal var hitchcockEnd = 2
    internal var isHitchcockEndZoomIn = true

    internal var myHandler: Handler? = null

    private val gimbalStateObserver = object : GimbalStateObserver {

        override fun onSwitchCamera() {
            requireView().findViewById<ImageView>(R.id.ivSwitchCamera).performClick()
        }

        override fun onAdjustParam(action: Int, speed: Int) {
        }

        override fun onZoom(type: Int, speed: Int) {
            // Zoom is forced onto the W/T parameter only when the parameter list is hidden. While
            // the list is already open, whichever parameter the user selected stays selected.
            if (requireView().findViewById<ListView>(R.id.lvCameraParameter).visibility != View.VISIBLE) {
                cameraProController?.cameraParamChangeToKey("W/T")
            }
            requireView().findViewById<TextView>(R.id.tvAELock).visibility = View.GONE
            requireView().findViewById<ListView>(R.id.lvCameraParameter).visibility = View.VISIBLE
            ZoomHandler.getInstance().updateOriginalZoomState(type, speed)
        }

        override fun onBleConnectionChange(series: String, model: String, protocolType: Int, state: Int) {
            gimbalModel = model
            getMMKV().encode("mmkv_CAMERA_gimbal_Model", gimbalModel)
            gimbalSeries = series
            gimbalProtocolType = protocolType
            // State 0 means disconnected and 2 means connected, while 1 only stops SCO. Any other
            // value is ignored. The joystick and installation settings are fetched again on each
            // connect, so the getters below return fresh values.
            when (state) {
                0 -> {//未连接
                    BLUTOOTH_OK = false
                    requireView().findViewById<ImageView>(R.id.ivBluetooth).isSelected = false
                }
                1 -> {
                    if (btScoController != null && btScoController!!.isSupport) {
                        btScoController?.stop()
                    }
                }
                2 -> {//已连接
                    BLUTOOTH_OK = true
                    getJoystickSetting()
                    getGimbalInstallationMode()
                    requireView().findViewById<ImageView>(R.id.ivBluetooth).isSelected = true
                }
            }
        }

        override fun onVideoKeyDown() {
            // The video key is ignored while stacked-picture or moving-light capture is running,
            // or while the fragment is hidden. In photo mode it acts as the shutter instead of
            // starting a recording.
            if (!requireView().findViewById<MyTextureView>(R.id.recorderView).isStackPicWorking() && !requireView().findViewById<MyTextureView>(R.id.recorderView).isMovingLightWorking() && isVisible()) {
                if (getMMKV().decodeBool("mmkv_camera_video_or_photo", false)) {
                    requireView().findViewById<ImageView>(R.id.ivTakePicture).performClick()
                } else {
                    onGimbalVideoEvent()
                }
            }
        }

        override fun onPhotoKeyDown() {
            requireView().findViewById<ImageView>(R.id.ivTakePicture).performClick()
            InternalCameraModule.instance.eventBus.post("com.feiyu.camera_shutter_notify")
        }

        override fun onSwitchCameraParamSetting() {
            cameraProController?.cameraParamChange()
        }

        override fun onSwitchCameraMode() {
            // Mode switching from the gimbal is blocked while recording and in camera mode 8.
            if (!mIsRecording && currentCameraMode != 8) {
                requireView().findViewById<ImageView>(R.id.ivSwitchVideoMode).performClick()
            }
        }

        override fun onGimbalState(followMode: Int, courseAngle: Float, rollAngle: Float, pitchAngle: Float, batLevel: Int) {
        }
    }

    //人脸追踪，物体追踪 封装类
    private var mTrackingView: MObjectTrackingViewNew? = null
    private var cavasView: CanvasView? = null
    private var faceCanvasView: FaceCanvasView? = null

    private var cameraController: CameraController? = null
    private var cameraId: Int = 0
    internal var larstDegree = 0

    private var isDown = false
    private var isFaceOpen = false
    private var isObjectOpen = false

    private val objectTrackThreadCallback = object : ObjectTrackThreadCallback {

        override fun getScreenRotationOrientation(): Int {
            return larstDegree
        }

        override fun getGimbalModel(): String {
            return gimbalModel
        }

        override fun getScreenOrientation(): Int {
            return currentRotation
        }

        // The tracker is always told camera mode 3, whatever currentCameraMode holds.
        override fun getCameraMode(): Int {
            return 3
        }

        override fun getJoystickCourseIfReverse(): Int {

            return gimbalYawDirection
        }

        override fun getJoystickPitchIfReverse(): Int {

            return gimbalPitchDirection
        }

        override fun getJoystickCourseSpeed(): Int {

            return gimbalYawSpeedGain
        }

        override fun getJoystickPitchSpeed(): Int {
            return gimbalPitchSpeedGain
        }

        override fun getInstallationMethod(): Int {
            return gimbalInstallationMethod
        }

        override fun getCameraLens(): Boolean {
            return cameraController?.getCameraFeature()?.isFrontFace ?: false
        }

        override fun onMoveJoystick(course: Int, pitch: Int) {
            // On gimbals whose pitch joystick behaves the same as Vimble2, the pitch sign is
            // inverted before the gimbal is moved. Course is never inverted.
            if (gimbalService?.isPitchJoystickControlSameVimble2 == true) {
                moveGimbal(course, -pitch)
            } else {
                moveGimbal(course, pitch)
            }
        }
    }


    private val objectTrackViewCallback = object : ObjectTrackViewCallback {

        override fun setIsTou(isTou: Boolean) {

        }

        override fun setIsTouchUp(isTouchUp: Boolean) {

        }

        override fun getIsBlutoothOK(): Boolean {
            return BLUTOOTH_OK
        }

        override fun getCameraMode(): Int {
            return 3
        }

        override fun getTrackMode(): Int {

            // Face tracking takes priority over object tracking. 1 means face, 2 means object and
            // 0 means free.
            return when {
                isFaceOpen() -> {//人物
                    1
                }
                isObjectOpen() -> {//物品
                    2
                }
                else -> {//自由
                    0
                }
            }
        }


        override fun onRefreshJoystickSetting() {
            getJoystickSetting()
        }

        override fun onRefreshInstallationMethod() {
            getGimbalInstallationMode()
        }

        override fun onTrakingStatus(isTraking: Boolean) {
            // Tracking status goes through the handler as message 11 with a Boolean payload, so UI
            // changes run on the handler's thread.
            val message = Message()
            message.obj = isTraking
            message.what = 11
            myHandler?.sendMessage(message)
        }


        override fun getCameraLens(): Boolean {
            return cameraId == 1
        }

        override fun getScreenOrientation(): Int {
            return larstDegree
        }
    }


    private val overlayListener = object : MObjectTrackingViewNew.OverlayListener {
        override fun onTouchActionDown() {//按下事件
            // The finger-down flag is read back by ObjectTrackFingerIsDown, so it must be set
            // before tracking stops or restarts.
            setDown(true)
            requireView().findViewById<MyTextureView>(R.id.recorderView).stopObjectTracking()
        }

        override fun onTouchActionUp(x: Int, y: Int, w: Int, h: Int) {//抬起事件
            setDown(false)
            setTracking(true)

            val i = mTrackingView?.width ?: 0
            val j = mTrackingView?.height ?: 0

            val minOfWidthHeight = min(i, j)

            // 视图坐标换算到 720 基准
            val left = x * 720 / minOfWidthHeight
            val top = y * 720 / minOfWidthHeight
            val trackWidth = w * 720 / minOfWidthHeight
            val trackHeight = h * 720 / minOfWidthHeight

            requireView().findViewById<MyTextureView>(R.id.recorderView).startObjectTracking(left, top, trackWidth, trackHeight, screenShotController)
        }

        override fun onDraw(canvas: Canvas, rect: Rect, lost: Boolean) {

        }

    }
    private var screenShotController = object : ObjectStrackController.CallBack {
        override fun onObjectTrackStartResult(resultCode: Int) {
            errorCodeDisplay(resultCode)
            // Message 15 is sent after every start result, whether or not the result code is an
            // error.
            myHandler?.sendEmptyMessage(15)
        }

        override fun ObjectTrackFingerIsDown(): Boolean {
            return isDown()
        }


        override fun onObjectTrackUpdasteResult(x: Int, y: Int, w: Int, h: Int, resultCode: Int) {
            val i2 = mTrackingView?.width ?: 0
            val j2 = mTrackingView?.height ?: 0
            val min2 = min(i2, j2)

            errorCodeDisplay(resultCode)

            // 720 基准坐标换算回视图坐标
            val left = x * min2 / 720
            val top = y * min2 / 720
            val right = (w + x) * min2 / 720
            val bottom = (y + h) * min2 / 720
            val value: Array<Int> = arrayOf(left, top, right, bottom)
            val msg = Message()
            msg.obj = value
            msg.what = 16
            myHandler?.sendMessage(msg)


        }


    }

    private var isAudio = true


    /**
     * 相机参数控制器
     */
    internal var cameraProController: CameraParameterController? = null

    private var useGYToFocus = false
    private var touchX: Int = 0
    private var touchY: Int = 0
    private var currentRotation = 0

    private var autoFocusCallBack: ICameraController.AutoFocusCallBack = object : ICameraController.AutoFocusCallBack {
        override fun focusStart(msg: Message) {
            myHandler?.sendMessage(msg)
        }

        override fun focusComplete() {
            // Focus results are posted 500 ms later as message 1 on success and 2 on error. A new
            // touch removes both, along with message 4, so a stale result cannot hide a fresh
            // focus rectangle.
            myHandler?.sendEmptyMessageDelayed(1, 500)
        }

        override fun focusError() {
            myHandler?.sendEmptyMessageDelayed(2, 500)
        }
    }

    private val faceDetectCallBack: ICameraController.FaceDetectCallBack = object : ICameraController.FaceDetectCallBack {
        private var i = 0
        private var count = 0
        private var time = 50


        override fun onClearFace() {
        }

        override fun onDrawFace(rect: FaceData) {

            i++
            if (rect.bounds.isEmpty) {
                if (faceCanvasView != null) {
                    if (faceCanvasView!!.isTrack) {
                        // Empty face frames are counted only while a face is being tracked. After
                        // 50 empty frames in a row tracking is dropped and reported as stopped. A
                        // frame with a face resets the count to 0.
                        if (count < time) {
                            count++
                        }
                        //判断是否退出
                        if (count >= time) {
                            faceCanvasView?.isTrack = false
                            objectTrackViewCallback.onTrakingStatus(false)

                        }
                    }
                }
                myHandler?.sendEmptyMessage(6)
            } else {
                count = 0
                // This marks the face as front-lens from cameraId == 1, not from the camera
                // feature used by the thread callback. Both have to agree for mirrored drawing to
                // match.
                rect.isFront = objectTrackViewCallback.getCameraLens()

                val message = Message()
                message.what = 5
                message.obj = rect
                myHandler?.sendMessage(message)
            }
        }
    }

    private var onTouchListener: View.OnTouchListener? = object : View.OnTouchListener {
        private var oldX: Float = 0.toFloat()
        private var oldY: Float = 0.toFloat()

        /**
         * 长按坐标
         */
        private var downX: Float = 0.toFloat()
        private var downY: Float = 0.toFloat()

        /**
         * 长按坐标
         */
        private var downPosx: Float = 0.toFloat()
        private var downPosy: Float = 0.toFloat()

        /**
         * 长按抬起坐标
         */
        private var upPosx: Float = 0.toFloat()
        private var upPosy: Float = 0.toFloat()

        private var index = 5
        private val singleFinger = true
        private val scaleNum: Int = 120

        private var isLongClick = false
        private var isLongClicking = false
        private var isLongClickModule = false
        private var isClick = false
        override fun onTouch(v: View, event: MotionEvent): Boolean {

            if (event.action == MotionEvent.ACTION_DOWN) {
                Logger.e("onTouchListener", " 按下！！！ ")
                downX = event.x
                downY = event.y

                //隐藏变焦尺子
                requireView().findViewById<RuleView>(R.id.rulerView).visibility = View.GONE
                requireView().findViewById<TRule>(R.id.cameraParameterRule)!!.visibility = View.INVISIBLE

                if (event.pointerCount == 1) {
                    // While a focus rectangle is showing, a new touch cancels its pending hide and
                    // result messages.
                    if (isShowFocusRect) {
                        myHandler?.removeMessages(1)
                        myHandler?.removeMessages(2)
                        myHandler?.removeMessages(4)
                    }
                    isLongClicking = true
                    downPosx = event.x
                    downPosy = event.y
                    isClick = true
                    // A front camera without autofocus skips setting the reference X, so later tap
                    // checks compare against a stale value.
                    if (FileUtils.isCameraFrontNoAf(context)) {
                        return true
                    }
                    oldX = event.getX(0)
                } else if (event.pointerCount == 2) {
                    // With two fingers, oldX and oldY hold the finger-to-finger delta rather than
                    // a position, and pinch zoom compares against that delta.
                    val newX = event.getX(0) - event.getX(1)
                    val newY = event.getY(0) - event.getY(1)
                    oldX = newX
                    oldY = newY
                    isClick = false
                }
            }

            if (event.action == MotionEvent.ACTION_MOVE) {

                if (event.pointerCount == 1) {
                    isLongClicking = false
                    if (!isLongClickModule) {
                        // A single-finger move becomes an AE-lock long press only after the hold
                        // check passes with 1000 ms. Once it is set, it is not re-evaluated during
                        // the gesture.
                        isLongClickModule = isLongPressed(downX, downY, event.x, event.y, event.downTime, event.eventTime, 1000)
                    }
                    if (isLongClickModule && !isLongClick) {
                        Logger.e("onTouchListener", " 移动！！！  lockAE  ")
                        isLongClick = true
                        cameraController?.lockAE()
                        requireView().findViewById<TextView>(R.id.tvAELock).visibility = View.VISIBLE
                    }

                    if (isShowFocusRect) {
                        val myX = event.x
                        val myY = event.y
                        if (myX - downPosx > scaleNum || myY - downPosy > scaleNum || downPosx - myX > scaleNum || downPosy - myY > scaleNum) {
                        }
                        downPosx = myX
                        downPosy = myY
                    }

                } else if (event.pointerCount == 2) {
                    val newX = event.getX(0) - event.getX(1)
                    val newY = event.getY(0) - event.getY(1)

                    //两个手指间的距离
                    val distance = sqrt((newX * newX + newY * newY).toDouble())
                    // The gap must change by more than index (5 px) on either axis. Growing zooms
                    // in and shrinking zooms out, and the baseline is updated on every move.
                    val isGreaterX = Math.abs(newX) > Math.abs(oldX) && Math.abs(newX - oldX) > index
                    val isGreaterY = Math.abs(newY) > Math.abs(oldY) && Math.abs(newY - oldY) > index
                    if (isGreaterX || isGreaterY) {
                        cameraProController?.cameraParamChangeToKey("W/T")
                        cameraProController?.gimbalZoom(true)
                    } else if (Math.abs(newX) < Math.abs(oldX) && Math.abs(newX - oldX) > index || Math.abs(newY) < Math.abs(oldY) && Math.abs(newY - oldY) > index) {
                        cameraProController?.cameraParamChangeToKey("W/T")
                        cameraProController?.gimbalZoom(false)
                    }
                    oldX = newX
                    oldY = newY
                    isClick = false

                }
            }

            if (event.action == MotionEvent.ACTION_UP) {
                Logger.e("onTouchListener", " 抬起！！！ ")
                // Message 4 is scheduled 1 s after every release, including the early returns
                // below.
                myHandler?.sendEmptyMessageDelayed(4, 1000)

                if (isShowFocusRect) {
                    return true
                }

                if (event.pointerCount == 1) {
                    if (isLongClicking) {
                        // The check is repeated only when there was no move. It uses a shorter 500
                        // ms threshold, so a still hold of half a second locks AE on release.
                        isLongClickModule = isLongPressed(downX, downY, event.x, event.y, event.downTime, event.eventTime, 500)
                    }
                    if (isLongClickModule && !isLongClick) {
                        Logger.e("onTouchListener", " 抬起！！！  lockAE  ")
                        isLongClick = true
                        cameraController?.lockAE()
                        requireView().findViewById<TextView>(R.id.tvAELock).visibility = View.VISIBLE
                    }
                    // Releasing after a long press keeps AE locked but resets the flags for the
                    // next gesture. Any other release unlocks AE.
                    if (isLongClickModule) {
                        isLongClick = false
                        isLongClickModule = false
                    } else {
                        Logger.e("onTouchListener", " 抬起！！！  unlockAE  ")
                        cameraController?.unlockAE()
                        requireView().findViewById<TextView>(R.id.tvAELock).visibility = View.GONE
                    }
                    if (singleFinger) {
                        upPosx = event.x
                        upPosy = event.y
                    }
                }

                if (event.pointerCount == 1) {
                    // A release more than 50 px from the down X is treated as a drag, not a tap,
                    // so no focus is set.
                    if (Math.abs(event.getX(0) - oldX) > 50) {
                        isClick = false
                    }

                    if (isClick) {
                        if (objectTrackViewCallback.getTrackMode() == 1) {
                            faceCanvasView?.touchFaceId(event)
                        }

                        // Front-lens taps may pick a face but never set the focus point.
                        if (objectTrackViewCallback.getCameraLens()) {
                            return true
                        }

                        myHandler?.removeMessages(1)
                        myHandler?.removeMessages(2)
                        myHandler?.removeMessages(4)
                        cavasView?.setSize(event.x.toInt(), event.y.toInt())
                        // The focus rectangle is not shown while a face is being tracked, or when
                        // cleatrFocusCavas reports true. Focus is still requested either way.
                        if ((faceCanvasView == null || !faceCanvasView!!.isTrack) && !cleatrFocusCavas()) {
                            cavasView?.setFocus_start()
                            isShowFocusRect = true
                        }
                        touchX = event.x.toInt()
                        touchY = event.y.toInt()
                        useGYToFocus = true
                        cameraController?.setFocus(touchX, touchY)

                        oldX = event.getX(0)
                    }
                }
            }

            return true
        }
    }

    private var isGY = true
    private val angle = FloatArray(3)
    private val NS2S = 1e-09f
    private var magneticValues = FloatArray(3)
    private var acceleromterValues = FloatArray(3)

    internal val dbRunnable = DBRunnable()


    inner class DBRunnable : Runnable {
        override fun run() {
            val decibel = requireView().findViewById<MyTextureView>(R.id.recorderView).recorderDB
            requireView().findViewById<ImageView>(R.id.ivVoicePhone).setImageLevel(this@CameraFragment.getVoiceLevel(decibel))

            // This reschedules itself every second until its callbacks are removed from myHandler.
            // It calls requireView, so it throws if it runs after the view is destroyed.
            myHandler?.postDelayed(this, 1000)
        }
    }

    companion object {
        @JvmField
        var BLUTOOTH_OK = false

        /**
         * These values are shared by every instance through the companion object. BLUTOOTH_OK and
         * gimbalModel follow the most recent connection event.
         */
        var isShowFocusRect = false

        @JvmField
        var currentCameraMode = 5

        @JvmField
        var gimbalModel: String = ""
    }
}
