/*
 * Runs the camera preview screen: it ties the MyTextureView renderer to the photo, video,
 * panorama, stacking, light-trail, time-lapse and zoom-sweep capture modes, selected by the
 * integer currentCameraMode that is stored in MMKV. Input comes from click listeners, from a touch
 * listener on the overlay container, from EventBus events on the internal camera module's bus and
 * from gimbal callbacks through GimbalStateObserver. Most of these routes hand their UI work to
 * myHandler, whose message codes are the companion constants. Face and object tracking run on
 * worker threads that read gimbal joystick settings through objectTrackThreadCallback and steer
 * the gimbal through moveGimbal; their results come back as handler messages that draw overlays.
 * The lifecycle order matters: onViewCreated builds the overlays and listeners, onResume opens the
 * camera and builds the parameter controller, and onPause stops recording, panorama, tracking and
 * sensors.
 */
package com.telnevia.android.camera

import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import android.hardware.SensorEventListener
import android.hardware.SensorManager
import android.os.Handler
import android.util.Size
import android.view.View
import android.widget.ImageView
import androidx.fragment.app.Fragment
import com.alibaba.android.arouter.facade.annotation.Autowired
import com.telnevia.android.camera.bluemic.BtScoController
import com.telnevia.android.camera.bluemic.ChooseVoiceSrcDialog
import com.telnevia.android.camera.bluemic.MicVolumeCollector
import com.telnevia.android.camera.camera.CameraController
import com.telnevia.android.camera.camera.ICameraController
import com.telnevia.android.camera.camera.VideoSize
import com.telnevia.android.camera.dialog.HitchcockModeDialog
import com.telnevia.android.camera.dialog.timelapse.TrackDelayModeDialog
import com.telnevia.android.camera.entity.ZoomHandler
import com.telnevia.android.camera.gl.MyTextureView
import com.telnevia.android.camera.widget.CameraParameterController
import com.telnevia.android.camera.widget.CanvasView
import com.telnevia.android.camera.widget.FaceCanvasView
import com.telnevia.android.camera.widget.FaceObjectCavas
import com.telnevia.android.camera.widget.GridLinesCanvas
import com.telnevia.android.camera.widget.HitchcockController
import com.telnevia.android.camera.widget.IPanoStitcher
import com.telnevia.android.camera.widget.PanoPreview
import com.telnevia.android.camera.widget.ProcessFaceThread
import com.telnevia.basic.model.OrientationListener
import com.telnevia.basic.ui.dialog.normal.LoadDialog
import com.telnevia.objtrack.MObjectTrackingViewNew
import com.telnevia.objtrack.MTrackerThreadNew
import com.telnevia.router.gimbal.IDelayPhotographyPathService
import com.telnevia.router.gimbal.IGimbalModule
import com.telnevia.router.gimbal.IGimbalService
import com.snail.widget.HorizontalLabelPicker
import java.io.File
import kotlin.jvm.JvmField
import android.bluetooth.BluetoothAdapter
import android.bluetooth.BluetoothHeadset
import android.bluetooth.BluetoothManager
import android.graphics.Canvas
import android.graphics.Rect
import android.os.Message
import android.view.MotionEvent
import android.widget.ListView
import android.widget.TextView
import com.telnevia.android.camera.entity.FaceData
import com.telnevia.android.camera.picture.ObjectStrackController
import com.telnevia.android.camera.utils.FileUtils
import com.telnevia.android.camera.widget.RuleView
import com.telnevia.android.camera.widget.TRule
import com.telnevia.basic.util.getMMKV
import com.telnevia.objtrack.ObjectTrackThreadCallback
import com.telnevia.objtrack.ObjectTrackViewCallback
import com.telnevia.router.gimbal.GimbalStateObserver
import com.snail.commons.utils.Logger
import kotlin.math.min
import kotlin.math.sqrt
import android.os.Bundle
import androidx.constraintlayout.widget.Group
import com.alibaba.android.arouter.launcher.ARouter
import android.content.IntentFilter
import android.graphics.Color
import android.graphics.Typeface
import android.os.Build
import android.view.LayoutInflater
import android.view.ViewGroup
import android.widget.Toast
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.recyclerview.widget.RecyclerView
import com.telnevia.android.camera.filter.BeautyFilter
import com.telnevia.android.camera.filter.GPUImageFilter
import com.snail.commons.utils.UiUtils
import java.util.Objects
import com.telnevia.android.camera.dialog.CameraModeDialog
import com.telnevia.android.camera.dialog.CameraMoreSettingsDialog
import com.telnevia.android.camera.dialog.CameraTrackGuideDialog
import com.telnevia.android.camera.util.Utils
import com.telnevia.android.camera.util.ViewUtils
import com.snail.commons.utils.ToastUtils
import com.telnevia.android.camera.entity.EventData
import com.telnevia.android.camera.filter.FilterManager
import com.telnevia.android.camera.widget.AutoPanoStitcher
import com.telnevia.android.camera.widget.Calculator
import com.telnevia.android.camera.widget.PanoStitcher
import com.telnevia.android.camera.widget.PanoUltraWideAngle
import org.greenrobot.eventbus.Subscribe
import org.greenrobot.eventbus.ThreadMode
import com.telnevia.android.camera.widget.OnPanoListener
import android.media.MediaScannerConnection
import android.os.SystemClock
import androidx.annotation.UiThread
import java.io.IOException
import java.text.SimpleDateFormat
import java.util.Date
import android.hardware.Sensor
import android.hardware.SensorEvent
import android.widget.FrameLayout
import com.telnevia.android.camera.widget.TrackerStatusCodes
import android.annotation.SuppressLint
import android.graphics.drawable.ColorDrawable
import android.widget.Chronometer
import android.widget.PopupWindow


/**
 * 相机主界面
 */
