package com.telnevia.android.camera

import android.hardware.SensorEventListener
import android.os.Bundle
import android.os.Handler
import android.view.View
import android.widget.ImageView
import androidx.constraintlayout.widget.Group
import androidx.fragment.app.Fragment
import com.alibaba.android.arouter.facade.annotation.Autowired
import com.alibaba.android.arouter.launcher.ARouter
import com.telnevia.android.camera.bluemic.BtScoController
import com.telnevia.android.camera.bluemic.ChooseVoiceSrcDialog
import com.telnevia.android.camera.camera.CameraController
import com.telnevia.android.camera.camera.VideoSize
import com.telnevia.android.camera.dialog.HitchcockModeDialog
import com.telnevia.android.camera.dialog.timelapse.TrackDelayModeDialog
import com.telnevia.android.camera.entity.FaceData
import com.telnevia.android.camera.entity.ZoomHandler
import com.telnevia.android.camera.utils.FileUtils
import com.telnevia.android.camera.widget.CameraParameterController
import com.telnevia.android.camera.widget.CanvasView
import com.telnevia.android.camera.widget.FaceCanvasView
import com.telnevia.android.camera.widget.FaceObjectCavas
import com.telnevia.android.camera.widget.HitchcockController
import com.telnevia.android.camera.widget.PanoPreview
import com.telnevia.basic.ui.dialog.normal.LoadDialog
import com.telnevia.basic.util.getMMKV
import com.telnevia.objtrack.MObjectTrackingViewNew
import com.telnevia.router.gimbal.IDelayPhotographyPathService
import com.telnevia.router.gimbal.IGimbalModule
import com.telnevia.router.gimbal.IGimbalService
import com.snail.commons.utils.Logger
import java.io.File

