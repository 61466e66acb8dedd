package com.telnevia.android.camera

import android.content.BroadcastReceiver
import android.hardware.SensorEventListener
import android.os.Handler
import android.view.View
import android.widget.ImageView
import androidx.annotation.UiThread
import androidx.fragment.app.Fragment
import com.telnevia.android.camera.bluemic.BtScoController
import com.telnevia.android.camera.bluemic.MicVolumeCollector
import com.telnevia.android.camera.camera.CameraController
import com.telnevia.android.camera.camera.ICameraController
import com.telnevia.android.camera.entity.EventData
import com.telnevia.android.camera.entity.ZoomHandler
import com.telnevia.android.camera.filter.BeautyFilter
import com.telnevia.android.camera.filter.GPUImageFilter
import com.telnevia.android.camera.gl.MyTextureView
import com.telnevia.android.camera.utils.FileUtils
import com.telnevia.android.camera.widget.CameraParameterController
import com.telnevia.android.camera.widget.FaceObjectCavas
import com.telnevia.android.camera.widget.GridLinesCanvas
import com.telnevia.android.camera.widget.IPanoStitcher
import com.telnevia.android.camera.widget.PanoPreview
import com.telnevia.basic.model.OrientationListener
import com.telnevia.basic.util.getMMKV
import com.telnevia.router.gimbal.GimbalStateObserver
import com.telnevia.router.gimbal.IGimbalService
import com.snail.commons.utils.Logger
import java.io.File
import java.io.IOException
import java.text.SimpleDateFormat
import java.util.Date