@Suppress("TooManyFunctions","LargeClass","unused")
@SuppressLint("CheckResult")
class CameraFragment : Fragment(), SensorEventListener, ZoomHandler.OnZoomChangeListener,
    FaceObjectCavas.FaceObjectCallback {
    /**
     * Constants shared by the handler callback, the mode logic and the MMKV key that stores the
     * photo countdown.
     */
    companion object {
        private const val TAG = "CameraFragment"

        private const val RECORD_REQUEST_CODE = 101

        /**
         * Message codes read by the myHandler callback built in onCreate. The tracking-status
         * message is sent with the literal 11, the same value as UPDATE_FACEIMAG, and the
         * handler's case 11 reads it as a Boolean start/stop flag.
         */
        const val FOCUS_COMPLETE = 1
        const val FOCUS_COMPLETE_IMG_GONE = 0
        const val FOCUS_ERROR = 2
        const val FOCUS_START = 3
        const val FOCUS_CLEAR = 4
        const val DRAW_FACE = 5
        const val CLEAR_FACE = 6
        const val DATA_TO_ACT = 7
        const val PANOING = 8
        const val PANOSURCESS = 9
        const val RESET_MAINTAP = 10
        const val UPDATE_FACEIMAG = 11
        const val HIDDENIMG_NOTIFY = 12
        const val STOP_RECORD_FOR_ERROR = 13
        const val MSG_RECORD_NOTIFY = 14
        const val UPDATE_OBJECT = 15
        const val DRAW_OBJECT = 16
        const val STATIC_DELAY = 4
        const val TRACK_DELAY = 5

        /**
         * Delays in milliseconds: 500 before the focus result frame is shown, and 1000 before the
         * focus frame is cleared after a result or after the finger lifts.
         */
        const val time_complete_or_error: Long = 500
        const val time_gone: Long = 1000

        /**
         * Static, so it is shared by every instance and by code outside the class. Its starting
         * value DRAW_FACE equals 5, the same number this class treats as normal photo mode, which
         * the mode event announces with tv_normal_photo.
         */
        @JvmField
        var currentCameraMode = DRAW_FACE
        /**
         * True while the tap-focus frame is on screen. The touch listener then cancels pending
         * focus messages on a press and consumes the next lift without refocusing. FOCUS_CLEAR
         * sets it back to false.
         */
        var isShowFocusRect = false
        const val OVERLAPPING_MODE = 1
        const val LIGHTRAIL_MODE = 2
        const val NORMAL_MODE = 3

        /**
         * Last gimbal model reported by onBleConnectionChange. It is persisted to MMKV, compared
         * in getJoystickSetting and in the mode 10 check, and returned to the tracking threads.
         */
        @JvmField
        var gimbalModel = ""

        // 是否连上了蓝牙麦
        @JvmField
        var BLUTOOTH_OK = false

        /**
         * The init block and the photo branch of the shutter read and write this key; the init
         * block uses the same literal string.
         */
        private const val CAMERA_MODE_PHOTO_TIME_SET_KEY = "mmkv_camera_photo_timer_selected"
    }

    /**
     * Filled by ARouter.inject in onCreate. It stays null before that call, and every use of it is
     * null-safe.
     */
    @JvmField
    @Autowired
    var gimbalModule: IGimbalModule? = null
    /**
     * Taken from gimbalModule in onCreate. All gimbal commands (joystick, follow mode, settings,
     * scan) go through it with safe calls, so they do nothing when no module was injected.
     */
    private var gimbalService: IGimbalService? = null
    var delayPathService: IDelayPhotographyPathService? = null

    private var current_parameter_type = 0//当前调节类型
    /**
     * Set when a photo countdown starts in mode 5. A second shutter press while it is set cancels
     * the countdown, and TimerRunnable clears it after the picture is taken.
     */
    private var mIsTimerRunning = false//是否是定时拍拍照

    /**
     * Seconds left on the photo countdown. It is reloaded from MMKV on each start and decremented
     * by TimerRunnable once per second.
     */
    private var mCurrentTimer = 0
    /**
     * Built in onCreate without an explicit looper, on the main thread, so its callback and every
     * message sent to it run on the UI thread even when worker threads send them.
     */
    var myHandler: Handler? = null


    /**
     * Orientation angles written by onSensorChanged, from either the gyroscope integration or the
     * accelerometer/magnetometer fallback.
     */
    private var currentYawAngleX = 0.0f
    private var currentYawAngleY = 0.0f
    private var currentYawAngleZ = 0.0f

    /**
     * The active panorama engine, picked by mode (180 or 360 auto, free, ultra-wide).
     * newPanoInstance attaches the preview and lifecycle listeners to whichever instance is
     * current.
     */
    private var panoStitcher: IPanoStitcher? = null
    private var panoPreview: PanoPreview? = null
    private var orientationListener: OrientationListener? = null

    /**
     * Raw orientation in degrees as reported by the OrientationListener. Toasts and the panorama
     * preview use it unchanged.
     */
    private var larstViewDirection = 0// 当前 play panoPreview下的方向

    /**
     * Second main-thread handler that runs only the photo countdown and the zoom-sweep countdown;
     * onDestroy clears it as well.
     */
    val mHandler: Handler = Handler()

    var cameraProController: CameraParameterController? = null
    /**
     * Flash state switched between 0 and 1 by the flash event and passed to openFlash.
     */
    private var flash_status = 0

    // Picture profiles.
    private var mPictureSize: Size? = null       // Save-picture resolution.
    /**
     * Chosen by setResolution from the camera's supported list. startRecording returns early while
     * it is null, and its equality with three fixed sizes picks the resolution badge.
     */
    private var mVideoSize: VideoSize? = null    // Save-video resolution.
    private var mPanoResolutionSize: Size? = null  // 全景照片规格


    /**
     * One shared instance, so removeCallbacks(timerRunnable) can cancel a countdown that is under
     * way.
     */
    private val timerRunnable = TimerRunnable()

    /**
     * Counts onZoomHandleComplete calls so that only every fourth one turns into a zoom step.
     */
    private var mCount = 0

    private var mOutputFile: File? = null
    /**
     * Both flags mirror the capture state: isVideoMode is reloaded from MMKV in onResume, and
     * mIsRecording is set when the renderer starts recording and cleared in stopRecording.
     */
    private var isVideoMode = false
    private var mIsRecording = false
    /**
     * Set by the delay service's onStop so that stopRecording skips exitTimeLapseMode; the service
     * already ended the session.
     */
    private var mIsVideoStop = false
    /**
     * Marks a recording started by the gimbal video key; stopRecording then switches back to the
     * stored photo mode and photo shutter art.
     */
    private var isLongPressVideo = false//判断秒拍是不是长按状态；

    /**
     * Loading dialog shown when a panorama starts and dismissed by the stitcher's onStart or
     * onError.
     */
    private var prepareDialog: LoadDialog? = null//准备拍摄和录制的dialog
    private var toastRotation = 0

    private var isClose = false // 用于检测是否按下了滑块的关闭按钮

    /**
     * Cleared by stopFaceTracking.
     */
    private var using_face_detection = false //用于标记当前是否在进行人脸识别
    private var processFaceThread: ProcessFaceThread? = null
    private var faceObjectCavas: FaceObjectCavas? = null

    /**
     * Reset to 0 each time initSensor registers listeners.
     */
    private var tempAngle = 0f

    /**
     * True from the overlay's touch-down until its touch-up. The renderer's tracking callback
     * reads it through ObjectTrackFingerIsDown.
     */
    private var isDown = false
    /**
     * Set after a tap focus so that TimerRunnable refocuses at the tapped point after a timed
     * photo instead of the view centre; onPause clears it.
     */
    private var useGYToFocus = false
    private var gridLinesCanvas: GridLinesCanvas? = null
    private var mTrackingView: MObjectTrackingViewNew? = null
    private var trackerThreadNew: MTrackerThreadNew? = null
    private var cavasView: CanvasView? = null
    private var faceCanvasView: FaceCanvasView? = null


    /**
     * True while the face/object tracking UI is on. The ivFaceObject button uses it as a toggle,
     * and mode changes call stopFaceOrObjectTracking when it is set.
     */
    private var isFirstOpenTrack = false
    /**
     * The two flags are kept exclusive by changeType and both cleared by close. getTrackMode turns
     * them into 1 (face), 2 (object) or 0.
     */
    private var isFaceOpen = false
    private var isObjectOpen = false
    private var isFaceOrObjectTrackingOn = false
    private var isTrackOK = false

    /**
     * Last tapped point in container pixels, reused by TimerRunnable for refocusing.
     */
    private var touchX = 0
    private var touchY = 0
    private var isTou = false

    /**
     * Both are derived from the device orientation in setRotation. The mapping is shown there.
     */
    private var panoViewRotation = 0
    private var currentRotation = 0     // 当前有效的旋转角度， 0度、90度、180度、270度

    /**
     * Joystick speed gains and direction multipliers from getJoystickSetting, handed unchanged to
     * the tracking threads through objectTrackThreadCallback.
     */
    private var gimbalYawSpeedGain = 0    // 速度增益, 水平方向轴的速度增益
    private var gimbalPitchSpeedGain = 0  // 垂直方向轴的回缩增益

    private var gimbalYawDirection = 0    // 水平方向轴的返回值倍乘
    private var gimbalPitchDirection = 0  // 垂直方向轴的返回值倍乘

    // 云台的安装方式， 0 - 普通安装， 1 - 侧倒安装， 2 - 底部安装
    private var gimbalInstallationMethod = 0
    /**
     * Series and protocol type of the connected gimbal, set by onBleConnectionChange. moveGimbal
     * checks the protocol type.
     */
    private var gimbalSeries = ""
    private var gimbalProtocolType = 0
    private var isBeautyFilter = false

    //延时相关
    private var mStaticDelayOrTrackDelay = -1

    var hitchcockDialog: HitchcockModeDialog? = null
    /**
     * Set in setRotation as the mirrored orientation (90 becomes 270, 270 becomes 90). It is the
     * rotation passed to every photo, video, stack, light-trail and panorama call, and the
     * tracking threads read it as the screen rotation.
     */
    var larstDegree = 0// 本次云台移动的角度
    /**
     * Seconds left on the zoom-sweep countdown; it starts at 5 and is reset to 5 when the
     * countdown ends.
     */
    private var mhitchcockTimer = 5
    var mIsHitchcockTimerRunning = false
    /**
     * Zoom-sweep settings read when the countdown ends: the duration in seconds, the end zoom
     * factor and the sweep direction.
     */
    var hitchcockDuration = 0
    var hitchcockEnd = 0
    var isHitchcockEndZoomIn = false

    /**
     * One shared instance, so the countdown reposts the same object each second.
     */
    val hitchcockTimerRunnable = HitchcockTimerRunnable()
    private var hasKnob = false
    /**
     * Non-null only while a zoom-sweep recording is active. Its onRecordEnd clears it, and
     * stopHichcockRecording tells it to abort through onError.
     */
    private var hitchcockController: HitchcockController? = null

    var trackDelayDialog: TrackDelayModeDialog? = null

    private var isTracking = false

    /**
     * Set when the delay service stops while the delay dialog is open, so the dialog's
     * closeCallback does not call exitTimeLapseMode a second time.
     */
    private var isTrackDelayStop = false

    // 麦克风
    private lateinit var labelPickerBuilder: HorizontalLabelPicker.Builder
    /**
     * Microphone source UI and Bluetooth SCO control. btScoController is started or stopped from
     * the voice-source selection, the adapter-off broadcast and the gimbal link state.
     */
    private var chooseVoiceSrcDialog: ChooseVoiceSrcDialog? = null
    private var btScoController: BtScoController? = null
    private var micVolumeCollector: MicVolumeCollector? = null
    /**
     * Polls recorder loudness once per second while recording; started by updateVoiceCallBack and
     * stopped by stopVoiceCallback.
     */
    private val dbRunnable = DBRunnable()

    /**
     * Whether the next recording captures audio. Slow motion (mode 12) turns it off; the other
     * modes handled in startRecording turn it on.
     */
    private var isAudio = false

    /**
     * Taken from the renderer in openCameras, so it is null until the first onResume. Every use of
     * it is null-safe.
     */
    private var cameraController: CameraController? = null

    /**
     * Index into getSupportedCameraIds; the switch button flips it between 0 and 1.
     * objectTrackViewCallback treats 1 as the front lens.
     */
    private var cameraId = 0

    private var sensorManager: SensorManager? = null


    //纳秒转换为秒
    private val NS2S = 1.0f / 1000000000.0f
    /**
     * Timestamp in nanoseconds of the previous gyroscope event. 0 means no earlier sample, so the
     * first event only records the time.
     */
    private var timestamp: Long = 0
    private var isGY = false
    /**
     * Running sums per axis: radians integrated from the gyroscope, or orientation degrees added
     * on every event in the fallback path.
     */
    private val angle = FloatArray(3)
    private var acceleromterValues //加速度传感器参数
            : FloatArray? = null
    private var magneticValues //地磁场传感器参数
            : FloatArray? = null

    /**
     * Runs when the fragment object is constructed, before onCreate reads MMKV. It turns
     * professional mode off, sets the photo countdown to 0, clears the stored gimbal model and
     * resets the stored mode on the side last used: video goes back to 11 (normal video), photo to
     * 5 (normal photo). A new instance therefore always starts in a normal mode.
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

    /**
     * Registered in onCreate through initBroadcastReceiver and unregistered in onDestroy. It keeps
     * the voice-source dialog and the SCO link consistent with the Bluetooth state.
     */
    private val receiver = object : BroadcastReceiver() {
        override fun onReceive(context: Context, intent: Intent) {
            if (BluetoothHeadset.ACTION_CONNECTION_STATE_CHANGED == intent.action) {
                //蓝牙耳机连接状态发生变化
                chooseVoiceSrcDialog?.updateViews()
            } else if (BluetoothAdapter.ACTION_STATE_CHANGED == intent.action) {//蓝牙开关状态发生变化
                // When the adapter turns off, SCO audio is stopped, but only if the controller
                // exists and reports support.
                val bluetoothManager = context.applicationContext.getSystemService(Context.BLUETOOTH_SERVICE) as? BluetoothManager
                if (bluetoothManager != null && bluetoothManager.adapter != null) {
                    val bluetoothAdapter: BluetoothAdapter = bluetoothManager.adapter
                    if (bluetoothAdapter.state == BluetoothAdapter.STATE_OFF && btScoController != null && btScoController!!.isSupport()) {
                        btScoController?.stop()
                    }
                }
            }
        }
    }

    /**
     * Gimbal button and link callbacks, registered in onViewCreated and unregistered in onDestroy.
     * Most buttons call performClick on the matching on-screen control so they follow the same
     * path as a tap; the requireView calls assume the view exists when a callback arrives.
     */
    private val gimbalStateObserver = object : GimbalStateObserver {

        override fun onSwitchCamera() {
            requireView().findViewById<ImageView>(R.id.ivSwitchCamera).performClick()
        }

        override fun onAdjustParam(action: Int, speed: Int) {
        }

        // A gimbal zoom switches the parameter list to the W/T entry unless the list is already
        // visible, shows the list, hides the AE lock label and passes type and speed on to the
        // shared ZoomHandler.
        override fun onZoom(type: Int, speed: Int) {
            if (requireView().findViewById<ListView>(R.id.lvCameraParameter).visibility != View.VISIBLE) {
                cameraProController?.cameraParamChangeToKey("W/T")
            }
            requireView().findViewById<TextView>(R.id.tvAELock).visibility = View.GONE
            requireView().findViewById<ListView>(R.id.lvCameraParameter).visibility = View.VISIBLE
            ZoomHandler.instance.updateOriginalZoomState(type, speed)
        }

        // Persists the reported model and stores series and protocol. State 0 marks the gimbal
        // disconnected, state 1 stops SCO audio, and state 2 marks it connected and requests fresh
        // joystick and installation settings.
        override fun onBleConnectionChange(series: String, model: String, protocolType: Int, state: Int) {
            gimbalModel = model
            getMMKV().encode("mmkv_CAMERA_gimbal_Model", gimbalModel)
            gimbalSeries = series
            gimbalProtocolType = protocolType
            when (state) {
                0 -> {//未连接
                    BLUTOOTH_OK = false
                    requireView().findViewById<ImageView>(R.id.ivBluetooth).isSelected = false
                }
                1 -> {
                    if (btScoController != null && btScoController!!.isSupport()) {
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

        // Ignored while stacking or light-trail capture runs or while the fragment is hidden. On
        // the video side it presses the shutter; on the photo side it starts a recording that
        // stopRecording later turns back into photo mode.
        override fun onVideoKeyDown() {
            if (!requireView().findViewById<MyTextureView>(R.id.recorderView).isStackPicWorking && !requireView().findViewById<MyTextureView>(R.id.recorderView).isMovingLightWorking && isVisible()) {
                if (getMMKV().decodeBool("mmkv_camera_video_or_photo", false)) {
                    requireView().findViewById<ImageView>(R.id.ivTakePicture).performClick()
                } else {
                    onGimbalVideoEvent()
                }
            }
        }

        // Presses the shutter and posts the shutter-notify string on the module's event bus.
        override fun onPhotoKeyDown() {
            requireView().findViewById<ImageView>(R.id.ivTakePicture).performClick()
            InternalCameraModule.instance.eventBus.post("com.feiyu.camera_shutter_notify")
        }

        override fun onSwitchCameraParamSetting() {
            cameraProController?.cameraParamChange()
        }

        // Blocked during a recording and in mode 8, so the photo/video switch cannot change sides
        // mid-session.
        override fun onSwitchCameraMode() {
            if (!mIsRecording && currentCameraMode != 8) {
                requireView().findViewById<ImageView>(R.id.ivSwitchVideoMode).performClick()
            }
        }

        override fun onGimbalState(followMode: Int, courseAngle: Float, rollAngle: Float, pitchAngle: Float, batLevel: Int) {
        }
    }

    /**
     * Fragment state read by the face and object tracking threads. Each getter returns the current
     * field value at the moment of the call, and the camera mode is fixed at 3.
     */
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

        // Front-lens flag taken from the camera feature, false when the controller or feature is
        // not ready. The view-side callback answers the same question from cameraId instead.
        override fun getCameraLens(): Boolean {
            return cameraController?.cameraFeature?.isFrontFace ?: false
        }

        // Joystick commands from the tracking threads. Pitch is negated when the gimbal service
        // reports isPitchJoystickControlSameVimble2 as true, then passed to moveGimbal.
        override fun onMoveJoystick(course: Int, pitch: Int) {
            if (gimbalService?.isPitchJoystickControlSameVimble2() == true) {
                moveGimbal(course, -pitch)
            } else {
                moveGimbal(course, pitch)
            }
        }
    }


    /**
     * Callbacks given to the face and object overlay views. They expose the link flag, the
     * tracking mode, the lens and the orientation, and they route tracking on/off through
     * myHandler.
     */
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

        // Face mode is checked first, so face wins if both flags were ever set together. For
        // example, isFaceOpen=false and isObjectOpen=true returns 2.
        override fun getTrackMode(): Int {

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

        // Views may call this off the UI thread, so the flag travels as message 11 and the
        // handler's case 11 starts or stops the tracker that matches the current mode.
        override fun onTrakingStatus(isTraking: Boolean) {
            val message = Message()
            message.obj = isTraking
            message.what = 11
            myHandler?.sendMessage(message)
        }


        // Uses cameraId, so the answer follows the switch button, not the camera feature.
        override fun getCameraLens(): Boolean {
            return cameraId == 1
        }

        override fun getScreenOrientation(): Int {
            return larstDegree
        }
    }


    /**
     * Touch events on the object-tracking overlay. A press stops the renderer's tracker; a lift
     * starts tracking the drawn rectangle.
     */
    private val overlayListener = object : MObjectTrackingViewNew.OverlayListener {
        override fun onTouchActionDown() {//按下事件
            isDown = true
            requireView().findViewById<MyTextureView>(R.id.recorderView).stopObjectTracking()
        }

        override fun onTouchActionUp(x: Int, y: Int, w: Int, h: Int) {//抬起事件
            isDown = false
            setTracking(true)

            val i = mTrackingView?.width ?: 0
            val j = mTrackingView?.height ?: 0

            // Selection coordinates are scaled to a 720-pixel basis using the shorter view side.
            // For a 1080×1920 view, x=540 becomes 540*720/1080 = 360. The integer division
            // truncates, and the view needs a non-zero size because that side is the divisor.
            val minOfWidthHeight = min(i, j)

            // 视图坐标换算到 720 基准
            val left = x * 720 / minOfWidthHeight
            val top = y * 720 / minOfWidthHeight
            val trackWidth = w * 720 / minOfWidthHeight
            val trackHeight = h * 720 / minOfWidthHeight

            // The renderer reports start and updates through screenShotController, which maps the
            // 720-basis results back to view pixels.
            requireView().findViewById<MyTextureView>(R.id.recorderView).startObjectTracking(left, top, trackWidth, trackHeight, screenShotController)
        }

        override fun onDraw(canvas: Canvas, rect: Rect, lost: Boolean) {

        }

    }
    /**
     * Callback from the renderer's object tracker. Each result is classified by errorCodeDisplay
     * before the overlay is redrawn on the main thread.
     */
    private var screenShotController = object : ObjectStrackController.CallBack {
        // A start result updates the overlay status, then UPDATE_OBJECT makes the handler redraw
        // and restart the tracker thread.
        override fun onObjectTrackStartResult(resultCode: Int) {
            errorCodeDisplay(resultCode)
            myHandler?.sendEmptyMessage(UPDATE_OBJECT)
        }

        override fun ObjectTrackFingerIsDown(): Boolean {
            return isDown
        }


        // Reverses the 720 scaling and turns width/height into right/bottom. With side 1080 and
        // x=360, y=120, w=240, h=240 the result is left 540, top 180, right 900, bottom 540, sent
        // as DRAW_OBJECT. A view of size 0 maps everything to 0.
        override fun onObjectTrackUpdasteResult(x: Int, y: Int, w: Int, h: Int, resultCode: Int) {
            val viewWidth = mTrackingView?.width ?: 0
            val viewHeight = mTrackingView?.height ?: 0
            val side = min(viewWidth, viewHeight)

            errorCodeDisplay(resultCode)

            // 720 基准坐标换算回视图坐标
            val left = x * side / 720
            val top = y * side / 720
            val right = (w + x) * side / 720
            val bottom = (y + h) * side / 720
            val value: Array<Int> = arrayOf(left, top, right, bottom)
            val msg = Message()
            msg.obj = value
            msg.what = DRAW_OBJECT
            myHandler?.sendMessage(msg)


        }


    }

    /**
     * Focus results from the camera controller. The start message is forwarded as built by the
     * controller, while complete and error are delayed 500 ms so the focus frame changes after a
     * short pause.
     */
    private var autoFocusCallBack: ICameraController.AutoFocusCallBack = object : ICameraController.AutoFocusCallBack {
        override fun focusStart(msg: Message) {
            myHandler?.sendMessage(msg)
        }

        override fun focusComplete() {
            myHandler?.sendEmptyMessageDelayed(FOCUS_COMPLETE, time_complete_or_error)
        }

        override fun focusError() {
            myHandler?.sendEmptyMessageDelayed(FOCUS_ERROR, time_complete_or_error)
        }
    }

    /**
     * Turns per-frame face results into overlay messages. count tracks consecutive empty frames
     * while a face is tracked, and after 50 of them (time) tracking is switched off.
     */
    private val faceDetectCallBack: ICameraController.FaceDetectCallBack = object : ICameraController.FaceDetectCallBack {
        private var i = 0
        private var count = 0
        private var time = 50


        override fun onClearFace() {
        }

        // An empty frame posts CLEAR_FACE. If the overlay is tracking, the 50th empty frame in a
        // row also clears isTrack and reports tracking as stopped. Any frame with a face resets
        // count to 0 and posts DRAW_FACE with the lens flag filled in.
        override fun onDrawFace(rect: FaceData) {

            i++
            if (rect.bounds.isEmpty()) {
                if (faceCanvasView != null) {
                    if (faceCanvasView!!.isTrack) {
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
                myHandler?.sendEmptyMessage(CLEAR_FACE)
            } else {
                count = 0
                rect.isFront = objectTrackViewCallback.getCameraLens()

                val message = Message()
                message.what = DRAW_FACE
                message.obj = rect
                myHandler?.sendMessage(message)
            }
        }
    }

    /**
     * One listener on the overlay container handles tap-to-focus, long-press AE lock and
     * two-finger zoom. The fields below carry state from press to lift.
     */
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

        // index is the minimum change in pixels between finger gaps that counts as a zoom step.
        // scaleNum is the 120-pixel distance checked while the focus frame is shown.
        private var index = 5
        private val singleFinger = true
        private val scaleNum: Int = 120

        // isLongClicking stays true only until the first single-finger move; isLongClickModule
        // records that a long press was detected; isLongClick keeps the AE lock from being applied
        // twice per press; isClick stays true only if the gesture can still be a tap.
        private var isLongClick = false
        private var isLongClicking = false
        private var isLongClickModule = false
        private var isClick = false
        override fun onTouch(v: View, event: MotionEvent): Boolean {

            // A press hides both zoom rulers. For one finger it cancels pending focus messages if
            // the frame is showing and records the press point. For two fingers it stores the
            // initial finger gap and rules out a tap.
            if (event.action == MotionEvent.ACTION_DOWN) {
                Logger.e("onTouchListener", " 按下！！！ ")
                downX = event.x
                downY = event.y

                //隐藏变焦尺子
                requireView().findViewById<RuleView>(R.id.rulerView).visibility = View.GONE
                requireView().findViewById<TRule>(R.id.cameraParameterRule)!!.visibility = View.INVISIBLE

                if (event.pointerCount == 1) {
                    if (isShowFocusRect) {
                        myHandler?.removeMessages(FOCUS_COMPLETE)
                        myHandler?.removeMessages(FOCUS_ERROR)
                        myHandler?.removeMessages(FOCUS_CLEAR)
                    }
                    isLongClicking = true
                    downPosx = event.x
                    downPosy = event.y
                    isClick = true
                    // Front cameras without autofocus stop here, so oldX is not updated for the
                    // tap check that runs on lift.
                    if (FileUtils.isCameraFrontNoAf(context)) {
                        return true
                    }
                    oldX = event.getX(0)
                } else if (event.pointerCount == 2) {
                    val newX = event.getX(0) - event.getX(1)
                    val newY = event.getY(0) - event.getY(1)
                    oldX = newX
                    oldY = newY
                    isClick = false
                }
            }

            if (event.action == MotionEvent.ACTION_MOVE) {

                // A single-finger move ends the move-free long-press path. A hold of 1000 ms
                // within 10 px of the press locks AE once and shows the AE lock label.
                if (event.pointerCount == 1) {
                    isLongClicking = false
                    if (!isLongClickModule) {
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
                    // Pinch zoom compares the signed finger gaps on each axis with the previous
                    // move. Example: old gap x=200 and new x=210 grows by 10 > 5, so it zooms in
                    // one step; a gap shrinking by more than 5 zooms out. Each step first switches
                    // the parameter list to W/T.
                    val newX = event.getX(0) - event.getX(1)
                    val newY = event.getY(0) - event.getY(1)

                    //两个手指间的距离
                    val distance = sqrt((newX * newX + newY * newY).toDouble())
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

            // Every lift schedules FOCUS_CLEAR after 1000 ms. While a focus frame is showing, the
            // lift is consumed with no AE or focus change.
            if (event.action == MotionEvent.ACTION_UP) {
                Logger.e("onTouchListener", " 抬起！！！ ")
                myHandler?.sendEmptyMessageDelayed(FOCUS_CLEAR, time_gone)

                if (isShowFocusRect) {
                    return true
                }

                if (event.pointerCount == 1) {
                    // If the finger never moved, the long-press check runs again here with a
                    // shorter 500 ms threshold. A long press keeps AE locked and resets the
                    // long-press flags; a short tap unlocks AE and hides the label.
                    if (isLongClicking) {
                        isLongClickModule = isLongPressed(downX, downY, event.x, event.y, event.downTime, event.eventTime, 500)
                    }
                    if (isLongClickModule && !isLongClick) {
                        Logger.e("onTouchListener", " 抬起！！！  lockAE  ")
                        isLongClick = true
                        cameraController?.lockAE()
                        requireView().findViewById<TextView>(R.id.tvAELock).visibility = View.VISIBLE
                    }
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

                // A horizontal travel of more than 50 px from oldX cancels the tap. In face mode a
                // tap selects a face; on the front lens it stops there; otherwise pending focus
                // messages are cleared, the frame is drawn unless tracking or cleatrFocusCavas
                // suppresses it, and the controller focuses at the tapped pixel.
                if (event.pointerCount == 1) {
                    if (Math.abs(event.getX(0) - oldX) > 50) {
                        isClick = false
                    }

                    if (isClick) {
                        if (objectTrackViewCallback.getTrackMode() == 1) {
                            faceCanvasView?.touchFaceId(event)
                        }

                        if (objectTrackViewCallback.getCameraLens()) {
                            return true
                        }

                        myHandler?.removeMessages(FOCUS_COMPLETE)
                        myHandler?.removeMessages(FOCUS_ERROR)
                        myHandler?.removeMessages(FOCUS_CLEAR)
                        cavasView?.setSize(event.x.toInt(), event.y.toInt())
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

    /**
     * Prepares everything that does not need the view: dependency injection, gimbal services, the
     * delay-path listener, the UI handler, the Bluetooth receiver and the stored mode.
     */
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        ARouter.getInstance().inject(this)
        gimbalService = gimbalModule?.getGimbalService()
        delayPathService = gimbalModule?.getDelayPhotographyPathService()
        // The delay-path service drives recording in the delay modes. onStart hides the controls
        // and records. onStop closes the delay dialog (marking isTrackDelayStop), sets
        // mIsVideoStop so stopRecording does not also exit time-lapse, brings the controls back to
        // normal video and stops recording.
        delayPathService?.setStatusListener(object : IDelayPhotographyPathService.StatusListener {
            override fun onStart() {
                view!!.findViewById<ImageView>(R.id.ivTakePicture).isSelected = true
                view!!.findViewById<Group>(R.id.group).visibility = View.INVISIBLE
                startRecording()
            }

            override fun onStop() {
                Logger.e("delayPathService",
                        "  停止了！！！！！！  消失吧！！！ ")
                if (trackDelayDialog != null && trackDelayDialog!!.isShowing) {
                    isTrackDelayStop = true
                    trackDelayDialog?.dismiss()
                }
                mIsVideoStop = true
                view!!.findViewById<ImageView>(R.id.ivTakePicture).isSelected = false
                view!!.findViewById<Group>(R.id.group).visibility = View.VISIBLE
                getMMKV().encode("mmkv_camera_video_mode_selected", 11)
                view!!.findViewById<ImageView>(R.id.ivCameraMode).setBackgroundResource(R.drawable.fyon_normal_video)
                view!!.findViewById<ImageView>(R.id.ivSwitchVideoMode).visibility = View.VISIBLE
                view!!.findViewById<ImageView>(R.id.ivCameraMode).visibility = View.VISIBLE
                view!!.findViewById<ImageView>(R.id.ivSwitchCamera).visibility = View.VISIBLE
                view!!.findViewById<ImageView>(R.id.ivCameraSettings).visibility = View.VISIBLE
                stopRecording()
            }
        })



        // Applies UI updates on the main thread for focus frames, face and object overlays and
        // tracking start/stop. It returns true, so each message counts as handled.
        myHandler = Handler{ msg ->

            when (msg.what) {
                // Focus results are ignored while a face is being tracked or when cleatrFocusCavas
                // says the frame should not show; otherwise the frame changes and is cleared 1000
                // ms later.
                FOCUS_COMPLETE -> if (faceCanvasView == null || !faceCanvasView!!.isTrack) {
                    if (!cleatrFocusCavas()) {
                        cavasView?.setFocus_complete()
                        myHandler?.sendEmptyMessageDelayed(FOCUS_CLEAR, time_gone)
                    }
                }
                FOCUS_ERROR -> if (faceCanvasView == null || !faceCanvasView!!.isTrack) {
                    if (!cleatrFocusCavas()) {
                        cavasView?.setFocus_error()
                        myHandler?.sendEmptyMessageDelayed(FOCUS_CLEAR, time_gone)
                    }
                }
                FOCUS_CLEAR -> {
                    cavasView?.clearCanvas()
                    isShowFocusRect = false
                }
                DRAW_FACE ->// 人脸/物体识别
                    if (faceCanvasView != null) faceCanvasView!!.drawFace(
                        msg.obj as FaceData
                    )
                CLEAR_FACE -> {
                    faceCanvasView?.clearCanvas()
                    faceObjectCavas?.setIsFace(com.telnevia.android.camera.widget.FaceObjectCavas.CLOSE_MODE)
                }
                // Tracking on/off sent by onTrakingStatus. Mode 1 starts or stops the face thread;
                // mode 2 marks tracking active and starts, or stops, the object thread; mode 0
                // does nothing.
                11 ->//  是否正在跟踪目标
                    if (msg.obj as Boolean) {
                        when (objectTrackViewCallback.getTrackMode()) {
                            1// 人脸识别模式
                            -> startFaceTracking()
                            2 -> {
                                // 目标跟踪模式
                                setTracking(true)
                                startObjectTracking()
                            }
                            else -> {}
                        }
                    } else {
                        //  停止跟踪
                        when (objectTrackViewCallback.getTrackMode()) {
                            1// 人脸识别模式
                            -> stopFaceTracking()
                            2 -> stopObjectTracking()
                            else -> {}
                        }
                    }
                // Redraws the overlay and replaces the object tracker thread after the renderer
                // reports a start result.
                UPDATE_OBJECT// 启动目标跟踪
                -> {
                    mTrackingView?.updateDraw()
                    startObjectTracking()
                }
                DRAW_OBJECT// 绘制目标跟踪界面
                ->{ //    画布数据更新
                    // The array holds left, top, right, bottom in view pixels, as built by
                    // onObjectTrackUpdasteResult.
                    val obj = msg.obj as Array<Int>
                    mTrackingView!!.drawObject(obj[0], obj[1], obj[2], obj[3])
                }
                else -> {
                }
            }

            true
        }
        FileUtils.isSilentMode(this.context)
        initBroadcastReceiver()
        // Reads the mode for the side stored in MMKV, after the init block has already reset that
        // side to its normal mode.
        currentCameraMode = if (getMMKV().decodeBool("mmkv_camera_video_or_photo", false)) {
            getMMKV().decodeInt("mmkv_camera_video_mode_selected", 11)
        } else {
            getMMKV().decodeInt("mmkv_camera_phone_mode_selected", 5)
        }
    }

    /**
     * The orientation listener is created once per instance, and only here; onResume starts it and
     * onPause stops it.
     */
    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        if (orientationListener == null) {
            orientationListener = object : OrientationListener(context!!) {
                override fun onOrientationChanged(orientation: Int) {
                    setRotation(orientation)
                }

                // Derives all rotations from one reading. 90 gives currentRotation 180,
                // larstDegree 270, panoViewRotation 270; 270 gives 0, 90, 270; 180 gives 180, 180,
                // 0; 0 gives 0 everywhere. toastRotation always equals the input. The views are
                // then rotated to match.
                private fun setRotation(rotation: Int) {
                    larstViewDirection = rotation
                    currentRotation = when (rotation) {
                        90 -> 180
                        270 -> 0
                        else -> rotation
                    }
                    getMMKV().encode("mmkv_camera_current_rotation", rotation)
                    larstDegree = when (rotation) {
                        90 -> 270
                        270 -> 90
                        else -> rotation
                    }

                    panoViewRotation = when (rotation) {
                        90 -> 270
                        180 -> 0
                        else -> rotation
                    }

                    toastRotation = when (rotation) {
                        90 -> 90
                        270 -> 270
                        else -> rotation
                    }

                    requireView().findViewById<TextView>(R.id.tvCountDown).rotation = panoViewRotation.toFloat()
                    requireView().findViewById<ConstraintLayout>(R.id.cLayout).rotation = currentRotation.toFloat()
                    cameraProController?.setRotations(panoViewRotation)

                    requireView().findViewById<TRule>(R.id.cameraParameterRule).rotation = panoViewRotation.toFloat()
                    requireView().findViewById<RuleView>(R.id.rulerView).rotation = panoViewRotation.toFloat()
                    // panoPreview is created in onViewCreated, and the listener is started only in
                    // onResume, so it exists here.
                    panoPreview!!.rotation = rotation.toFloat()

                    requireView().findViewById<ImageView>(R.id.ivHome).rotation = panoViewRotation.toFloat()
                    requireView().findViewById<ImageView>(R.id.ivGallery).rotation = panoViewRotation.toFloat()
                    requireView().findViewById<ImageView>(R.id.ivFaceObject).rotation = panoViewRotation.toFloat()
                    requireView().findViewById<ImageView>(R.id.ivClearFaceObject).rotation = panoViewRotation.toFloat()
                    requireView().findViewById<ImageView>(R.id.ivGimbalSettings).rotation = panoViewRotation.toFloat()
                    requireView().findViewById<ImageView>(R.id.ivBluetooth).rotation = panoViewRotation.toFloat()
                    requireView().findViewById<ImageView>(R.id.ivSwitchVideoMode).rotation = panoViewRotation.toFloat()
                    requireView().findViewById<ImageView>(R.id.ivCameraMode).rotation = panoViewRotation.toFloat()
                    requireView().findViewById<ImageView>(R.id.ivSwitchCamera).rotation = panoViewRotation.toFloat()
                    requireView().findViewById<ImageView>(R.id.ivCameraSettings).rotation = panoViewRotation.toFloat()
                }
            }
        }
        return inflater.inflate(R.layout.camera_fragment, container, false)
    }

    /**
     * Paired with the unregisterReceiver call in onDestroy.
     */
    private fun initBroadcastReceiver() {
        val filter = IntentFilter()
        filter.addAction(BluetoothHeadset.ACTION_CONNECTION_STATE_CHANGED)
        filter.addAction(BluetoothAdapter.ACTION_STATE_CHANGED)
        context?.registerReceiver(receiver, filter)
    }

    /**
     * Public entry that presses the shutter button, so it follows whatever the current mode does
     * on a tap.
     */
    fun takePicture(){
        if (requireView().findViewById<ImageView>(R.id.ivTakePicture) != null) {
            requireView().findViewById<ImageView>(R.id.ivTakePicture).performClick()
        }
    }

    /**
     * Asynchronous: gimbalInstallationMethod changes only when the service calls back, so readers
     * may briefly see the old value.
     */
    private fun getGimbalInstallationMode() {
        gimbalService?.getGimbalInstallationMode {
            gimbalInstallationMethod = it
            Logger.e("getGimbalInstallationMode","gimbalInstallationMethod:$it, ")
        }
    }

    /**
     * The one model named here gets fixed settings: no reversal and speed gain 50 on both axes.
     * Other models load settings from the gimbal asynchronously, and a gain of 0 is replaced with
     * 50, so the trackers never receive zero speed.
     */
    private fun getJoystickSetting() {
        if ("PocketV" == gimbalModel) {
            gimbalYawDirection = 0
            gimbalPitchDirection = 0
            gimbalYawSpeedGain = 50
            gimbalPitchSpeedGain = 50
        } else {
            gimbalService?.getJoystickParams { yawDirection, yawSpeed, pitchDirection, pitchSpeed ->
                gimbalYawDirection = yawDirection
                gimbalPitchDirection = pitchDirection
                gimbalYawSpeedGain = yawSpeed
                gimbalPitchSpeedGain = pitchSpeed
                if (gimbalYawSpeedGain == 0) {
                    gimbalYawSpeedGain = 50
                }
                if (gimbalPitchSpeedGain == 0) {
                    gimbalPitchSpeedGain = 50
                }
                Logger.e("getJoystickSetting","gimbalYawDirection:$gimbalYawDirection, gimbalPitchDirection:$gimbalPitchDirection, gimbalYawSpeedGain:$gimbalYawSpeedGain, gimbalPitchSpeedGain:$gimbalPitchSpeedGain ")
            }
        }
    }

    /**
     * Builds the view-bound parts in order: the loading dialog, the SCO controller, the renderer
     * error callback, the label picker and pano instance, the click listeners, the overlay views,
     * then the filter choice and the zoom, event-bus and gimbal registrations that onDestroy
     * undoes.
     */
    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        requireView().findViewById<Group>(R.id.group).visibility = View.VISIBLE
        prepareDialog = LoadDialog(activity!!)
        prepareDialog!!.setBackgroundColor(Color.parseColor("#66000000"))
        prepareDialog!!.setIndicatorColor(Color.WHITE)
        btScoController = BtScoController(activity!!)
        requireView().findViewById<MyTextureView>(R.id.recorderView).setOnErrorCallback(CameraFragmentErrorCallback(this))
        initialTab()

        mCurrentTimer = getMMKV().decodeInt(CAMERA_MODE_PHOTO_TIME_SET_KEY)
        onClickView()
        createCanvasView()
        // With beauty off, the filter list drives the renderer filter; with beauty on, a
        // BeautyFilter is applied at once and the list is not set up.
        val isBeauty = getMMKV().decodeBool("mmkv_camera_beauty", false)

        if (!isBeauty) {
            val onSelectedFilterCallback = object :
                    FilterChooser.OnSelectedFilterCallback {

                override fun onFilterSelected(imageFilter: GPUImageFilter) {
                    requireView().findViewById<MyTextureView>(R.id.recorderView).setChangeFilter(imageFilter)
                    isBeautyFilter = false
                }

            }
            FilterChooser(requireView().findViewById<RecyclerView>(R.id.listFilters), onSelectedFilterCallback)
        } else {
            requireView().findViewById<MyTextureView>(R.id.recorderView).setChangeFilter(BeautyFilter(resources))
            isBeautyFilter = true
        }
        ZoomHandler.instance.addListener(this)
        InternalCameraModule.instance.eventBus.register(this)
        gimbalService?.register(gimbalStateObserver)
    }

    /**
     * Called by the face/object overlay when it is closed. It stops the thread for that type,
     * turns face detection back on in the controller and clears both mode flags, so getTrackMode
     * returns 0.
     */
    override fun close(type: Int) {
        if (FaceObjectCavas.TYPE_FACE ==type) {
            stopFaceTracking()
        }else{
            stopObjectTracking()
        }
        cameraController?.openFace(true)
        isFaceOpen = false
        isObjectOpen = false
    }

    /**
     * Shows the face overlay, the object overlay, both or neither, depending on the type the
     * selector reports.
     */
    private fun setViewVisible(type: Int) {
        when {
            type == FaceObjectCavas.TYPE_FACE -> {
                faceCanvasView!!.visibility = View.VISIBLE
                mTrackingView!!.visibility = View.INVISIBLE
            }
            type == FaceObjectCavas.TYPE_OBJECT -> {
                faceCanvasView!!.visibility = View.INVISIBLE
                mTrackingView!!.visibility = View.VISIBLE
            }
            type == FaceObjectCavas.TYPE_OPEN -> {
                faceCanvasView!!.visibility = View.VISIBLE
                mTrackingView!!.visibility = View.VISIBLE
            }
            else -> {
                faceCanvasView!!.visibility = View.INVISIBLE
                mTrackingView!!.visibility = View.INVISIBLE
            }
        }
    }

    /**
     * Picking object tracking turns controller face detection off and clears the face overlay;
     * picking face turns it on. The clear button is shown either way.
     */
    override fun changeType(type: Int) {
        requireView().findViewById<ImageView>(R.id.ivClearFaceObject).visibility = View.VISIBLE
        setViewVisible(type)
        if (FaceObjectCavas.TYPE_FACE ==type) {
            isFaceOpen = true
            isObjectOpen = false
            cameraController?.openFace(true)
        }else{
            isFaceOpen = false
            isObjectOpen = true
            faceCanvasView?.clearCanvas()
            cameraController?.openFace(false)
        }
    }

    private fun onCameraInitialization() {
        openCameras()
    }

    /**
     * Stores a configured label-picker builder and makes sure a panorama engine exists for the
     * current mode.
     */
    private fun initialTab() {
        labelPickerBuilder = HorizontalLabelPicker.Builder()
                .setTextColor(Color.WHITE, 0xFF0099FF.toInt())
                .setTypeface(Typeface.create(Typeface.SERIF, Typeface.BOLD))
                .setTextSize(UiUtils.dp2px(14f))
                .setLabelSpace(UiUtils.dp2px(20f))
        newPanoInstance()
    }

    /**
     * openTrack and closeTrack show or hide both overlays and switch controller face detection;
     * closeTrack also stops both tracking threads.
     */
    private fun openTrack(){
        if (faceCanvasView != null) {
            faceCanvasView?.visibility = View.VISIBLE
        }
        if (mTrackingView != null) {
            mTrackingView?.visibility = View.VISIBLE
        }
        cameraController?.openFace(true)
    }

    private fun closeTrack(){
        if (faceCanvasView != null) {
            faceCanvasView?.visibility = View.INVISIBLE
        }
        if (mTrackingView != null) {
            mTrackingView?.visibility = View.INVISIBLE
        }
        cameraController?.openFace(false)
        stopFaceTracking()
        stopObjectTracking()
    }

    private fun closeDialog() {
        prepareDialog!!.dismiss()
    }

    /**
     * Wires every on-screen button. Gimbal buttons call these same listeners through performClick.
     */
    private fun onClickView() {
        requireView().findViewById<ImageView>(R.id.ivHome).setOnClickListener {
            if (!requireActivity().isFinishing) {
                requireActivity().finish()
            }
        }

        requireView().findViewById<ImageView>(R.id.ivGallery).setOnClickListener {
            // Gallery navigation is blocked while recording.
            if (mIsRecording) return@setOnClickListener
            ARouter.getInstance().build("/mediaedit/activity/switch")
                .withInt("type", 2).withInt("position", 0).navigation()
        }

        // Tracking needs a connected gimbal and mode 5 or 11. A press either turns it all off, or
        // turns it on: the guide dialog appears unless its MMKV flag is set, follow mode 1 is
        // sent, joystick settings are refreshed, and both tracker threads start.
        requireView().findViewById<ImageView>(R.id.ivFaceObject).setOnClickListener {
            if (BLUTOOTH_OK) {
                if (currentCameraMode == 5 || currentCameraMode == 11) {
                    if (isFirstOpenTrack) {
                        stopFaceOrObjectTracking()
                    } else {
                        if (!getMMKV().decodeBool("mmkv_camera_nononononono", false))
                            CameraTrackGuideDialog(requireActivity()).show()
                        gimbalService?.setFollowMode(1)
                        requireView().findViewById<ImageView>(R.id.ivFaceObject).isSelected = true
                        isFirstOpenTrack = true
                        getJoystickSetting()

                        faceObjectCavas!!.visibility = View.VISIBLE
                        openTrack()
                        startObjectTracking()
                        startFaceTracking()
                    }
                }
            }
        }

        // The clear button hides the selector. Face mode stops the face thread; object mode stops
        // the object thread and reopens the overlays so a new target can be drawn.
        requireView().findViewById<ImageView>(R.id.ivClearFaceObject).setOnClickListener {
            requireView().findViewById<ImageView>(R.id.ivClearFaceObject).visibility = View.GONE
            faceObjectCavas!!.setIsFace(FaceObjectCavas.CLOSE_MODE)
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
        // Flips between photo and video, stores the side, loads that side's stored mode and
        // changes the shutter art. The panorama preview is shown only for photo modes 1, 3 and 4,
        // which use it.
        requireView().findViewById<ImageView>(R.id.ivSwitchVideoMode).setOnClickListener {
            requireView().findViewById<ImageView>(R.id.ivSwitchVideoMode).isSelected =
                requireView().findViewById<ImageView>(R.id.ivSwitchVideoMode).isSelected.not()
            getMMKV().encode(
                "mmkv_camera_video_or_photo",
                requireView().findViewById<ImageView>(R.id.ivSwitchVideoMode).isSelected
            )

            if (requireView().findViewById<ImageView>(R.id.ivSwitchVideoMode).isSelected) {
                Utils.showToast(
                    requireActivity(), getString(R.string.tv_normal_video), larstViewDirection, true
                )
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

        // Shutter dispatch by currentCameraMode. Order matters: the delay-mode guard runs first,
        // then the video side, then each photo mode, and finally the panorama modes in the else
        // branch.
        requireView().findViewById<ImageView>(R.id.ivTakePicture).setOnClickListener {
            // While not recording and the stored video mode is 8 or 10, a press is ignored, so in
            // those modes the shutter can only stop a recording that is already running.
            if (!mIsRecording
                && (getMMKV().decodeInt("mmkv_camera_video_mode_selected", 11) == 8
                        || getMMKV().decodeInt("mmkv_camera_video_mode_selected", 11) == 10)
            ) {
                return@setOnClickListener
            }
            // Video side except light-trail video (13) and zoom sweep (14). Slow motion (12) is
            // refused with a toast when the camera reports 0 high-speed rates for the selected
            // size.
            if (getMMKV().decodeBool("mmkv_camera_video_or_photo", false)
                && currentCameraMode != 13 && currentCameraMode != 14
            ) {

                cameraController?.cameraFeature?.let {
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
                // Light-trail video ignores presses less than 900 ms apart and toggles between
                // starting into a new video file and stopping.
                if (!ViewUtils.clickableDelay(900L)) return@setOnClickListener
                if (requireView().findViewById<MyTextureView>(R.id.recorderView).isMovingLightWorking) {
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
                // Zoom sweep opens its settings dialog; recording starts later from that dialog
                // through the countdown.
                showCameraHitchcock()
            } else if (currentCameraMode == 5) {
                // Mode 5 photo: a press during the countdown cancels it. Otherwise the countdown
                // is reloaded and started; with a stored value of 0 the first run captures at
                // once.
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
                // Stacking and light-trail photo toggle: the first press starts collecting frames,
                // the second writes the result to a new picture file with the current rotation.
                if (requireView().findViewById<MyTextureView>(R.id.recorderView).isStackPicWorking) {
                    requireView().findViewById<MyTextureView>(R.id.recorderView)
                        .stopStack(createPictureOutputFile()!!, larstDegree)
                    requireView().findViewById<ImageView>(R.id.ivTakePicture).setBackgroundResource(R.drawable.camera_take_photo_selector)
                } else {
                    requireView().findViewById<MyTextureView>(R.id.recorderView).startStack()
                    requireView().findViewById<ImageView>(R.id.ivTakePicture).setBackgroundResource(R.drawable.fyon_video_selected)
                }
            } else if (currentCameraMode == 7) {
                if (requireView().findViewById<MyTextureView>(R.id.recorderView).isMovingLightWorking) {
                    requireView().findViewById<MyTextureView>(R.id.recorderView)
                        .stopMovingLight(createPictureOutputFile()!!, larstDegree)
                    requireView().findViewById<ImageView>(R.id.ivTakePicture).setBackgroundResource(R.drawable.camera_take_photo_selector)
                } else {
                    requireView().findViewById<ImageView>(R.id.ivTakePicture).setBackgroundResource(R.drawable.fyon_video_selected)
                    requireView().findViewById<MyTextureView>(R.id.recorderView).startMovingLight()
                }
            } else {
                // Remaining photo modes are panoramas. Modes 2, 3 and 4 need a connected gimbal,
                // mode 1 does not. A press stops a running stitch (mode 2 passes true to stop) and
                // unlocks AE, or shows the loading dialog, starts the stitch and locks AE.
                panoStitcher?.let {
                    if ((currentCameraMode == 2 || currentCameraMode == 3 || currentCameraMode == 4) && !BLUTOOTH_OK) {
                        ToastUtils.showShort(getString(R.string.toast_connect_bluetooth))
                        return@setOnClickListener
                    }
                    panoStitcher!!.let {
                        if (it.isStart()) {
                            if (currentCameraMode == 2) {
                                panoStitcher!!.stop(true)
                            } else {
                                panoStitcher!!.stop(false)
                            }
                            cameraController?.unlockAE()
                        } else {
                            prepareDialog?.show()
                            panoStitcher!!.start()
                            cameraController?.lockAE()
                        }
                    }
                }
            }
        }

        // Camera switching is debounced and blocked while recording. Moving to index 1 from a
        // panorama mode (1–4) falls back to mode 5, and the face scales reset after the camera is
        // rebound.
        requireView().findViewById<ImageView>(R.id.ivSwitchCamera).setOnClickListener {
            if (!ViewUtils.clickableDelay()) return@setOnClickListener
            if (mIsRecording) return@setOnClickListener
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
            openCameras()  // 切换摄像头
            CameraController.face_scale = 1.0f
            CameraController.face_scale2 = 1.0f
        }

        requireView().findViewById<ImageView>(R.id.ivCameraSettings).setOnClickListener {
            cameraController?.cameraFeature?.let {
                CameraMoreSettingsDialog(requireActivity(), it).show()
            }

        }
    }

    /**
     * Settings and mode events from the module bus, handled on the main thread. data.value is cast
     * to the type each action expects.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    fun onEventMainThread(data: EventData) {
        // Beauty on hides the filter list and applies the Beauty filter; off returns to Standard.
        // Both update the shared FilterManager key.
        when (data.action) {
            "com.feiyu.beauty" -> {
                val filterState = data.value as Boolean
                if (filterState) {
                    view!!.findViewById<RecyclerView>(R.id.listFilters).visibility = View.GONE
                    FilterManager.curFilterKey = "Beauty"
                    view!!.findViewById<MyTextureView>(R.id.recorderView)
                        .setChangeFilter(FilterManager.generalFilter("Beauty"))
                    isBeautyFilter = true
                } else {
                    FilterManager.curFilterKey = "Standard"
                    view!!.findViewById<MyTextureView>(R.id.recorderView)
                        .setChangeFilter(FilterManager.generalFilter("Standard"))
                    isBeautyFilter = false
                }
            }
            "com.feiyu.camera_professional_mode_notify" -> {
                // Professional mode shows the parameter list and sets a parameter callback on the
                // controller; off only hides the list.
                val value = data.value as Boolean
                if (value) {
                    cameraProController?.setRotations(panoViewRotation)
                    view!!.findViewById<TextView>(R.id.tvAELock).visibility = View.GONE
                    view!!.findViewById<ListView>(R.id.lvCameraParameter).visibility = View.VISIBLE
                    cameraController?.onCaptureParams = CameraFragmentCameraParamsCallback(this@CameraFragment)
                } else {
                    view!!.findViewById<ListView>(R.id.lvCameraParameter).visibility = View.INVISIBLE
                }
            }
            "com.feiyu.timelapse_notify" -> {

            }
            "com.feiyu.camera_mode_notify" -> {
                // The front lens (index 1) rejects panorama modes 1–4 with a toast and stores mode
                // 5. These early returns, and the gimbal and model checks for mode 10, leave
                // currentCameraMode unchanged; every other path ends with currentCameraMode set to
                // the event value.
                val mode = data.value as Int
                // Panorama modes are not available with the front camera
                if (mode == 1 || mode == 2 || mode == 3 || mode == 4) {
                    if (cameraId == 1) {
                        Utils.showToast(
                            activity!!,
                            getString(R.string.tv_front_camera_panorama),
                            larstViewDirection,
                            false,
                        )
                        getMMKV().encode(
                            "mmkv_camera_phone_mode_selected",
                            5,
                        )
                        return
                    }
                }

                if (mode == 3) {
                    Utils.showToast(
                        activity!!,
                        getString(R.string.tv_180_panorama),
                        larstViewDirection,
                        false,
                    )
                    view!!.findViewById<ImageView>(R.id.ivCameraMode)
                        .setBackgroundResource(R.drawable.fyon_180_panorama)
                    // Each panorama mode replaces the stitcher, shows the preview where one is
                    // used, reattaches listeners through newPanoInstance and stops face/object
                    // tracking if it is on.
                    panoStitcher = AutoPanoStitcher(getContext()!!, 180)
                    panoPreview!!.visibility = View.VISIBLE
                    panoPreview!!.rotation = larstViewDirection.toFloat()
                    newPanoInstance()
                    if (isFirstOpenTrack) stopFaceOrObjectTracking()
                }

                if (mode == 4) {
                    Utils.showToast(
                        activity!!,
                        getString(R.string.tv_360_panorama),
                        larstViewDirection,
                        false,
                    )
                    view!!.findViewById<ImageView>(R.id.ivCameraMode)
                        .setBackgroundResource(R.drawable.fyon_360_panorama)
                    panoStitcher = AutoPanoStitcher(getContext()!!, 360)
                    panoPreview!!.visibility = View.VISIBLE
                    panoPreview!!.rotation = larstViewDirection.toFloat()
                    newPanoInstance()
                    if (isFirstOpenTrack) stopFaceOrObjectTracking()
                }

                if (mode == 1) {
                    Utils.showToast(
                        activity!!,
                        getString(R.string.tv_free_panorama),
                        larstViewDirection,
                        false,
                    )
                    view!!.findViewById<ImageView>(R.id.ivCameraMode)
                        .setBackgroundResource(R.drawable.fyon_free_panorama)

                    panoStitcher = PanoStitcher(getContext(), 3)
                    panoPreview!!.visibility = View.VISIBLE
                    panoPreview!!.rotation = larstViewDirection.toFloat()
                    newPanoInstance()
                    if (isFirstOpenTrack) stopFaceOrObjectTracking()
                }

                if (mode == 2) {
                    Utils.showToast(
                        activity!!,
                        getString(R.string.tv_ultra_wide_angle),
                        larstViewDirection,
                        false,
                    )
                    view!!.findViewById<ImageView>(R.id.ivCameraMode)
                        .setBackgroundResource(R.drawable.fyon_ultra_wide_angle)
                    panoStitcher = PanoUltraWideAngle(getContext()!!)
                    panoPreview!!.visibility = View.GONE
                    newPanoInstance()
                    if (isFirstOpenTrack) stopFaceOrObjectTracking()
                }

                if (mode == 5) {
                    Utils.showToast(activity!!, getString(R.string.tv_normal_photo), larstViewDirection, false)
                    view!!.findViewById<ImageView>(R.id.ivCameraMode)
                        .setBackgroundResource(R.drawable.fyon_normal_photo)
                    panoPreview!!.visibility = View.GONE
                }

                if (mode == 6) {
                    Utils.showToast(
                        activity!!,
                        getString(R.string.tv_overlapping_image),
                        larstViewDirection,
                        false,
                    )
                    view!!.findViewById<ImageView>(R.id.ivCameraMode)
                        .setBackgroundResource(R.drawable.fyon_overlapping_image)
                    panoPreview!!.visibility = View.GONE
                    if (isFirstOpenTrack) stopFaceOrObjectTracking()
                }

                if (mode == 7) {
                    Utils.showToast(
                        activity!!,
                        getString(R.string.tv_light_rail_mode),
                        larstViewDirection,
                        false,
                    )
                    view!!.findViewById<ImageView>(R.id.ivCameraMode)
                        .setBackgroundResource(R.drawable.fyon_light_rail_mode)
                    panoPreview!!.visibility = View.GONE
                    if (isFirstOpenTrack) stopFaceOrObjectTracking()
                }

                if (mode == 8) {
                    Utils.showToast(
                        activity!!,
                        getString(R.string.tv_static_delay),
                        larstViewDirection,
                        false,
                    )
                    view!!.findViewById<ImageView>(R.id.ivCameraMode)
                        .setBackgroundResource(R.drawable.fyon_static_delay)

                    // Static delay: 1 in mStaticDelayOrTrackDelay selects the static tab of the
                    // delay dialog; it is reset to -1 after the recording stops.
                    mStaticDelayOrTrackDelay = 1
                    currentCameraMode = 8
                    showCameraTrackDelay(mStaticDelayOrTrackDelay)

                    if (isFirstOpenTrack) stopFaceOrObjectTracking()
                }

                if (mode == 9) {
                    Utils.showToast(
                        activity!!,
                        getString(R.string.tv_motion_delay),
                        larstViewDirection,
                        false,
                    )
                    view!!.findViewById<ImageView>(R.id.ivCameraMode)
                        .setBackgroundResource(R.drawable.fyon_motion_delay)
                    if (isFirstOpenTrack) stopFaceOrObjectTracking()
                }

                if (mode == 10) {
                    // Track delay needs a connected gimbal of the single model checked here. After
                    // clearing path points it asks the service to enable delay photography; only
                    // on success does the dialog open with value 0.
                    if (!BLUTOOTH_OK) {
                        Utils.showToast(
                            activity!!,
                            getString(R.string.tv_please_connect_device),
                            larstViewDirection,
                            true,
                        )
                        return
                    }

                    if ("PocketV" != gimbalModel) {
                        Utils.showToast(
                            activity!!,
                            getString(R.string.tv_not_support_feature),
                            larstViewDirection,
                            true,
                        )
                        return
                    }

                    delayPathService?.clearPoints()
                    delayPathService?.setDelayPhotographyEnabled(true) {
                        if (it) {
                            Utils.showToast(
                                activity!!,
                                getString(R.string.tv_track_delay),
                                larstViewDirection,
                                false,
                            )
                            mStaticDelayOrTrackDelay = 0
                            currentCameraMode = 10
                            showCameraTrackDelay(mStaticDelayOrTrackDelay)

                            view!!.findViewById<ImageView>(R.id.ivCameraMode)
                                .setBackgroundResource(R.drawable.fyon_track_delay)

                            if (isFirstOpenTrack) stopFaceOrObjectTracking()
                        } else {
                            Utils.showToast(
                                activity!!,
                                getString(R.string.tv_open_delay_failed),
                                larstViewDirection,
                                true,
                            )
                        }
                    }
                }

                if (mode == 11) {
                    Utils.showToast(
                        activity!!,
                        getString(R.string.tv_normal_video),
                        larstViewDirection,
                        false,
                    )
                    view!!.findViewById<ImageView>(R.id.ivCameraMode)
                        .setBackgroundResource(R.drawable.fyon_normal_video)
                }

                if (mode == 12) {
                    Utils.showToast(
                        activity!!,
                        getString(R.string.tv_slow_motion),
                        larstViewDirection,
                        false,
                    )
                    view!!.findViewById<ImageView>(R.id.ivCameraMode)
                        .setBackgroundResource(R.drawable.fyon_slow_motion)
                    if (isFirstOpenTrack) stopFaceOrObjectTracking()
                    // Selecting slow motion only warns when high-speed video is not reported; the
                    // mode is still set.
                    if (cameraController?.cameraFeature?.isSupportHighSpeedVideo != true) {
                        Utils.showToast(
                            activity!!,
                            getString(R.string.tv_phone_not_support_slow),
                            larstViewDirection,
                            true,
                        )

                    }
                }

                if (mode == 13) {
                    Utils.showToast(
                        activity!!,
                        getString(R.string.tv_light_rail_video_mode),
                        larstViewDirection,
                        false,
                    )
                    view!!.findViewById<ImageView>(R.id.ivCameraMode)
                        .setBackgroundResource(R.drawable.fyon_light_rail_mode)
                    if (isFirstOpenTrack) stopFaceOrObjectTracking()
                }

                if (mode == 14) {
                    Utils.showToast(
                        activity!!,
                        getString(R.string.tv_hitchcock),
                        larstViewDirection,
                        false,
                    )
                    showCameraHitchcock()
                    view!!.findViewById<ImageView>(R.id.ivCameraMode)
                        .setBackgroundResource(R.drawable.fyon_hitchcock)

                    currentCameraMode = 14
                    if (isFirstOpenTrack) stopFaceOrObjectTracking()

                }
                // Applied synchronously, so for mode 10 the value is already 10 before the
                // service's asynchronous answer arrives.
                currentCameraMode = data.value as Int
            }
            "com.feiyu.camera_filter_notify" -> {
                showFilterPopupWindow(view!!.findViewById<ImageView>(R.id.ivCameraSettings)) //滤镜弹窗
            }
            "com.feiyu.current_voice_src" -> {
                //当前使用音源选
                val voiceSrcStrArray =
                    resources.getStringArray(R.array.radio_mode_name).toMutableList()
                // The first entry of radio_mode_name selects the Bluetooth microphone: its level
                // icon is shown and SCO starts. Any other source shows the phone icon and stops
                // SCO.
                if (getMMKV().decodeString(
                        "mmkv_radio_mode", getString(R.string.voice_src_phone)
                    ) == voiceSrcStrArray[0]
                ) {
                    view!!.findViewById<ImageView>(R.id.ivVoicePhone).setImageResource(R.drawable.voice_ble_level)
                    if (btScoController != null && btScoController!!.isSupport()) {
                        btScoController?.start()
                    }
                } else {
                    view!!.findViewById<ImageView>(R.id.ivVoicePhone).setImageResource(R.drawable.voice_phone_level)
                    if (btScoController != null && btScoController!!.isSupport()) {
                        btScoController?.stop()
                    }
                }
                // Initial level from Calculator.dbstart, bucketed by getVoiceLevel.
                view!!.findViewById<ImageView>(R.id.ivVoicePhone)
                    .setImageLevel(getVoiceLevel(Calculator.dbstart.toInt()))
            }
            "com.feiyu.flash_mode_notify" -> {
                // Flash cycles 0 → 1 → 0 on each event.
                flash_status++
                if (flash_status > 1) {
                    flash_status = 0
                }
                cameraController?.openFlash(flash_status)

            }
            "com.feiyu.girdline_notify" -> {
                // A negative stored grid choice is treated as 3; 0 hides the grid, and any other
                // value shows it before redrawing.
                val gridLineType = getMMKV().decodeInt("mmkv_camera_grid_line_selected", 0)
                val gridLineType_ =
                    if (gridLineType < 0) 3 else gridLineType
                if (gridLineType_ == 0) {
                    gridLinesCanvas?.visibility = View.GONE
                } else {
                    gridLinesCanvas?.visibility = View.VISIBLE
                }
                gridLinesCanvas?.drawGridlines()
            }
            "com.feiyu.auto_panorama" -> { //自动拼图 or 手动拼图
                // Rebuilds the stitcher when automatic stitching is turned on or off: automatic
                // 180/360 for modes 3 and 4, the free stitcher otherwise, and ultra-wide for mode
                // 2. Listeners are then reattached.
                if (currentCameraMode == 1 ||
                    currentCameraMode == 3 ||
                    currentCameraMode == 4
                ) {
                    if (getMMKV().decodeBool("mmkv_camera_auto_panorama", false)) {
                        if (currentCameraMode == 3) {
                            panoStitcher = AutoPanoStitcher(getContext()!!, 180)
                        } else if (currentCameraMode == 4) {
                            panoStitcher = AutoPanoStitcher(getContext()!!, 360)
                        }
                    } else {
                        panoStitcher = PanoStitcher(getContext(), 3)
                    }
                } else if (currentCameraMode == 2) {
                    panoStitcher = PanoUltraWideAngle(getContext()!!)
                }
                Logger.e("quanjing", " panoStitcher = $panoStitcher  ")
                newPanoInstance()
            }
            "com.feiyu.panoramic_resolution" -> { //设置全景分辨率
                // Converts the stored quality name to a pixel size and passes it to the renderer.
                val resolutionType = getMMKV().decodeString(
                    "mmkv_camera_panoramic_resolution",
                    getString(R.string.mid)
                )
                setPanoramicResolution(resolutionType!!)
                view!!.findViewById<MyTextureView>(R.id.recorderView).setPanoSize(mPanoResolutionSize!!)
            }
            "com.feiyu.resolution_notify" -> { //设置分辨率
                // Turns the stored resolution names into list indices through the camera feature
                // and updates the saved sizes. The renderer is not given the new sizes here.
                cameraController?.let {
                    it.cameraFeature?.let { feature ->
                        val videoResolution = feature.getVideoResolution(
                            getMMKV().decodeString(
                                "mmkv_video_resolution", ""
                            )
                        )
                        val pictureResolution = feature.getPictureResolution(
                            getMMKV().decodeString(
                                "mmkv_picture_resolution", ""
                            )
                        )
                        setResolution(videoResolution, pictureResolution)
                        Logger.e("22222222222222222", " 当前设置的视频分辨率  : " + getMMKV().decodeString("mmkv_video_resolution","") + " ")
                        Logger.e("22222222222222222", " 当前设置的照片分辨率  : " + getMMKV().decodeString("mmkv_picture_resolution","") + " ")
                    }
                }
            }
            "com.feiyu.panorama_original_image_save" -> {
            }
            "com.feiyu.timelapse_duration_notify" -> {
                // The stored duration is in minutes and is formatted as seconds, for example 2
                // gives formatDuration(120), after a slash.
                view!!.findViewById<TextView>(R.id.tvTotalTime).text = "/${com.telnevia.basic.util.Utils.formatDuration(
                    getMMKV().decodeInt("mmkv_camera_time_lapse_duration", 1) * 60
                )}" // minute to second
            }
        }
    }

    /**
     * Marks the recording as started by the gimbal so stopRecording switches back to photo mode
     * afterwards.
     */
    private fun onGimbalVideoEvent() {
        isLongPressVideo = true
        val ivTakePicture = requireView().findViewById<ImageView>(R.id.ivTakePicture)
        ivTakePicture.setBackgroundResource(R.drawable.camera_video_selector)
        startOrStopVideo()
    }

    /**
     * Presses less than 900 ms apart are ignored. Stopping restores the controls hidden at start.
     */
    fun startOrStopVideo() {
        if (!ViewUtils.clickableDelay(900)) {
            return
        }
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

    /**
     * Dims the preview to half opacity as capture feedback; a runnable posted 100 ms later takes
     * the view.
     */
    private fun setCameraAlpha(view: View) {
        view.alpha = 0.5f
        if (myHandler != null) {
            myHandler!!.postDelayed(CameraFragmentSetCameraAlphaRunnable(view), 100)
        }
    }

    /**
     * Creates a stitcher only when none exists and the mode is a panorama mode (3→180 auto, 4→360
     * auto, 2→ultra-wide, 1→free). Any existing stitcher gets fresh preview and lifecycle
     * listeners on each call.
     */
    private fun newPanoInstance() {
        // Create the stitcher that fits the current panorama mode
        if (panoStitcher == null) {
            if (currentCameraMode == 3) {
                panoStitcher = AutoPanoStitcher(context!!, 180)
            } else if (currentCameraMode == 4) {
                panoStitcher = AutoPanoStitcher(context!!, 360)
            } else if (currentCameraMode == 2) {
                panoStitcher = PanoUltraWideAngle(context!!)
            } else if (currentCameraMode == 1) {
                panoStitcher = PanoStitcher(context, 3)
            }
        }
        if (panoStitcher != null) {
            panoStitcher!!.setPanoPreviewListener(panoPreview)
            panoStitcher!!.setPanoStiticherListener(object : OnPanoListener {
                // The renderer receives frames for stitching only after the stitcher reports a
                // start, using the current larstDegree.
                override fun onStart() {
                    if (prepareDialog != null) {
                        prepareDialog?.dismiss()
                    }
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
                    // Error code 3 stops the panorama silently; other codes also show the failure
                    // toast.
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

                // Stop and complete both stop the renderer panorama and unlock the AE lock taken
                // when the stitch started.
                override fun onStop() {
                    Logger.e("AutoPanoStitcher", "  setPanoStiticherListener  onStop   ")
                    requireView().findViewById<MyTextureView>(R.id.recorderView)
                        .stopPanorama()
                    if (cameraController != null) {
                        cameraController!!.unlockAE()
                    }
                }

                override fun onSuccess(path: String) {
                    val message = Message()
                    message.what = PANOSURCESS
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


    /**
     * Any running face thread is stopped first, so at most one exists. A new one starts only while
     * the gimbal is connected, after asking for a fresh installation mode.
     */
    private fun startFaceTracking() {
        if (processFaceThread != null) {
            processFaceThread!!.stopThread()
            processFaceThread = null
        }
        if (BLUTOOTH_OK) {
            getGimbalInstallationMode()
            processFaceThread = ProcessFaceThread(
                context, faceCanvasView,
                objectTrackThreadCallback
            )
            processFaceThread!!.start()
        }
    }

    /**
     * Clears the tracking flags. When a thread existed it is stopped, the overlay's isTrack is
     * reset and the face overlay is cleared.
     */
    private fun stopFaceTracking() {
        using_face_detection = false
        isFaceOrObjectTrackingOn = false
        if (processFaceThread != null) {
            processFaceThread!!.stopThread()
            processFaceThread = null
            if (faceCanvasView != null) {
                faceCanvasView!!.isTrack = false
            }
            if (myHandler != null) {
                myHandler!!.sendEmptyMessage(CLEAR_FACE)
            }
        }
    }

    /**
     * Marks tracking OK even when no gimbal is connected. The old thread is replaced, and the
     * custom overlay is disabled while a new tracker runs.
     */
    private fun startObjectTracking() {
        isTrackOK = true
        if (trackerThreadNew != null) {
            trackerThreadNew!!.stopThread()
            trackerThreadNew = null
        }
        if (BLUTOOTH_OK) {
            getGimbalInstallationMode()
            MObjectTrackingViewNew.enableCustomOverlay = false
            trackerThreadNew = MTrackerThreadNew(
                context, mTrackingView,
                objectTrackThreadCallback
            )
            trackerThreadNew!!.start()
        }
    }

    /**
     * Always resets the overlay status and the renderer tracker and re-enables the custom overlay;
     * the thread and rectangle cleanup runs only when a thread exists.
     */
    private fun stopObjectTracking() {
        isFaceOrObjectTrackingOn = false
        isTou = false
        if (mTrackingView != null) {
            mTrackingView?.status = 0
        }
        requireView().findViewById<MyTextureView>(R.id.recorderView)
            .stopObjectTracking()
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

    /**
     * Sends the course and pitch values to the gimbal joystick, with false as the first argument,
     * when the gimbal service is present.
     */
    private fun moveGimbal(course: Int, pitch: Int) {
        var course = course
        var pitch = pitch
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

    /**
     * Binds the renderer to the selected camera and attaches the face and focus callbacks. Stored
     * resolution names become indices, then sizes that go to the renderer only when both video and
     * picture sizes resolved. The panorama size follows the stored quality, with the mid label as
     * default.
     */
    private fun openCameras() {
        cameraController = requireView().findViewById<MyTextureView>(R.id.recorderView)
            .cameraController
        if (cameraController != null) {
            val ids = cameraController!!.getSupportedCameraIds()
            if (ids != null) {
                // cameraId must be a valid index into the returned list; 0 or 1 is used here.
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
                if (cameraController != null && cameraController!!.cameraFeature != null) {
                    videoSize =
                        cameraController!!.cameraFeature!!.getVideoResolution(
                            getMMKV().decodeString(
                                "mmkv_video_resolution",
                                ""
                            )
                        )
                }
                if (cameraController != null && cameraController!!.cameraFeature != null) {
                    imgSize = cameraController!!.cameraFeature!!.getPictureResolution(
                        getMMKV().decodeString(
                            "mmkv_picture_resolution",
                            ""
                        )
                    )
                }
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

    /**
     * Picks the capture rate and output frame rate per mode. Playback speed is output FPS divided
     * by capture rate.
     */
    private fun startRecording() {
        mOutputFile = createVideoOutputFile()

        // The timer shows before the null checks, so it is visible even when no file or size is
        // available.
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
            // Slow motion: capture at the camera's high-speed rate (120 when 0 is reported) and
            // play at 30, so 120 fps footage plays back four times slower, without audio.
            12->{
                videoFPS = 30
                captureRate = if (cameraController?.cameraFeature?.filterHighSpeedSize(mVideoSize!!) == 0) 120.0
                    else cameraController?.cameraFeature?.filterHighSpeedSize(mVideoSize!!)?.toDouble() ?: 0.0
                isAudio = false
            }
            // Time-lapse: capture at the stored rate, default 0.5 frames per second, and play at
            // 30, which makes footage 60 times faster.
            8, 10->{
                captureRate = getMMKV().decodeDouble("mmkv_camera_selected_timelapse_fps",0.5)
                videoFPS = 30
                isAudio = true
            }
        }
        // Modes not listed above keep a capture rate of 0.0 and default to 30 fps with audio.
        if (videoFPS == 0){
            isAudio = true
            videoFPS = 30
        }
        // Starts loudness polling, which stopRecording removes.
        updateVoiceCallBack()
        requireView().findViewById<MyTextureView>(R.id.recorderView).startRecord(mOutputFile!!, captureRate, videoFPS,larstDegree,isAudio)
        mIsRecording = true
    }

    /**
     * Shows or hides the recording timer, the microphone icon and the resolution badge. Only 720p,
     * 1080p and 4K at 30 fps have badges.
     */
    fun setVisibleTimer(isOpen: Boolean) {
        if (isOpen) {
            requireView().findViewById<Chronometer>(R.id.videoTimer).visibility = View.VISIBLE
            requireView().findViewById<ImageView>(R.id.ivVoicePhone).visibility = View.VISIBLE
            if (mVideoSize == VideoSize(1280, 720, 30)) {
                requireView().findViewById<ImageView>(R.id.ivVideoResolution).visibility = View.VISIBLE
                requireView().findViewById<ImageView>(R.id.ivVideoResolution).setBackgroundResource(R.drawable.fyon_720_30fps)
            } else if (mVideoSize == VideoSize(1920, 1080, 30)) {
                requireView().findViewById<ImageView>(R.id.ivVideoResolution).visibility = View.VISIBLE
                requireView().findViewById<ImageView>(R.id.ivVideoResolution).setBackgroundResource(R.drawable.fyon_1080_30fps)
            } else if (mVideoSize == VideoSize(3840, 2160, 30)) {
                requireView().findViewById<ImageView>(R.id.ivVideoResolution).visibility = View.VISIBLE
                requireView().findViewById<ImageView>(R.id.ivVideoResolution).setBackgroundResource(R.drawable.fyon_4k_30fps)
            }
            // The tick listener is cleared and the base reset, so a new recording counts from zero
            // and only delay modes get the auto-stop listener again.
            requireView().findViewById<Chronometer>(R.id.videoTimer).setOnChronometerTickListener(null)
            requireView().findViewById<Chronometer>(R.id.videoTimer).base = SystemClock.elapsedRealtime()
            if (mStaticDelayOrTrackDelay != -1){
                setTickListener()
                requireView().findViewById<TextView>(R.id.tvTotalTime).visibility = View.VISIBLE
            }

            // Computed right after the base is reset, so it comes out as 0 and the format becomes
            // "00:" followed by the chronometer's own text.
            val hour = ((SystemClock.elapsedRealtime() - requireView().findViewById<Chronometer>(R.id.videoTimer).base) / 1000 / 60).toInt()
            requireView().findViewById<Chronometer>(R.id.videoTimer).format = "0$hour" + ":%s"
            requireView().findViewById<Chronometer>(R.id.videoTimer).start()
        } else {
            requireView().findViewById<Chronometer>(R.id.videoTimer).stop()
            requireView().findViewById<Chronometer>(R.id.videoTimer).visibility = View.INVISIBLE
            requireView().findViewById<ImageView>(R.id.ivVoicePhone).visibility = View.GONE
            requireView().findViewById<ImageView>(R.id.ivVideoResolution).visibility = View.GONE
            if (mStaticDelayOrTrackDelay != -1){
                requireView().findViewById<TextView>(R.id.tvTotalTime).visibility = View.GONE
            }
        }
    }

    /**
     * Turns the whole tracking UI off: button state, selector, overlays, controller face detection
     * and both threads.
     */
    private fun stopFaceOrObjectTracking(){
        requireView().findViewById<View>(R.id.layoutFaceObject).setBackgroundColor(Color.TRANSPARENT)
        requireView().findViewById<ImageView>(R.id.ivFaceObject).isSelected = false
        isFirstOpenTrack = false
        requireView().findViewById<ImageView>(R.id.ivClearFaceObject).visibility = View.GONE
        faceObjectCavas!!.visibility = View.INVISIBLE
        closeTrack()
    }

    //停止录像
    private fun stopRecording() {
        // Stops the renderer, hides the timer, adds the file to the media store as video and
        // clears the recording flag, then restores the mode state described below. onPause also
        // calls it, with no recording running.
        requireView().findViewById<MyTextureView>(R.id.recorderView).stopRecord()
        setVisibleTimer(false)

        if (mOutputFile != null) {
            MediaScannerConnection.scanFile(context, arrayOf(mOutputFile?.absolutePath), arrayOf("video/*"),null)
        }
        mIsRecording = false

        // A gimbal-started recording returns to the stored photo mode and photo shutter art.
        if (isLongPressVideo) {
            isLongPressVideo = false
            currentCameraMode = getMMKV().decodeInt("mmkv_camera_phone_mode_selected", 5)

            setCameraModeImage()
            requireView().findViewById<ImageView>(R.id.ivTakePicture).setBackgroundResource(R.drawable.camera_take_photo_selector)
        }

        // Any delay session ends in normal video mode (11), both stored and current.
        if (mStaticDelayOrTrackDelay != -1){
            getMMKV().encode("mmkv_camera_video_mode_selected", 11)
            requireView().findViewById<ImageView>(R.id.ivCameraMode).setBackgroundResource(R.drawable.fyon_normal_video)
            currentCameraMode = 11
        }

        // A track delay (0) that the service did not stop itself also disables delay photography
        // on the gimbal, with up to four attempts.
        if (!mIsVideoStop&&mStaticDelayOrTrackDelay == 0){
            exitTimeLapseMode(3)
        }
        stopVoiceCallback()
        mStaticDelayOrTrackDelay = -1
        mIsVideoStop = false
    }

    /**
     * Zoom-sweep variant of startRecording. It records at 30 fps, or at the video size's rate in
     * mode 11, and starts only when HitchcockController calls onRecordStart.
     */
    private fun startHichcockRecording(startZoom:Float,endZoom:Float,duration:Long){

        mOutputFile = createVideoOutputFile()

        setVisibleTimer(true)

        if (mOutputFile == null) {
            return
        }
        if (mVideoSize == null) {
            return
        }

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

        // Saves the zoom in use at start, follows the controller's zoom percentage during the
        // sweep, and at the end stops through startOrStopVideo before restoring that zoom.
        hitchcockController = HitchcockController(object:HitchcockController.HitchcockCallback{
            private var previousZoom =1.0f
            override fun onRecordStart() {
                previousZoom = cameraController?.parameter?.zoom ?:1.0f
                requireView().findViewById<MyTextureView>(R.id.recorderView).startRecord(mOutputFile!!, captureRate, videoFPS,larstDegree,isAudio)
                mIsRecording = true
            }

            override fun onUpdate(curValue: Float) {
                cameraController?.setZoomPercentage(curValue)
            }

            override fun onRecordEnd()  {
                hitchcockController = null
                startOrStopVideo()
                cameraController?.setZoom(previousZoom)
            }
        })

        hitchcockController!!.startHitchcockRecording(startZoom, endZoom, duration)
    }

    /**
     * Aborts a sweep through the controller's onError and runs the same cleanup as stopRecording,
     * without the gimbal-key photo revert.
     */
    fun stopHichcockRecording(){
        hitchcockController?.onError()
        requireView().findViewById<MyTextureView>(R.id.recorderView).stopRecord()
        setVisibleTimer(false)

        if (mOutputFile != null) {
            MediaScannerConnection.scanFile(context, arrayOf(mOutputFile?.absolutePath), arrayOf("video/*"),null)
        }
        mIsRecording = false

        if (mStaticDelayOrTrackDelay != -1){
            getMMKV().encode("mmkv_camera_video_mode_selected", 11)
            requireView().findViewById<ImageView>(R.id.ivCameraMode).setBackgroundResource(R.drawable.fyon_normal_video)
            currentCameraMode = 11
        }

        if (!mIsVideoStop&&mStaticDelayOrTrackDelay == 0){
            exitTimeLapseMode(3)
        }
        stopVoiceCallback()
        mStaticDelayOrTrackDelay = -1
        mIsVideoStop = false
    }

    /**
     * Reopens the camera and rebuilds all mode-dependent UI. If the controller or its feature is
     * missing, onResume returns early and none of the setup below runs, including the sensors and
     * the orientation listener.
     */
    override fun onResume() {
        super.onResume()
        onCameraInitialization()
        // The parameter controller is built from the camera feature each time, and its callback
        // maps each parameter key to the matching controller setter.
        with(cameraController?.cameraFeature ?: return) {
            cameraProController = CameraParameterController(
                this, requireView().findViewById(R.id.lvCameraParameter),
                requireView().findViewById(R.id.cameraParameterRule),
                requireView().findViewById(R.id.rulerView),object :CameraParameterController.Callback{
                    override fun onParameterChanged(key: String, value: Any) {
                        when(key){
                            "EV"->{
                                cameraController?.setControlEV(value as Int)
                            }
                            "AWB"->{
                                cameraController?.setControlAWB(value as Int)
                            }
                            "EXP"->{
                                cameraController?.setControlEXP(value as Int)
                            }
                            "W/T"->{
                                // Zoom and manual focus arrive as numbers of any type and are
                                // converted to percent floats; the other keys are cast to Int.
                                cameraController?.setZoomPercentage((value as Number).toFloat())
                            }
                            "MF"->{
                                cameraController?.setLenFocusPercentage((value as Number).toFloat())
                            }
                            "ISO"->{
                                cameraController?.setControlISO(value as Int)
                            }
                        }
                    }
                }).apply { initialCameraParameter() }
        }

        // The renderer resumes before the mode is reloaded, so the preview comes back regardless
        // of mode.
        val recorderSurfaceView = requireView().findViewById<MyTextureView>(R.id.recorderView)
        recorderSurfaceView.resume()
        //获取当前相机模式
        currentCameraMode = if (getMMKV().decodeBool("mmkv_camera_video_or_photo", false)) {
            getMMKV()
                .decodeInt("mmkv_camera_video_mode_selected", 11)
        } else {
            getMMKV()
                .decodeInt("mmkv_camera_phone_mode_selected", 5)
        }
        //图像、视频模式选择
        isVideoMode = getMMKV().decodeBool("mmkv_camera_video_or_photo", false)
        // The switch's selected state mirrors the stored side; video hides the panorama preview
        // and uses the video shutter art.
        val ivSwitchVideoMode = requireView().findViewById<ImageView>(R.id.ivSwitchVideoMode)
        ivSwitchVideoMode.isSelected = isVideoMode
        if (isVideoMode) {
            panoPreview!!.visibility = View.GONE
            requireView().findViewById<ImageView>(R.id.ivTakePicture).setBackgroundResource(R.drawable.camera_video_selector)
        } else {
            requireView().findViewById<ImageView>(R.id.ivTakePicture).setBackgroundResource(R.drawable.camera_take_photo_selector)
        }
        setCameraModeImage()
        // 1: 自由全景, 3: 180全景, 4: 360全景
        when (currentCameraMode) {
            1, 3, 4 -> {
                panoPreview!!.visibility = View.VISIBLE
                panoPreview!!.setRotation(larstViewDirection.toFloat())
            }

            else -> {
                panoPreview!!.visibility = View.GONE
            }
        }

        // Registers this fragment for sensor events; onPause removes them through stopSensor.
        initSensor(requireContext(),this)
        //美颜模式
        if (!getMMKV().decodeBool("mmkv_camera_beauty", false)) {
            // Filter state is applied again on each resume, in the same way as onViewCreated.
            FilterChooser(requireView().findViewById(R.id.listFilters), object : FilterChooser.OnSelectedFilterCallback {
                override fun onFilterSelected(imageFilter: GPUImageFilter) {
                    recorderSurfaceView.setChangeFilter(imageFilter)
                    isBeautyFilter = false
                }
            })
        } else {
            recorderSurfaceView.setChangeFilter(BeautyFilter(resources))
            isBeautyFilter = true
        }
        //网格线
        val isShowGridLinesMMKV = getMMKV().decodeInt("mmkv_camera_grid_line_selected", 0)
        // Same rule as the grid event: negative becomes 3, and 0 hides the grid.
        val choicePosition = if (isShowGridLinesMMKV < 0) 3 else isShowGridLinesMMKV

        if (choicePosition == 0) {
            gridLinesCanvas?.visibility = View.GONE
        } else {
            gridLinesCanvas?.visibility = View.VISIBLE
        }
        gridLinesCanvas?.drawGridlines()
        // Orientation updates begin only now, when the view and panoPreview exist.
        orientationListener!!.start()
        //发送事件
        if (getMMKV().decodeBool("mmkv_professional_mode", false)) {
            // Posts the professional-mode flag to itself so the event handler sets the parameter
            // list visibility and the controller callback.
            InternalCameraModule.instance.eventBus
                .post(EventData("com.feiyu.camera_professional_mode_notify", true))
        } else {
            InternalCameraModule.instance.eventBus
                .post(EventData("com.feiyu.camera_professional_mode_notify", false))
        }

        // Restores the microphone icon and the SCO state from the stored voice source, with the
        // same first-entry rule as the voice-source event.
        val listRadioModeName =
            resources.getStringArray(R.array.radio_mode_name).toMutableList()
        val currentAudioMode = getMMKV()
            .decodeString("mmkv_radio_mode", getString(R.string.voice_src_phone))
        if (currentAudioMode == listRadioModeName[0]) {
            requireView().findViewById<ImageView>(R.id.ivVoicePhone)
                .setImageResource(R.drawable.voice_ble_level)
            if (btScoController?.isSupport() == true) btScoController?.start()
        } else {
            requireView().findViewById<ImageView>(R.id.ivVoicePhone)
                .setImageResource(R.drawable.voice_phone_level)
            if (btScoController?.isSupport() == true) btScoController?.stop()
        }
        Logger.e("CameraTest","进入了 onResume 里面")
    }

    /**
     * Sets the mode icon from currentCameraMode; values outside 1–14 leave it unchanged.
     */
    private fun setCameraModeImage() {
        when (currentCameraMode) {
            1 -> {
                requireView().findViewById<ImageView>(R.id.ivCameraMode).setBackgroundResource(R.drawable.fyon_free_panorama)
            }

            2 -> {
                requireView().findViewById<ImageView>(R.id.ivCameraMode).setBackgroundResource(R.drawable.fyon_ultra_wide_angle)
            }

            3 -> {
                requireView().findViewById<ImageView>(R.id.ivCameraMode).setBackgroundResource(R.drawable.fyon_180_panorama)
            }

            4 -> {
                requireView().findViewById<ImageView>(R.id.ivCameraMode).setBackgroundResource(R.drawable.fyon_360_panorama)
            }

            5 -> {
                requireView().findViewById<ImageView>(R.id.ivCameraMode).setBackgroundResource(R.drawable.fyon_normal_photo)
            }

            6 -> {
                requireView().findViewById<ImageView>(R.id.ivCameraMode).setBackgroundResource(R.drawable.fyon_overlapping_image)
            }

            7 -> {
                requireView().findViewById<ImageView>(R.id.ivCameraMode).setBackgroundResource(R.drawable.fyon_light_rail_mode)
            }

            // Delay modes cannot be resumed, so their stored selection is rewritten to 11 while
            // the icon shows normal video; currentCameraMode itself is not changed here.
            8, 9, 10 -> {
                requireView().findViewById<ImageView>(R.id.ivCameraMode).setBackgroundResource(R.drawable.fyon_normal_video)
                //将非法的拍摄模式变更
                getMMKV()
                    .encode("mmkv_camera_video_mode_selected", 11)
            }

            11 -> {
                requireView().findViewById<ImageView>(R.id.ivCameraMode).setBackgroundResource(R.drawable.fyon_normal_video)
            }

            12 -> {
                requireView().findViewById<ImageView>(R.id.ivCameraMode).setBackgroundResource(R.drawable.fyon_slow_motion)
            }

            13 -> {
                requireView().findViewById<ImageView>(R.id.ivCameraMode).setBackgroundResource(R.drawable.fyon_light_rail_mode)
            }

            14 -> {
                requireView().findViewById<ImageView>(R.id.ivCameraMode).setBackgroundResource(R.drawable.fyon_hitchcock)
            }
        }
    }

    /**
     * Builds a timestamped .mp4 path without creating the file. The first entry of
     * picture_path_name selects the internal video directory; anything else selects the SD
     * directory. On IOException it logs and returns null.
     */
    @UiThread
    private fun createVideoOutputFile(): File? {
        val listPictureName = resources.getStringArray(R.array.picture_path_name).toMutableList()

        var tempFile: File? = null
        try {
            val context = requireContext()
            // A captures folder in the external cache is created if missing, although the returned
            // file is placed in the FileUtils directory.
            val captureFolder = File(
                context.externalCacheDir!!.canonicalPath, "captures"
            )
            if (!captureFolder.exists()) {
                captureFolder.mkdirs()
            }
            // The pattern uses hh, a 12-hour clock with no AM/PM marker, plus milliseconds.
            val fileName = "VID_" + SimpleDateFormat("yyyyMMddhhmmssSSS").format(Date())
            val currentSaveStatus = getMMKV().decodeString(
                "mmkv_camera_current_storage", getString(R.string.built_in_memory)
            )
            tempFile = if (currentSaveStatus == listPictureName[0]) {
                File(FileUtils.getVideoDir(context), "$fileName.mp4")
            } else {
                File(FileUtils.getVideoSDDir(context), "$fileName.mp4")
            }
        } catch (e: IOException) {
            Logger.e("CameraFragment", "Couldn't create output file", e)
        }
        return tempFile
    }

    /**
     * Photo counterpart of createVideoOutputFile: a PIC_ name with .jpg in the internal or SD
     * photo directory, null after an IOException.
     */
    @UiThread
    private fun createPictureOutputFile(): File? {
        val listPictureName = resources.getStringArray(R.array.picture_path_name).toMutableList()
        var tempFile: File? = null
        try {
            val context = requireContext()
            val captureFolder = File(
                    context.externalCacheDir!!.canonicalPath, "picture"
            )
            if (!captureFolder.exists()) {
                captureFolder.mkdirs()
            }
            val fileName = "PIC_" + SimpleDateFormat("yyyyMMddhhmmssSSS").format(Date())
            val currentSaveStatus = getMMKV().decodeString("mmkv_camera_current_storage", getString(R.string.built_in_memory))
            tempFile =  if (currentSaveStatus == listPictureName[0]) {
                    File(FileUtils.getPhotoDir(context), "$fileName.jpg")
                } else {
                    File(FileUtils.getPhotoSDDir(context), "$fileName.jpg")
                }
            Logger.e("OutputFile", " Picture  tempFile = $tempFile ")
        } catch (e: IOException) {
            Logger.e("CameraFragment", "Couldn't create output file", e)
        }
        return tempFile
    }


    /**
     * Undoes onCreate and onViewCreated: the receiver, the gimbal observer, the delay listener,
     * the zoom listener and the bus. The long-exposure mode is reset to 3 and the stitcher
     * dropped.
     */
    override fun onDestroy() {
        context?.unregisterReceiver(receiver)
        with(gimbalService){
            this?.unregister(gimbalStateObserver)
        }
        delayPathService?.setStatusListener(null)
        micVolumeCollector?.stop()
        getMMKV().encode("mmkv_camera_long_exp_mode", 3)//重置长曝光
        ZoomHandler.instance.removeListener(this)
        // Clears every pending callback and message on both handlers so none runs after the
        // fragment is gone.
        myHandler?.removeCallbacksAndMessages(null)
        // Clearing both handlers stops the countdowns and the decibel polling from running again.
        mHandler.removeCallbacksAndMessages(null)
        InternalCameraModule.instance.eventBus.unregister(this)
        if (btScoController?.isSupport() == true) btScoController?.stop()
        panoStitcher = null
        Logger.e("CameraFragmenText","   进入了  onDestroy     ")
        super.onDestroy()
    }

    /**
     * Builds the overlay stack inside touchViewContainer. Views added later are drawn above
     * earlier ones: focus frame, grid, panorama preview, object overlay, face overlay, then the
     * selector on top. The touch listener sits on the container.
     */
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
        // The initial grid visibility comes from the boolean mmkv_grid_lines, while the grid event
        // and onResume use the integer mmkv_camera_grid_line_selected.
        val mmkv = getMMKV()
        val gridLines = mmkv.decodeBool("mmkv_grid_lines", false)
        if (gridLines) {
            gridLinesCanvas?.visibility = View.VISIBLE
        } else {
            gridLinesCanvas?.visibility = View.GONE
        }

        // Tracking overlays start hidden until tracking is turned on.
        faceCanvasView!!.visibility = View.INVISIBLE
        mTrackingView!!.visibility = View.INVISIBLE

        faceObjectCavas = FaceObjectCavas(context)
        faceObjectCavas!!.setFaceObjectView(faceCanvasView, mTrackingView, this)
        faceObjectCavas!!.visibility = View.INVISIBLE
        requireView().findViewById<FrameLayout>(R.id.touchViewContainer).addView(cavasView, FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.MATCH_PARENT))
        requireView().findViewById<FrameLayout>(R.id.touchViewContainer).addView(gridLinesCanvas, FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.MATCH_PARENT))
        requireView().findViewById<FrameLayout>(R.id.touchViewContainer).addView(panoPreview, FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.MATCH_PARENT))


        requireView().findViewById<FrameLayout>(R.id.touchViewContainer).addView(mTrackingView, FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.MATCH_PARENT))
        requireView().findViewById<FrameLayout>(R.id.touchViewContainer).addView(faceCanvasView, FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.MATCH_PARENT))
        requireView().findViewById<FrameLayout>(R.id.touchViewContainer).addView(faceObjectCavas, FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.MATCH_PARENT))


        requireView().findViewById<FrameLayout>(R.id.touchViewContainer).setOnTouchListener(onTouchListener)
        chooseVoiceSrcDialog = ChooseVoiceSrcDialog(activity!!)
    }

    /**
     * Stops everything that uses the camera or sensors: orientation, any recording, the panorama
     * (clearing it), both trackers, the renderer panorama and preview, and the sensors. The timer
     * is hidden, the stored flash flag cleared and the parameter list hidden.
     */
    override fun onPause() {
        super.onPause()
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

        useGYToFocus = false
        stopSensor()
        setVisibleTimer(false)
        val mmkv = getMMKV()
        mmkv.encode("mmkv_camera_flash_mode", false)
        val listView = requireView().findViewById<ListView>(R.id.lvCameraParameter)
        listView.visibility = View.INVISIBLE
    }

    /**
     * Stops a stitcher if one exists and releases the AE lock.
     */
    private fun stopPano(isClear: Boolean) {
        val stitcher = panoStitcher
        if (stitcher != null) {
            stitcher.stop(isClear)
            cameraController?.unlockAE()
        }
    }

    /**
     * True when the focus frame should not be drawn: during face or object mode, or in mode 4.
     */
    fun cleatrFocusCavas(): Boolean {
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
        // Both indices are needed; if either name failed to resolve, the current sizes stay as
        // they are. Each list is read only when it exists and is not empty.
        if (video == null || picture == null) {
            return
        }
        if (cameraController?.cameraFeature?.valuePictureSizes != null && cameraController!!.cameraFeature.valuePictureSizes?.size!! > 0) {
            cameraController!!.cameraFeature.valuePictureSizes?.let { mPictureSize = it[picture] }
        }
        if (cameraController?.cameraFeature?.valueVideoSizes != null && cameraController!!.cameraFeature.valueVideoSizes?.size!! > 0) {
            mVideoSize = cameraController!!.cameraFeature.valueVideoSizes!![video]
        }
    }

    /**
     * Maps a quality name by its position in pano_picture_quality_name: first → 1920×1080, second
     * → 1280×720, third → 640×360. Unknown names get 1280×720.
     */
    private fun setPanoramicResolution(resolution: String) {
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

    /**
     * False when there is no stitcher.
     */
    private fun isPanoStitcherStart(): Boolean {
        val stitcher = panoStitcher
        if (stitcher != null) {
            if (stitcher.isStart()) {
                return true
            }
        }
        return false
    }

    /**
     * Only every fourth completion becomes a zoom step: calls 1–3 are ignored and call 4 zooms.
     * The counter is never reset, so the pattern continues across gestures.
     */
    override fun onZoomHandleComplete(zoomIn: Boolean) {
        mCount++
        if (mCount % 4 != 0) {
            return
        }
        onGimbalZoomChange(zoomIn)
    }


    /**
     * Without a knob, each call zooms one step, provided the camera is open.
     */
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
        // TRACKER_NO_ERROR sets status 1. A code with the TRACK_FAILED bits set sets status 4 and
        // stops the renderer tracker. Any other code sets status 3.
        if (error_code == TrackerStatusCodes.TRACKER_NO_ERROR) {
            mTrackingView?.status = 1
        } else if ((error_code and TrackerStatusCodes.TRACK_FAILED) == TrackerStatusCodes.TRACK_FAILED) {
            mTrackingView?.status = 4
            requireView().findViewById<MyTextureView>(R.id.recorderView).stopObjectTracking( )
        } else {
            mTrackingView?.status = 3
        }
    }

    /**
     * Prefers the gyroscope. Without one it registers the magnetic and accelerometer sensors,
     * whose readings onSensorChanged combines. All use the UI rate.
     */
    private fun initSensor(context: Context, sensorEventListener: SensorEventListener ) {
        tempAngle = 0f
        sensorManager = context.getSystemService(Context.SENSOR_SERVICE) as SensorManager
        if (sensorManager != null) {
            val gyroscopeSensor: Sensor? = sensorManager!!.getDefaultSensor(Sensor.TYPE_GYROSCOPE)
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

    /**
     * Unregisters this listener from all sensors and drops the manager, so initSensor must run
     * again before new events arrive.
     */
    private fun stopSensor() {
        if (sensorManager != null) {
            sensorManager!!.unregisterListener(this)
        }
        sensorManager = null
    }

    override fun onSensorChanged(event: SensorEvent?) {



        // A null event throws here; the sensor framework supplies non-null events.
        val sensor = event!!.sensor
        if (sensor.type == Sensor.TYPE_GYROSCOPE) {
            // 从 x、y、z 轴的正向位置观看处于原始方位的设备，则有：
            // 绕 x 轴旋转的pitch 绕y轴旋转的是 roll 绕z轴旋转的是yaw
            if (timestamp != 0L) {
                // dT is the time between gyroscope samples in seconds. A rate of 0.5 rad/s over a
                // 20 ms gap adds 0.01 rad to the axis sum, stored in radians and converted to
                // degrees for the yaw fields.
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
            // The time is stored after integrating, so the first sample only sets the reference
            // point.
            timestamp = event.timestamp
            isGY = true
        } else {
            // The fallback keeps the latest accelerometer and magnetometer readings as copies and
            // computes the orientation only once both have arrived.
            if (event.sensor.type == Sensor.TYPE_ACCELEROMETER) {
                acceleromterValues = event.values.clone()
            } else if (event.sensor.type == Sensor.TYPE_MAGNETIC_FIELD) {
                magneticValues = event.values.clone()
            }
            // 两种传感器数据都到达后才能计算方向
            if (acceleromterValues == null || magneticValues == null) {
                return
            }
            // Rotation matrix from gravity and the magnetic field, then azimuth, pitch and roll in
            // radians, converted to degrees below.
            val R = FloatArray(9)
            val values = FloatArray(3)
            SensorManager.getRotationMatrix(R, null, acceleromterValues, magneticValues)
            SensorManager.getOrientation(R, values)
            //这里得到的是弧度
            val x = Math.toDegrees(values[0].toDouble()).toFloat()
            //x是手机垂直的方向 就是陀螺仪的yaw 左右是0-180度 x轴正向是0
            val y = Math.toDegrees(values[1].toDouble()).toFloat()
            val z = Math.toDegrees(values[2].toDouble()).toFloat()
            angle[0] += x
            angle[1] += y
            angle[2] += z
            currentYawAngleX = x
            currentYawAngleZ = z
            isGY = false
        }
    }

    /**
     * Opens the delay dialog on the tab given by currentItem (0 track, 1 static). Only track delay
     * gets the add-point callback.
     */
    private fun showCameraTrackDelay(currentItem: Int) {

        trackDelayDialog = TrackDelayModeDialog(activity!!, delayPathService).apply {
            if (currentItem == 0) {
                addCallback = CameraFragmentTrackDelayRecordAction(this@CameraFragment)
            }
            startVideoCallback = CameraFragmentTrackDelayStartAction(this@CameraFragment, currentItem)
            // Closing the dialog always returns to normal video. For track delay it also clears
            // path points and, unless the service already stopped the session, disables delay
            // photography.
            closeCallback = {
                Logger.e("delayPathService", "  trackDelayDialog?.closeCallback ")
                getMMKV().encode("mmkv_camera_video_mode_selected", 11)
                requireView().findViewById<ImageView>(R.id.ivCameraMode).setBackgroundResource(R.drawable.fyon_normal_video)
                currentCameraMode = 11
                if (currentItem == 0) {
                    delayPathService?.clearPoints()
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

    /**
     * Asks the gimbal to turn delay photography off and retries on failure with count-1. Starting
     * with 3 gives at most four attempts (3, 2, 1, 0) before it gives up at -1.
     */
    private fun exitTimeLapseMode(count: Int) {
        if (count < 0) {
            return
        }
        delayPathService?.setDelayPhotographyEnabled(false) {
            if (!it) {
                Logger.e("delayPathService", "  dialog.closeCallback == == == 99999999999999999 ")
                return@setDelayPhotographyEnabled exitTimeLapseMode(count - 1)
            }
        }
    }

    /**
     * Auto-stop for delay recordings. The stored minutes become milliseconds, for example 1 →
     * 60000, and the first tick past that length toggles recording through startOrStopVideo, so it
     * stops within about one tick of the limit.
     */
    private fun setTickListener() {
        val time = 60 * 1000 * getMMKV().decodeInt("mmkv_camera_time_lapse_duration", 1)
        val videoTimer = requireView().findViewById<Chronometer>(R.id.videoTimer)

        videoTimer.setOnChronometerTickListener {
            val currentTime = SystemClock.elapsedRealtime();
            if (currentTime - it.base > time) {
                Logger.e("TRACK_DELAY", "  it.base  == ${it.base}  ")
                startOrStopVideo()
            }

        }
    }

    /**
     * Converts a loudness value to an icon level from 0 to 5 in steps of 20: 73 → 3, 120 → 5, -25
     * → 0.
     */
    private fun getVoiceLevel(maxLevel: Int): Int {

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

    /**
     * Starts the self-reposting decibel poll on myHandler; stopVoiceCallback removes it.
     */
    private fun updateVoiceCallBack() {
        myHandler?.post(dbRunnable)
    }

    private fun stopVoiceCallback() {
        myHandler?.removeCallbacks(dbRunnable)
    }

    /**
     * Filter list in a 90 dp popup anchored to the settings button; the negative offset moves it
     * up by the anchor's height, over the anchor.
     */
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
        popupWindow.showAsDropDown(anchor, 0, -anchor.height)
    }

    /**
     * A long press means at most 10 px of movement on each axis and at least longPressTime
     * milliseconds since the press. Example: a 600 ms hold that moves 4 px passes a 500 ms
     * threshold but not a 1000 ms one.
     */
    private fun isLongPressed(lastX: Float, lastY: Float, thisX: Float, thisY: Float, lastDownTime: Long, thisEventTime: Long, longPressTime: Long): Boolean {
        val offsetX = Math.abs(thisX - lastX)
        val offsetY = Math.abs(thisY - lastY)
        val intervalTime = thisEventTime - lastDownTime
        return if (offsetX <= 10 && offsetY <= 10 && intervalTime >= longPressTime) {
            true
        } else false
    }

    //希区科克
    private fun showCameraHitchcock() {
        // The dialog's start callback receives this fragment.
        hitchcockDialog = HitchcockModeDialog(activity!!).apply {
            startCallback = CameraFragmentHitchcockLambda(this@CameraFragment)
            show()
        }
    }

    override fun onAccuracyChanged(sensor: Sensor?, accuracy: Int) {
    }


    /**
     * Zoom-sweep countdown on mHandler. It shows 5 down to 1 a second apart, then computes the
     * zoom span and starts the recording. It does nothing once the camera controller is gone.
     */
    inner class HitchcockTimerRunnable : Runnable {
        override fun run() {
            if (cameraController == null) return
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
                // Normalises the end zoom over the range from 1 to the maximum zoom. For example,
                // an end of 3 with a maximum of 5 gives 0.5, which is then scaled by
                // inverseSeekbarScaling and multiplied by 100 into a percentage.
                val endZoom = (((hitchcockEnd - 1.0) / (cameraController!!.cameraFeature.maxzoom - 1.0))
                        .let { CameraController.inverseSeekbarScaling(it) * 100 }).toFloat()
                // Zoom in sweeps from 0% up to the end zoom; zoom out runs from the end zoom back
                // to 0%. The duration is turned from seconds into milliseconds.
                val currentZoom = if (isHitchcockEndZoomIn) 0.0f else endZoom
                val targetZoom = if (isHitchcockEndZoomIn) endZoom else 0.0f
                startHichcockRecording(currentZoom, targetZoom, hitchcockDuration * 1000L)
            }
        }
    }


    /**
     * Photo countdown on mHandler. Each second it shows the remaining count; at zero it takes the
     * picture, flashes the preview and refocuses at the last tap, or at the view centre if there
     * was none.
     */
    private inner class TimerRunnable : Runnable {

        override fun run() {
            if (mCurrentTimer > 0) {
                requireView().findViewById<TextView>(R.id.tvCountDown).text = mCurrentTimer.toString()
                mCurrentTimer--
                mHandler.postDelayed(timerRunnable, 1000)
            } else {
                requireView().findViewById<TextView>(R.id.tvCountDown).text = ""
                requireView().findViewById<MyTextureView>(R.id.recorderView).takePicture(createPictureOutputFile()!!, larstDegree)
                setCameraAlpha(requireView().findViewById<MyTextureView>(R.id.recorderView))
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


    /**
     * Loudness poll for the microphone icon. It reposts itself every second until
     * stopVoiceCallback removes it or myHandler is cleared.
     */
    inner class DBRunnable : Runnable {

        override fun run() {
            val recorderDB = requireView().findViewById<MyTextureView>(R.id.recorderView).getRecorderDB()
            requireView().findViewById<ImageView>(R.id.ivVoicePhone).setImageLevel(getVoiceLevel(recorderDB))
            (myHandler)?.postDelayed(this, 1000)
        }


    }
}