class CameraFragment : Fragment(), SensorEventListener, ZoomHandler.OnZoomChangeListener,
    FaceObjectCavas.FaceObjectCallback {

    // 录像状态
    private var mIsVideoStop = false
    private var btScoController: BtScoController? = null
    private var chooseVoiceSrcDialog: ChooseVoiceSrcDialog? = null

    private var trackDelayDialog: TrackDelayModeDialog? = null
    private var hitchcockDialog: HitchcockModeDialog? = null

    //是否是delay 过程中按了 stop 按钮
    private var isTrackDelayStop = false

    private val objectTrackViewCallback: ObjectTrackViewCallback

    private var screenShotController: ScreenShotController? = null
    private var isAudio = false
    private var cavasView: CanvasView? = null
    private var faceCanvasView: FaceCanvasView? = null

    private var myHandler: Handler? = null
    private var mTrackingView: MObjectTrackingViewNew? = null
    private var cameraController: CameraController? = null
    private var cameraProController: CameraParameterController? = null
    private var faceObjectCavas: FaceObjectCavas? = null
    private var isBeautyFilter = false
    private var mOutputFile: File? = null
    private var mVideoSize: VideoSize? = null
    private var toastRotation = 0

    @Autowired
    @JvmField
    var gimbalModule: IGimbalModule? = null

    private var gimbalService: IGimbalService? = null
    private var delayPathService: IDelayPhotographyPathService? = null

    private var gimbalProtocolType: Int = 0
    private var gimbalSeries: String = ""

    /**
     * Stays -1 until a static or track delay mode is chosen.
     */
    private var mStaticDelayOrTrackDelay = -1

    private var prepareDialog: LoadDialog? = null

    // 全景相机
    private var panoPreview: PanoPreview? = null

    private var hitchcockController: HitchcockController? = null

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        // Injection must run first; gimbalModule stays null until then and both services below
        // would be null.
        ARouter.getInstance().inject(this)
        gimbalService = gimbalModule?.gimbalService
        delayPathService = gimbalModule?.delayPhotographyPathService
        delayPathService?.setStatusListener(object : IDelayPhotographyPathService.StatusListener {
            override fun onStart() {
                // Both listener callbacks use view!!, so they throw if they run before the view
                // exists or after it is destroyed.
                view!!.findViewById<ImageView>(R.id.ivTakePicture).isSelected = true
                view!!.findViewById<Group>(R.id.group).visibility = View.INVISIBLE
                startRecording()
            }

            override fun onStop() {
                Logger.e("delayPathService",
                        "  停止了！！！！！！  消失吧！！！ ")
                // Set before dismiss so the dialog's dismiss path can tell a stop during the delay
                // from a user cancel.
                if (trackDelayDialog != null && trackDelayDialog!!.isShowing) {
                    isTrackDelayStop = true
                    trackDelayDialog?.dismiss()
                }
                mIsVideoStop = true
                view!!.findViewById<ImageView>(R.id.ivTakePicture).isSelected = false
                view!!.findViewById<Group>(R.id.group).visibility = View.VISIBLE
                // On stop the saved video mode is reset to 11, the same default used when reading
                // it in onCreate, and the hidden controls are shown again.
                getMMKV().encode("mmkv_camera_video_mode_selected", 11)
                view!!.findViewById<ImageView>(R.id.ivCameraMode).setBackgroundResource(R.drawable.fyon_normal_video)
                view!!.findViewById<ImageView>(R.id.ivSwitchVideoMode).visibility = View.VISIBLE
                view!!.findViewById<ImageView>(R.id.ivCameraMode).visibility = View.VISIBLE
                view!!.findViewById<ImageView>(R.id.ivSwitchCamera).visibility = View.VISIBLE
                view!!.findViewById<ImageView>(R.id.ivCameraSettings).visibility = View.VISIBLE
                stopRecording()
            }
        })



        // Messages 1 and 2 draw the focus result only when face tracking is off and
        // cleatrFocusCavas() returns false, then post 4 to wipe the rect one second later (1000
        // ms).
        myHandler = Handler{ msg ->

            when (msg.what) {
                1 -> if (faceCanvasView == null || !faceCanvasView!!.isTrack) {
                    if (!cleatrFocusCavas()) {
                        cavasView?.setFocus_complete()
                        myHandler?.sendEmptyMessageDelayed(4, 1000)
                    }
                }
                2 -> if (faceCanvasView == null || !faceCanvasView!!.isTrack) {
                    if (!cleatrFocusCavas()) {
                        cavasView?.setFocus_error()
                        myHandler?.sendEmptyMessageDelayed(4, 1000)
                    }
                }
                4 -> {
                    cavasView?.clearCanvas()
                    // Cleared together with the canvas so the shared flag in the companion object
                    // matches what is on screen.
                    isShowFocusRect = false
                }
                5 ->// 人脸/物体识别
                    if (faceCanvasView != null) faceCanvasView!!.drawFace(
                        msg.obj as FaceData
                    )
                6 -> {
                    faceCanvasView?.clearCanvas()
                    faceObjectCavas?.setIsFace(com.telnevia.android.camera.widget.FaceObjectCavas.CLOSE_MODE)
                }
                // msg.obj must be a Boolean here; the trackMode at delivery time picks which
                // tracker starts or stops, 1 for face and 2 for object, others ignored.
                11 ->//  是否正在跟踪目标
                    if (msg.obj as Boolean) {
                        when (objectTrackViewCallback.trackMode) {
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
                        when (objectTrackViewCallback.trackMode) {
                            1// 人脸识别模式
                            -> stopFaceTracking()
                            2 -> stopObjectTracking()
                            else -> {}
                        }
                    }
                15// 启动目标跟踪
                -> {
                    mTrackingView?.updateDraw()
                    startObjectTracking()
                }
                16// 绘制目标跟踪界面
                ->{ //    画布数据更新
                    // Payload for 16 is four Ints passed to drawObject in order; a shorter array
                    // throws, and mTrackingView must be set before any 16 arrives.
                    val obj = msg.obj as Array<Int>
                    mTrackingView!!.drawObject(obj[0], obj[1], obj[2], obj[3])
                }
                else -> {
                }
            }

            // Returning true marks every message as handled, including unknown what values.
            true
        }
        FileUtils.isSilentMode(this.context)
        initBroadcastReceiver()
        // The stored flag chooses which saved mode to restore: video modes default to 11, photo
        // modes to 5.
        currentCameraMode = if (getMMKV().decodeBool("mmkv_camera_video_or_photo", false)) {
            getMMKV().decodeInt("mmkv_camera_video_mode_selected", 11)
        } else {
            getMMKV().decodeInt("mmkv_camera_phone_mode_selected", 5)
        }
    }

    companion object {
        @JvmField
        var currentCameraMode = 5

        var isShowFocusRect = false

    }


}
