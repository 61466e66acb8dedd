package com.telnevia.android.camera

import android.bluetooth.BluetoothAdapter
import android.bluetooth.BluetoothHeadset
import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import android.content.IntentFilter
import android.graphics.Color
import android.graphics.Typeface
import android.hardware.SensorEventListener
import android.os.Build
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView
import android.widget.Toast
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.constraintlayout.widget.Group
import androidx.fragment.app.Fragment
import androidx.recyclerview.widget.RecyclerView
import com.telnevia.android.camera.bluemic.BtScoController
import com.telnevia.android.camera.camera.CameraController
import com.telnevia.android.camera.entity.ZoomHandler
import com.telnevia.android.camera.filter.BeautyFilter
import com.telnevia.android.camera.filter.GPUImageFilter
import com.telnevia.android.camera.gl.MyTextureView
import com.telnevia.android.camera.widget.CameraParameterController
import com.telnevia.android.camera.widget.FaceCanvasView
import com.telnevia.android.camera.widget.FaceObjectCavas
import com.telnevia.android.camera.widget.PanoPreview
import com.telnevia.android.camera.widget.RuleView
import com.telnevia.android.camera.widget.TRule
import com.telnevia.basic.model.OrientationListener
import com.telnevia.basic.ui.dialog.normal.LoadDialog
import com.telnevia.basic.util.getMMKV
import com.telnevia.objtrack.MObjectTrackingViewNew
import com.telnevia.router.gimbal.GimbalStateObserver
import com.telnevia.router.gimbal.IGimbalService
import com.snail.commons.utils.Logger
import com.snail.commons.utils.UiUtils
import com.snail.widget.HorizontalLabelPicker
import java.util.Objects
import kotlin.jvm.JvmField

