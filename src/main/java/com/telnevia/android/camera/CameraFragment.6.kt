package com.telnevia.android.camera

import android.hardware.SensorEventListener
import android.util.Size
import android.view.View
import android.widget.ImageView
import android.widget.ListView
import android.widget.TextView
import androidx.fragment.app.Fragment
import androidx.recyclerview.widget.RecyclerView
import com.telnevia.android.camera.bluemic.BtScoController
import com.telnevia.android.camera.camera.CameraController
import com.telnevia.android.camera.entity.EventData
import com.telnevia.android.camera.entity.ZoomHandler
import com.telnevia.android.camera.filter.FilterManager
import com.telnevia.android.camera.gl.MyTextureView
import com.telnevia.android.camera.util.Utils
import com.telnevia.android.camera.widget.AutoPanoStitcher
import com.telnevia.android.camera.widget.Calculator
import com.telnevia.android.camera.widget.CameraParameterController
import com.telnevia.android.camera.widget.FaceObjectCavas
import com.telnevia.android.camera.widget.GridLinesCanvas
import com.telnevia.android.camera.widget.IPanoStitcher
import com.telnevia.android.camera.widget.PanoPreview
import com.telnevia.android.camera.widget.PanoStitcher
import com.telnevia.android.camera.widget.PanoUltraWideAngle
import com.telnevia.basic.util.getMMKV
import com.telnevia.router.gimbal.IDelayPhotographyPathService
import com.snail.commons.utils.Logger
import org.greenrobot.eventbus.Subscribe
import org.greenrobot.eventbus.ThreadMode