@Suppress("TooManyFunctions","LargeClass","unused")
class CameraFragment : Fragment(), SensorEventListener, ZoomHandler.OnZoomChangeListener,
    FaceObjectCavas.FaceObjectCallback {

    private var orientationListener: OrientationListener? = null

    internal var cameraProController: CameraParameterController? = null

    private var cameraController: CameraController? = null

    internal var myHandler: Handler? = null

    //当前模式
    private var isVideoMode = false

    private var larstViewDirection = 0

    private var gridLinesCanvas: GridLinesCanvas ? = null

    private var gimbalService: IGimbalService? = null

    private var panoPreview: PanoPreview? = null

    private var isBeautyFilter = false

    private var panoStitcher: IPanoStitcher? = null

    private var btScoController: BtScoController? = null

    private var micVolumeCollector: MicVolumeCollector? = null

    private val receiver: BroadcastReceiver

    private val gimbalStateObserver: GimbalStateObserver

    var autoFocusCallBack: ICameraController.AutoFocusCallBack

    override fun onResume() {
        super.onResume()
        onCameraInitialization()
        // Returns from onResume early when there is no controller or camera feature. In that case
        // the texture view, mode, filter, grid lines, orientation listener and audio setup below
        // are all skipped for this resume.
        with(cameraController?.cameraFeature ?: return) {
            cameraProController = CameraParameterController(
                this, requireView().findViewById(R.id.lvCameraParameter),
                requireView().findViewById(R.id.cameraParameterRule),
                requireView().findViewById(R.id.rulerView),object :CameraParameterController.Callback{
                    override fun onParameterChanged(key: String, value: Any) {
                        when(key){
                            "EV"->{
                                // EV, AWB, EXP and ISO values are cast to Int, while W/T and MF
                                // accept any Number and are converted to Float as percentages. A
                                // callback that sends another type for the Int keys throws
                                // ClassCastException. Unknown keys are ignored.
                                cameraController?.setControlEV(value as Int)
                            }
                            "AWB"->{
                                cameraController?.setControlAWB(value as Int)
                            }
                            "EXP"->{
                                cameraController?.setControlEXP(value as Int)
                            }
                            "W/T"->{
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
        val ivSwitchVideoMode = requireView().findViewById<ImageView>(R.id.ivSwitchVideoMode)
        ivSwitchVideoMode.isSelected = isVideoMode
        if (isVideoMode) {
            // panoPreview is forced non-null, so it must exist before onResume runs.
            panoPreview!!.visibility = View.GONE
            requireView().findViewById<ImageView>(R.id.ivTakePicture).setBackgroundResource(R.drawable.camera_video_selector)
        } else {
            requireView().findViewById<ImageView>(R.id.ivTakePicture).setBackgroundResource(R.drawable.camera_take_photo_selector)
        }
        setCameraModeImage()
        // 1: 自由全景, 3: 180全景, 4: 360全景
        when (currentCameraMode) {
            // Modes 1, 3 and 4 are the panorama modes listed above. This runs after the video
            // branch, so a panorama mode can make panoPreview visible even when the video branch
            // hid it.
            1, 3, 4 -> {
                panoPreview!!.visibility = View.VISIBLE
                panoPreview!!.setRotation(larstViewDirection.toFloat())
            }

            else -> {
                panoPreview!!.visibility = View.GONE
            }
        }

        initSensor(requireContext(),this)
        //美颜模式
        if (!getMMKV().decodeBool("mmkv_camera_beauty", false)) {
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
        // A negative stored grid choice is treated as position 3. Only position 0 hides the grid;
        // every other position shows it.
        val choicePosition = if (isShowGridLinesMMKV < 0) 3 else isShowGridLinesMMKV

        if (choicePosition == 0) {
            gridLinesCanvas?.visibility = View.GONE
        } else {
            gridLinesCanvas?.visibility = View.VISIBLE
        }
        // drawGridlines is called whether the grid is shown or hidden.
        gridLinesCanvas?.drawGridlines()
        // The listener is forced non-null here, so it must be assigned before onResume reaches
        // this point.
        orientationListener!!.start()
        //发送事件
        if (getMMKV().decodeBool("mmkv_professional_mode", false)) {
            InternalCameraModule.instance.eventBus
                .post(EventData("com.feiyu.camera_professional_mode_notify", true))
        } else {
            InternalCameraModule.instance.eventBus
                .post(EventData("com.feiyu.camera_professional_mode_notify", false))
        }

        val listRadioModeName =
            resources.getStringArray(R.array.radio_mode_name).toMutableList()
        val currentAudioMode = getMMKV()
            .decodeString("mmkv_radio_mode", getString(R.string.voice_src_phone))
        // The stored audio source is compared with the first entry of radio_mode_name. On a match,
        // the Bluetooth icon is shown and SCO is started; any other value shows the phone icon and
        // stops SCO. Both calls run only when the controller reports support.
        if (currentAudioMode == listRadioModeName[0]) {
            requireView().findViewById<ImageView>(R.id.ivVoicePhone)
                .setImageResource(R.drawable.voice_ble_level)
            if (btScoController?.isSupport == true) btScoController?.start()
        } else {
            requireView().findViewById<ImageView>(R.id.ivVoicePhone)
                .setImageResource(R.drawable.voice_phone_level)
            if (btScoController?.isSupport == true) btScoController?.stop()
        }
        Logger.e("CameraTest","进入了 onResume 里面")
    }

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

            // Modes 8, 9 and 10 show the normal video icon but are rewritten to 11 in storage, so
            // the next onResume reads 11 instead. currentCameraMode itself keeps the old value
            // until then.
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

    @UiThread
    private fun createVideoOutputFile(): File? {
        val listPictureName = resources.getStringArray(R.array.picture_path_name).toMutableList()

        var tempFile: File? = null
        try {
            val context = requireContext()
            // The cache subfolder is created if missing, but the returned file is placed under the
            // video directory instead. An IOException from canonicalPath is logged and null is
            // returned.
            val captureFolder = File(
                context.externalCacheDir!!.canonicalPath, "captures"
            )
            if (!captureFolder.exists()) {
                captureFolder.mkdirs()
            }
            // The pattern uses "hh", a 12-hour clock with no AM/PM field, so captures taken twelve
            // hours apart can share a prefix. The millisecond suffix keeps names within one
            // session apart.
            val fileName = "VID_" + SimpleDateFormat("yyyyMMddhhmmssSSS").format(Date())
            val currentSaveStatus = getMMKV().decodeString(
                "mmkv_camera_current_storage", getString(R.string.built_in_memory)
            )
            // Internal storage is chosen when the stored storage name equals the first entry of
            // picture_path_name. Any other value, including an unknown one, selects the SD
            // directory.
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

    @UiThread
    private fun createPictureOutputFile(): File? {
        val listPictureName = resources.getStringArray(R.array.picture_path_name).toMutableList()
        var tempFile: File? = null
        try {
            val context = requireContext()
            // Same pattern as video output, using the "picture" cache folder, the PIC_ prefix and
            // a .jpg extension under the photo directories.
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


    override fun onDestroy() {
        // unregisterReceiver throws if the receiver was never registered with this context.
        context?.unregisterReceiver(receiver)
        with(gimbalService){
            this?.unregister(gimbalStateObserver)
        }
        micVolumeCollector?.stop()
        // Sets the long-exposure mode back to 3 when the fragment is destroyed, so it does not
        // carry over to the next session.
        getMMKV().encode("mmkv_camera_long_exp_mode", 3)//重置长曝光
        ZoomHandler.getInstance().removeListener(this)
        // Clears every pending callback and message on the handler so none runs after the fragment
        // is gone.
        myHandler?.removeCallbacksAndMessages(null)
        InternalCameraModule.instance.eventBus.unregister(this)
        if (btScoController?.isSupport == true) btScoController?.stop()
        panoStitcher = null
        Logger.e("CameraFragmenText","   进入了  onDestroy     ")
        super.onDestroy()
    }

    companion object {

        /**
         * 当前照相模式
         */
        @JvmField
        var currentCameraMode = 5
    }
}
