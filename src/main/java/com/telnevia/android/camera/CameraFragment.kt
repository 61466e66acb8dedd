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

class CameraFragment : Fragment(), SensorEventListener, ZoomHandler.OnZoomChangeListener,
    FaceObjectCavas.FaceObjectCallback {
    companion object {
        private const val TAG = "CameraFragment"

        private const val RECORD_REQUEST_CODE = 101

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
        /**
         * STATIC_DELAY and TRACK_DELAY reuse the values 4 and 5, the same as FOCUS_CLEAR and
         * DRAW_FACE, so they must never be mixed with the message codes in one switch or handler.
         */
        const val STATIC_DELAY = 4
        const val TRACK_DELAY = 5

        /**
         * Delay in milliseconds before the focus indicator reacts after focus completes or fails.
         */
        const val time_complete_or_error: Long = 500
        /**
         * Delay in milliseconds before the focus image is hidden.
         */
        const val time_gone: Long = 1000

        /**
         * Shared through the companion object, so every instance of this fragment sees and changes
         * the same mode; it starts as DRAW_FACE.
         */
        @JvmField
        var currentCameraMode = DRAW_FACE
        var isShowFocusRect = false
        const val OVERLAPPING_MODE = 1
        const val LIGHTRAIL_MODE = 2
        const val NORMAL_MODE = 3

        @JvmField
        var gimbalModel = ""

        // 是否连上了蓝牙麦
        @JvmField
        var BLUTOOTH_OK = false

    }

    @JvmField
    @Autowired
    var gimbalModule: IGimbalModule? = null
    private var gimbalService: IGimbalService? = null
    var delayPathService: IDelayPhotographyPathService? = null

    private var current_parameter_type = 0//当前调节类型
    /**
     * True while a timed photo countdown is running, with mCurrentTimer holding the count.
     */
    private var mIsTimerRunning = false//是否是定时拍拍照

    private var mCurrentTimer = 0
    var myHandler: Handler? = null

    private val angle = FloatArray(3)

    /**
     * Despite the name, this factor converts milliseconds to seconds, not nanoseconds: a 20 ms
     * step gives 20 * 0.001 = 0.02 s.
     */
    private val NS2S = 1.0f / 1000.0f

    private var currentYawAngleX = 0.0f
    private var currentYawAngleY = 0.0f
    private var currentYawAngleZ = 0.0f

    private var magneticValues: FloatArray? = null
    private var acceleromterValues: FloatArray? = null
    private var panoStitcher: IPanoStitcher? = null
    private var panoPreview: PanoPreview? = null
    private var orientationListener: OrientationListener? = null

    private var larstViewDirection = 0// 当前 play panoPreview下的方向

    /**
     * Created with no Looper argument, so it binds to the Looper of the thread that constructs the
     * fragment, normally the main thread.
     */
    val mHandler: Handler = Handler()

    var cameraProController: CameraParameterController? = null
    private var flash_status = 0

    // Picture profiles.
    private var mPictureSize: Size? = null       // Save-picture resolution.
    private var mVideoSize: VideoSize? = null    // Save-video resolution.
    private var mPanoResolutionSize: Size? = null  // 全景照片规格


    /**
     * Its onReceive does nothing, so registering it has no effect on any broadcast it receives.
     */
    private val receiver = object : BroadcastReceiver() {
        override fun onReceive(
            context: Context?,
            intent: Intent?
        ) {
        }
    }

    /**
     * These lateinit fields must be assigned before first use, or reading them throws
     * UninitializedPropertyAccessException.
     */
    private lateinit var gimbalStateObserver: GimbalStateObserver
    private lateinit var objectTrackThreadCallback: ObjectTrackThreadCallback
    private lateinit var objectTrackViewCallback: ObjectTrackViewCallback
    private lateinit var overlayListener: OverlayListener
    private var screenShotController: ScreenShotController? = null

    private val timerRunnable = TimerRunnable()

    private var mCount = 0

    private var mOutputFile: File? = null
    private var isVideoMode = false
    private var mIsRecording = false
    private var mIsVideoStop = false
    private var isLongPressVideo = false//判断秒拍是不是长按状态；

    private var prepareDialog: LoadDialog? = null//准备拍摄和录制的dialog
    private var toastRotation = 0

    private var isClose = false // 用于检测是否按下了滑块的关闭按钮

    private var using_face_detection = false //用于标记当前是否在进行人脸识别
    private var processFaceThread: ProcessFaceThread? = null
    private lateinit var autoFocusCallBack: ICameraController.AutoFocusCallBack
    private lateinit var faceDetectCallBack: ICameraController.FaceDetectCallBack

    private var onTouchListener: View.OnTouchListener? = null
    private var faceObjectCavas: FaceObjectCavas? = null

    private var isGY = false        // 陀螺仪跟随检测状态，true - 开，false - 关
    private var sensorManager: SensorManager? = null
    private var timestamp: Long = 0
    private var tempAngle = 0f

    private var isDown = false
    private var useGYToFocus = false
    private var gridLinesCanvas: GridLinesCanvas? = null
    private var mTrackingView: MObjectTrackingViewNew? = null
    private var trackerThreadNew: MTrackerThreadNew? = null
    private var cavasView: CanvasView? = null
    private var faceCanvasView: FaceCanvasView? = null


    private var isFirstOpenTrack = false
    private var isFaceOpen = false
    private var isObjectOpen = false
    private var isFaceOrObjectTrackingOn = false
    private var isTrackOK = false

    private var touchX = 0
    private var touchY = 0
    private var isTou = false

    private var panoViewRotation = 0
    /**
     * Only 0, 90, 180 or 270 are valid values here.
     */
    private var currentRotation = 0     // 当前有效的旋转角度， 0度、90度、180度、270度

    private var gimbalYawSpeedGain = 0    // 速度增益, 水平方向轴的速度增益
    private var gimbalPitchSpeedGain = 0  // 垂直方向轴的回缩增益

    /**
     * Multiplier applied to the yaw axis reading, so a negative value flips its direction.
     */
    private var gimbalYawDirection = 0    // 水平方向轴的返回值倍乘
    private var gimbalPitchDirection = 0  // 垂直方向轴的返回值倍乘

    // 云台的安装方式， 0 - 普通安装， 1 - 侧倒安装， 2 - 底部安装
    private var gimbalInstallationMethod = 0
    private var gimbalSeries = ""
    private var gimbalProtocolType = 0
    private var isBeautyFilter = false

    //延时相关
    private var mStaticDelayOrTrackDelay = -1

    var hitchcockDialog: HitchcockModeDialog? = null
    var larstDegree = 0// 本次云台移动的角度
    /**
     * Countdown start in seconds for the Hitchcock timer, counted down by hitchcockTimerRunnable
     * while mIsHitchcockTimerRunning is true.
     */
    private var mhitchcockTimer = 5
    var mIsHitchcockTimerRunning = false
    var hitchcockDuration = 0
    var hitchcockEnd = 0
    var isHitchcockEndZoomIn = false

    val hitchcockTimerRunnable = HitchcockTimerRunnable()
    private var hasKnob = false
    private var hitchcockController: HitchcockController? = null

    var trackDelayDialog: TrackDelayModeDialog? = null

    private var isTracking = false

    private var isTrackDelayStop = false

    // 麦克风
    private lateinit var labelPickerBuilder: HorizontalLabelPicker.Builder
    private var chooseVoiceSrcDialog: ChooseVoiceSrcDialog? = null
    private var btScoController: BtScoController? = null
    private var micVolumeCollector: MicVolumeCollector? = null
    private val dbRunnable = DBRunnable()

    private var isAudio = false

    private var cameraController: CameraController? = null

    private var cameraId = 0

    /**
     * Polls the recorder's current dB reading from recorderView and maps it through getVoiceLevel
     * to an image level on ivVoicePhone.
     */
    inner class DBRunnable : Runnable {
        override fun run() {
            // Runs on the handler thread and dereferences view with !!, so it must be removed from
            // myHandler before the fragment's view is destroyed, or the next tick throws.
            val recorderDB = view!!.findViewById<MyTextureView>(R.id.recorderView).recorderDB
            view!!.findViewById<ImageView>(R.id.ivVoicePhone).setImageLevel(getVoiceLevel(recorderDB))
            // Reposts itself every 1000 ms, so the voice-level icon keeps refreshing until this
            // runnable is removed from myHandler; if myHandler is null the loop stops after one
            // run.
            myHandler?.postDelayed(this, 1000)
        }
    }
}