class CameraFragment : Fragment(),
        SensorEventListener, ZoomHandler.OnZoomChangeListener, FaceObjectCavas.FaceObjectCallback {

    private var labelPickerBuilder: HorizontalLabelPicker.Builder? = null
    private var orientationListener: OrientationListener? = null
    private var btScoController: BtScoController? = null
    private var cameraController: CameraController? = null
    private var panoPreview: PanoPreview? = null
    private var isBeautyFilter = false
    private var isObjectOpen: Boolean = false
    private var isFaceOpen: Boolean = false
    private var gimbalService: IGimbalService? = null
    private val gimbalStateObserver = object : GimbalStateObserver {}
    internal var larstDegree: Int = 0
    internal var cameraProController: CameraParameterController? = null
    private var currentRotation = 0
    private var larstViewDirection: Int = 0
    private var panoViewRotation: Int = 0
    private var toastRotation = 0
    var isFirstOpenTrack = false
    private var prepareDialog: LoadDialog? = null
    private var mCurrentTimer = 0
    private var faceCanvasView: FaceCanvasView? = null
    private var mTrackingView: MObjectTrackingViewNew?= null
    private val receiver = object : BroadcastReceiver() {
        override fun onReceive(context: Context, intent: Intent) {
            val action = intent.action

            //监听蓝牙连接状态
            if (Objects.equals(BluetoothAdapter.ACTION_STATE_CHANGED, action)) {
                val state =
                        intent.getIntExtra(BluetoothAdapter.EXTRA_STATE,
                                           BluetoothAdapter
                                                   .STATE_DISCONNECTED)
                // Only STATE_OFF is handled; turning the adapter on, or the intermediate turning
                // states, leaves the mic icon and dialog as they are until a headset event
                // arrives.
                if (state == BluetoothAdapter.STATE_OFF) {
                    //关掉蓝牙
                    if (cameraController != null) {
                        // Guarded by the null check above, unlike the headset branches below,
                        // which dereference cameraController unconditionally and throw if a
                        // headset event arrives before a controller is set.
                        cameraController!!
                                .stopBlueMic(1)
                        // requireView() throws if the broadcast is delivered after the fragment's
                        // view is destroyed, so the receiver must be unregistered no later than
                        // the view teardown.
                        requireView().findViewById<ImageView>(R.id.ivBluetooth).setImageResource(R.mipmap.camera_micphone_normal)
                        closeDialog()
                    }
                }
            } else if (Objects.equals(BluetoothHeadset.ACTION_CONNECTION_STATE_CHANGED,
                                      action)) {
                val state =
                        intent.getIntExtra(BluetoothHeadset.EXTRA_STATE,
                                           BluetoothHeadset.STATE_AUDIO_DISCONNECTED)
                // Only audio (SCO) states are compared here, with STATE_AUDIO_DISCONNECTED as the
                // default when the extra is absent, so an intent without a state is treated as a
                // disconnect.
                when (state) {
                    // 连接成功
                    BluetoothHeadset.STATE_AUDIO_CONNECTED -> {
                        //判断手机系统版本，6.0以下跳过权限检测判断
                        if (Build.VERSION.SDK_INT >= 23 && cameraController!!.canBlueMic()) {
                            requireView().findViewById<ImageView>(R.id.ivBluetooth).setImageResource(R.mipmap.camera_micphone_bluetooth)
                            closeDialog()

                        }
                    }
                    // 连接中
                    BluetoothHeadset.STATE_AUDIO_CONNECTING -> {
                    }
                    // 断开成功
                    BluetoothHeadset.STATE_AUDIO_DISCONNECTED -> {
                        // A disconnect only matters when the Bluetooth mic was actually in use;
                        // otherwise no toast is shown and the icon is left untouched.
                        if (cameraController!!.isUseBlueMic) {
                            cameraController!!
                                    .stopBlueMic(1)
                            Toast.makeText(context, getString(R.string.blue_lose), Toast.LENGTH_SHORT)
                                    .show()
                            requireView().findViewById<ImageView>(R.id.ivBluetooth).setImageResource(R.mipmap.camera_micphone_normal)
                            closeDialog()
                        }
                    }
                }
            }
        }
    }
    private var gimbalYawDirection: Int = 0
    private var gimbalPitchDirection: Int = 0
    private var gimbalYawSpeedGain: Int = 0
    private var gimbalPitchSpeedGain: Int = 0
    private var gimbalInstallationMethod: Int = 0

    companion object {
        @JvmField
        var gimbalModel: String = ""

        var isShowFocusRect = false
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        if (orientationListener == null) {
            // Created once per fragment instance and kept across view recreation, so the callbacks
            // below always look up views through requireView() instead of holding references to
            // old ones.
            orientationListener = object : OrientationListener(context!!) {
                override fun onOrientationChanged(orientation: Int) {
                    setRotation(orientation)
                }

                // The sensor angle is mapped to a separate rotation per target, since each view
                // group is laid out for a different base orientation. For an input of 90:
                // currentRotation 180, larstDegree 270, panoViewRotation 270, toastRotation 90;
                // for 270: 0, 90, 270, 270; for 180: 180, 180, 0, 180.
                private fun setRotation(rotation: Int) {
                    larstViewDirection = rotation
                    currentRotation = when (rotation) {
                        90 -> 180
                        270 -> 0
                        else -> rotation
                    }
                    // The raw, unmapped angle is persisted, not any of the mapped values.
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

                    // All of these run on every orientation callback, and requireView() throws if
                    // a callback arrives while the view is gone.
                    requireView().findViewById<TextView>(R.id.tvCountDown).rotation = panoViewRotation.toFloat()
                    requireView().findViewById<ConstraintLayout>(R.id.cLayout).rotation = currentRotation.toFloat()
                    cameraProController?.setRotations(panoViewRotation)

                    requireView().findViewById<TRule>(R.id.cameraParameterRule).rotation = panoViewRotation.toFloat()
                    requireView().findViewById<RuleView>(R.id.rulerView).rotation = panoViewRotation.toFloat()
                    // The pano preview gets the raw angle, unlike the icons, which use
                    // panoViewRotation; it must be non-null by the time the first orientation
                    // event arrives.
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

    private fun initBroadcastReceiver() {
        val filter = IntentFilter()
        filter.addAction(BluetoothHeadset.ACTION_CONNECTION_STATE_CHANGED)
        filter.addAction(BluetoothAdapter.ACTION_STATE_CHANGED)
        // registerReceiver is skipped silently when the fragment is detached, so an unregister
        // call elsewhere must tolerate a receiver that was never registered.
        context?.registerReceiver(receiver, filter)
    }

    fun takePicture(){
        // findViewById returns null when the id is missing from the layout; performClick reuses
        // the button's own click handling, so capture follows the same path as a tap.
        if (requireView().findViewById<ImageView>(R.id.ivTakePicture) != null) {
            requireView().findViewById<ImageView>(R.id.ivTakePicture).performClick()
        }
    }

    private fun getGimbalInstallationMode() {
        gimbalService?.getGimbalInstallationMode {
            gimbalInstallationMethod = it
            Logger.e("getGimbalInstallationMode","gimbalInstallationMethod:$it, ")
        }
    }

    private fun getJoystickSetting() {
        // This model uses fixed defaults instead of querying the gimbal: no direction inversion
        // and a speed gain of 50.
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
                // A reported gain of 0 is replaced by the default of 50, so a zero speed gain is
                // never stored.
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

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        requireView().findViewById<Group>(R.id.group).visibility = View.VISIBLE
        // activity!! throws if the view is created while the fragment is detached; the dialog must
        // exist before closeDialog() is called, because that call dereferences it with !!.
        prepareDialog = LoadDialog(activity!!)
        prepareDialog!!.setBackgroundColor(Color.parseColor("#66000000"))
        prepareDialog!!.setIndicatorColor(Color.WHITE)
        btScoController = BtScoController(activity!!)
        // A rendering error ends the whole activity, not just this screen.
        requireView().findViewById<MyTextureView>(R.id.recorderView).setOnErrorCallback(MyTextureView.OnErrorCallback {
            activity?.finish()
        })
        // initialTab() also creates the pano instance, so it has to run before anything that
        // touches panoPreview.
        initialTab()

        mCurrentTimer = getMMKV().decodeInt("mmkv_camera_photo_timer")
        onClickView()
        createCanvasView()
        val isBeauty = getMMKV().decodeBool("mmkv_camera_beauty", false)

        // Beauty mode and the filter list are exclusive: when beauty is stored as on, the filter
        // chooser is never built and the beauty filter is applied straight away.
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
        ZoomHandler.getInstance().addListener(this)
        InternalCameraModule.instance.eventBus.register(this)
        // gimbalService is not assigned anywhere in this class, so this registration and the
        // joystick and installation-mode queries do nothing while it stays null.
        gimbalService?.register(gimbalStateObserver)
    }

    /**
     * Whichever type is closed, face detection is switched back on and both tracking flags are
     * cleared.
     */
    override fun close(type: Int) {
        if (FaceObjectCavas.TYPE_FACE ==type) {
            stopFaceTracking()
        }else{
            stopObjectTracking()
        }
        // Face detection stays enabled after close so that face boxes can still be drawn; only
        // object tracking disables it, in changeType.
        cameraController?.openFace(true)
        isFaceOpen = false
        isObjectOpen = false
    }

    /**
     * Both tracking views are assumed to be created already by createCanvasView(); any type that
     * is not face, object or open hides both.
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

    private fun initialTab() {
        labelPickerBuilder = HorizontalLabelPicker.Builder()
                .setTextColor(Color.WHITE, 0xFF0099FF.toInt())
                .setTypeface(Typeface.create(Typeface.SERIF, Typeface.BOLD))
                .setTextSize(UiUtils.dp2px(14f))
                .setLabelSpace(UiUtils.dp2px(20f))
        newPanoInstance()
    }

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
        // Both trackers are stopped whichever one was active, and face detection is disabled
        // first.
        stopFaceTracking()
        stopObjectTracking()
    }

    private fun closeDialog() {
        prepareDialog!!.dismiss()
    }
}