class CameraFragment : Fragment(), SensorEventListener, ZoomHandler.OnZoomChangeListener,
    FaceObjectCavas.FaceObjectCallback {

    companion object {
        @JvmField
        var BLUTOOTH_OK: Boolean = false
        @JvmField
        var currentCameraMode: Int = 5
        @JvmField
        var gimbalModel = ""
        var isShowFocusRect: Boolean = false
    }

    private var panoPreview: PanoPreview? = null
    internal var cameraProController: CameraParameterController? = null
    private var gridLinesCanvas: GridLinesCanvas? = null

    private var mStaticDelayOrTrackDelay = -1

    private var larstViewDirection: Int = 0
    private var panoViewRotation: Int = 0
    private var isBeautyFilter: Boolean = false
    private var mPanoResolutionSize: Size? = null
    private var panoStitcher: IPanoStitcher? = null
    private var cameraController: CameraController? = null
    private var btScoController: BtScoController? = null
    var delayPathService: IDelayPhotographyPathService? = null

    private var isFirstOpenTrack: Boolean = false
    private var cameraId = 0

    private var flash_status = 0

    @Subscribe(threadMode = ThreadMode.MAIN)
    fun onEventMainThread(data: EventData) {
        when (data.action) {
            "com.feiyu.beauty" -> {
                val filterState = data.value as Boolean
                // Enabling beauty also hides the filter list, but disabling it does not show the
                // list again. Either way the current filter key is set before the filter is
                // applied to the texture view.
                if (filterState) {
                    view!!.findViewById<RecyclerView>(R.id.listFilters).visibility = View.GONE
                    FilterManager.setCurFilterKey("Beauty")
                    view!!.findViewById<MyTextureView>(R.id.recorderView)
                        .setChangeFilter(FilterManager.generalFilter("Beauty"))
                    isBeautyFilter = true
                } else {
                    FilterManager.setCurFilterKey("Standard")
                    view!!.findViewById<MyTextureView>(R.id.recorderView)
                        .setChangeFilter(FilterManager.generalFilter("Standard"))
                    isBeautyFilter = false
                }
            }
            "com.feiyu.camera_professional_mode_notify" -> {
                val value = data.value as Boolean
                if (value) {
                    cameraProController?.setRotations(panoViewRotation)
                    view!!.findViewById<TextView>(R.id.tvAELock).visibility = View.GONE
                    view!!.findViewById<ListView>(R.id.lvCameraParameter).visibility = View.VISIBLE
                    // Capture parameters are reported to the fragment only once professional mode
                    // is turned on. Turning it off hides the list without removing the callback.
                    cameraController?.setOnCaptureParams(CaptureParamsCallback(this@CameraFragment))
                } else {
                    view!!.findViewById<ListView>(R.id.lvCameraParameter).visibility = View.INVISIBLE
                }
            }
            "com.feiyu.timelapse_notify" -> {

            }
            "com.feiyu.camera_mode_notify" -> {
                // The mode handlers below are independent if-blocks rather than a when. Each one
                // swaps the mode icon, and the panorama ones also replace panoStitcher and rebuild
                // it through newPanoInstance(). Values outside 1..14 change nothing here but are
                // still stored as currentCameraMode.
                val mode = data.value as Int
                // Panorama modes are not available with the front camera
                if (mode == 1 || mode == 2 || mode == 3 || mode == 4) {
                    // With cameraId == 1, panorama and ultra-wide modes are refused. The stored
                    // phone mode is reset to 5 (normal photo), and the early return also skips the
                    // final assignment, so currentCameraMode is left unchanged.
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

                    // Free panorama always uses the manual PanoStitcher. Modes 3 and 4 (180° and
                    // 360°) start with the automatic stitcher here; the "com.feiyu.auto_panorama"
                    // event can later switch any of 1, 3 or 4 between the two.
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
                    // Ultra-wide angle still builds a stitcher but hides the pano preview, unlike
                    // the other three stitching modes.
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

                    mStaticDelayOrTrackDelay = 1
                    // Static delay and track delay share showCameraTrackDelay: 1 selects static, 0
                    // selects track.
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
                    if (!BLUTOOTH_OK) {
                        Utils.showToast(
                            activity!!,
                            getString(R.string.tv_please_connect_device),
                            larstViewDirection,
                            true,
                        )
                        return
                    }

                    // Track delay is offered only when a device is connected and its model is
                    // exactly "PocketV". Either check failing returns early, skipping the
                    // assignment at the end, so currentCameraMode keeps its previous value.
                    if ("PocketV" != gimbalModel) {
                        Utils.showToast(
                            activity!!,
                            getString(R.string.tv_not_support_feature),
                            larstViewDirection,
                            true,
                        )
                        return
                    }

                    // Points from an earlier track-delay session are cleared before delay
                    // photography is enabled, so the new path starts empty. If delayPathService is
                    // null, neither call runs and no toast or UI change follows.
                    delayPathService?.clearPoints()
                    // The callback runs only after the service answers. The track-delay UI,
                    // mStaticDelayOrTrackDelay = 0 and the mode icon are applied only when it
                    // reports success. On failure only a toast is shown and the previous mode's
                    // icon stays.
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

                            if (isFirstOpenTrack()) stopFaceOrObjectTracking()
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
                    // The mode is still switched when high-speed video is unsupported or the
                    // controller is null. Only a warning toast is added.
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
                // Every branch above that does not return falls through to here, so
                // currentCameraMode ends up as the requested mode even where a branch set it
                // already (8, 14). Mode 10 is the exception in practice: its branch sets the mode
                // to 10 only inside the asynchronous callback, but this line records 10
                // immediately, before delay photography has been confirmed and even if the
                // callback later reports failure.
                currentCameraMode = data.value as Int
            }
            "com.feiyu.camera_filter_notify" -> {
                showFilterPopupWindow(view!!.findViewById<ImageView>(R.id.ivCameraSettings)) //滤镜弹窗
            }
            "com.feiyu.current_voice_src" -> {
                //当前使用音源选
                val voiceSrcStrArray =
                    resources.getStringArray(R.array.radio_mode_name).toMutableList()
                // The first entry of radio_mode_name selects the Bluetooth microphone: SCO is
                // started only when the controller exists and reports support. Any other stored
                // source stops SCO. The icon level is then set from the current Calculator.dbstart
                // reading.
                if (getMMKV().decodeString(
                        "mmkv_radio_mode", getString(R.string.voice_src_phone)
                    ) == voiceSrcStrArray[0]
                ) {
                    view!!.findViewById<ImageView>(R.id.ivVoicePhone).setImageResource(R.drawable.voice_ble_level)
                    if (btScoController != null && btScoController!!.isSupport) {
                        btScoController?.start()
                    }
                } else {
                    view!!.findViewById<ImageView>(R.id.ivVoicePhone).setImageResource(R.drawable.voice_phone_level)
                    if (btScoController != null && btScoController!!.isSupport) {
                        btScoController?.stop()
                    }
                }
                view!!.findViewById<ImageView>(R.id.ivVoicePhone)
                    .setImageLevel(getVoiceLevel(Calculator.dbstart.toInt()))
            }
            "com.feiyu.flash_mode_notify" -> {
                // Flash toggles between 0 and 1 on each notification: 0 → 1 → 0. The stored value
                // never exceeds 1.
                flash_status++
                if (flash_status > 1) {
                    flash_status = 0
                }
                cameraController?.openFlash(flash_status)

            }
            "com.feiyu.girdline_notify" -> {
                val gridLineType = getMMKV().decodeInt("mmkv_camera_grid_line_selected", 0)
                // A negative stored grid type is treated as type 3. Only type 0 hides the grid,
                // but the lines are redrawn in every case.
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
                if (currentCameraMode == 1 ||
                    currentCameraMode == 3 ||
                    currentCameraMode == 4
                ) {
                    if (getMMKV().decodeBool("mmkv_camera_auto_panorama", false)) {
                        // When auto stitching is enabled in mode 1, neither inner branch matches,
                        // so panoStitcher keeps whatever it held before and newPanoInstance() is
                        // still called. Outside modes 1 to 4, panoStitcher is also left untouched.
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
                val resolutionType = getMMKV().decodeString(
                    "mmkv_camera_panoramic_resolution",
                    getString(R.string.mid)
                )
                // The MMKV default is the "mid" string, so a missing key still yields a
                // resolution. setPanoramicResolution is expected to fill mPanoResolutionSize,
                // which is then force-unwrapped.
                setPanoramicResolution(resolutionType!!)
                view!!.findViewById<MyTextureView>(R.id.recorderView).setPanoSize(mPanoResolutionSize!!)
            }
            "com.feiyu.resolution_notify" -> { //设置分辨率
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
                view!!.findViewById<TextView>(R.id.tvTotalTime).text = "/${com.telnevia.basic.util.Utils.formatDuration(
                    getMMKV().decodeInt("mmkv_camera_time_lapse_duration", 1) * 60
                )}" // minute to second
            }
        }
    }

}
