/*
 * Reads one camera's CameraCharacteristics and turns them into capability flags, raw ranges and
 * option lists for a camera screen and its settings. initCameraFeatures is the entry point. It
 * records which capture request keys exist, calls getCameraSizes, and calls the private ISO,
 * exposure-time, white-balance and EV builders; each builder fills a pair of parallel lists where
 * the label at index i describes the value at index i. The order inside initCameraFeatures matters
 * because later steps read fields that earlier ones set, such as capabilities before the size scan
 * and the ISO and exposure flags before the HDR flag. getVideoResolution, getPictureResolution and
 * filterHighSpeedSize only give useful answers after initCameraFeatures has run on the same
 * instance.
 */
package com.telnevia.android.camera.camera

import android.graphics.ImageFormat
import android.graphics.Rect
import android.hardware.camera2.CameraCharacteristics
import android.hardware.camera2.CameraMetadata
import android.hardware.camera2.CaptureRequest
import android.hardware.camera2.params.StreamConfigurationMap
import android.media.MediaRecorder
import android.os.Build
import android.util.Log
import android.util.Range
import android.util.Rational
import android.util.Size
import android.util.SparseArray
import android.view.SurfaceHolder

import com.telnevia.android.camera.R
import com.telnevia.android.camera.utils.FileUtils
import com.telnevia.basic.util.getMMKV
import com.telnevia.basic.util.getPosition
import com.snail.commons.AppHolder
import com.snail.commons.utils.Logger

import java.util.Arrays
import java.util.Collections

class CameraFeature {
    companion object {
        private const val TAG = "CameraFeature"

        /**
         * Display labels for ISO steps, parallel to MOST_ISO_VALUE_LIST. Both arrays must keep the
         * same length and order, because getIsoList picks a label by the value's index.
         */
        private val MOST_ISO_TEXT_LIST = arrayOf(
            "50", "80", "100", "125", "160", "200", "250", "320", "400", "500", "640", "800", "1000",
            "1250", "1600", "2000", "2500", "3200", "4000", "5000", "6400", "12800"
        )
        private val MOST_ISO_VALUE_LIST = intArrayOf(
            50, 80, 100, 125, 160, 200, 250, 320, 400, 500, 640, 800, 1000,
            1250, 1600, 2000, 2500, 3200, 4000, 5000, 6400, 12800
        )
        /**
         * Labels for exposure-time steps in seconds, parallel by index to
         * MOST_FOCUS_DISTANCE_VALUE_LIST and read only by getExpList.
         */
        private val MOST_FOCUS_DISTANCE_TEXT_LIST = arrayOf(
            "1/24000", "1/12000", "1/6000", "1/4000", "1/2000", "1/1500", "1/1000", "1/750", "1/500",
            "1/350", "1/180", "1/125", "1/90", "1/60", "1/50", "1/45", "1/30", "1/20", "1/15",
            "1/10", "1/8", "1/6", "1/4", "1/3", "1/2", "1", "2", "4", "8", "10", "15", "20", "30"
        )
        /**
         * Each value is its label's duration in nanoseconds, the unit of
         * SENSOR_INFO_EXPOSURE_TIME_RANGE. For example, "1/60" is 1e9/60 ≈ 16666666 and "30" is
         * 30000000000, which is why the values are Long.
         */
        private val MOST_FOCUS_DISTANCE_VALUE_LIST = arrayOf(
            41666L,
            83333L,
            166666L,
            250000L,
            500000L,
            666666L,
            1000000L,
            1333333L,
            2000000L,
            2857142L,
            5555555L,
            8000000L,
            11111111L,
            16666666L,
            20000000L,
            22222222L,
            33333333L,
            50000000L,
            66666666L,
            100000000L,
            125000000L,
            166666666L,
            250000000L,
            333333333L,
            500000000L,
            1000000000L,
            2000000000L,
            4000000000L,
            8000000000L,
            10000000000L,
            15000000000L,
            20000000000L,
            30000000000L
        )

        /**
         * Labels keyed by the white-balance mode integers the device reports; getAwbList uses "WB"
         * plus the number for any mode not in this map.
         */
        private val AWB_MAP: SparseArray<String> = SparseArray<String>().apply {
            append(0, "OFF")
            append(1, "AUTO")
            append(2, "INCA")
            append(3, "FLUO")
            append(4, "WARM")
            append(5, "DAY")
            append(6, "CLOUD")
            append(7, "TWI")
            append(8, "SHADE")
        }

        /**
         * 不属于下列特殊机型时返回 true
         */
        private fun specialNotSupportHighSpeed(): Boolean {
            // Returns false as soon as any of these device flags is set, and getCameraSizes then
            // reports no high-speed video whatever the camera advertises.
            return !FileUtils.IS_SAMSUNG_N8
                    && !FileUtils.IS_VIVO
                    && !FileUtils.IS_OPPO
                    && !FileUtils.IS_MI_8
                    && !FileUtils.IS_ONEPLUS
                    && !FileUtils.IS_HUAWEI
        }

        /**
         * Labels at indexes 0 to 3 are used for 1280x720, 1920x1080, 3840x2160 and 7680x4320 in
         * getCameraSizes; a fixed index, not a search, ties each label to its size.
         */
        private val SAMPLE_CAMERA_SIZE = arrayOf("720P", "1080P", "4K", "8K")

        /**
         * Orders sizes by pixel area, ascending, so after sorting the last element of an array is
         * the largest size. For example, 1280x720 (921600) sorts before 1440x1080 (1555200).
         */
        private val cameraSizeComparator = Comparator<Size?> { lhs, rhs -> // sort the sizes in ascending order
            val left: Int = lhs!!.width * lhs.height
            val right: Int = rhs!!.width * rhs.height
            left - right
        }

    }

    /**
     * 图像效果 menu
     */
    var effects: IntArray? = null
    var effects_str: Array<String>? = null
        private set

    /**
     * 白平衡 menu
     */
    var AWB_menu: IntArray? = null

    /**
     * 对焦模式 menu
     */
    var AF_modes: IntArray? = null

    /**
     * 自动曝光模式 menu
     */
    var aeModes: IntArray? = null

    /**
     * Filled only on API 23 and up; it stays null on older releases.
     */
    var control_modes: IntArray? = null

    /**
     * 场景模式
     */
    var scene_modes: IntArray? = null
        private set

    /**
     * 防抖模式
     */
    var video_stabilization_modes: IntArray? = null

    /**
     * 自动白平衡模式
     */
    var awb_modes: IntArray? = null
    var max_analog_sensitivity: Int = 0
    var hardwareLevel = 0
    var intsCapabilities: IntArray? = null
    var is_support_autofocus = false
        private set
    var optical_stabilization_size: IntArray? = null
    var lens_apertures: FloatArray? = null
    /**
     * These request-key flags start false. initCameraFeatures sets them true when the matching
     * CaptureRequest key is listed, or forces most of them true on IS_OE106.
     */
    var sensor_sensitivity: Boolean = false
    var sensor_exposure_time: Boolean = false
    var sensor_frame_duration: Boolean = false
    var control_af_mode: Boolean = false
    var scaler_crop_region: Boolean = false
    var control_ae_mode: Boolean = false
    var lens_focus_distance: Boolean = false
    var control_awb_mode: Boolean = false
    var control_ae_exposure_compensation: Boolean = false
    var pixel_array_size: Size? = null
    var sensor_info_max_frame_duration: Long? = null

    /**
     * 人脸识别
     */
    var maxFD: Int = 0
    /**
     * Set only when maxFD > 0 and the mode is reported, then cleared again if the camera lacks the
     * FACE_PRIORITY scene mode.
     */
    var supports_face_detect_mode_simple: Boolean = false
    var supports_face_detect_mode_full: Boolean = false
    var supports_face_detection: Boolean = false

    /**
     * HDR 支持
     */
    var supportedHDR: Boolean = false

    /**
     * 帧率范围
     */
    var aeFpsRanges: Array<Range<Int>>? = null

    /**
     * 最大拍照分辨率宽度 >= 8000
     */
    var supportHighResolutionPicture: Boolean = false

    /**
     * 传感器方向
     */
    var mSensorOrientation: Int = 0

    /**
     * 是否前置摄像头
     */
    var isFrontFace: Boolean = true


    /**
     * 支持的拍照分辨率
     */
    var supportedPhotoSizes: Array<Size>? = null

    /**
     * 各种宽高比的 图片分辨率
     */
    var supportedPhotoMap: HashMap<Rational, ArrayList<Size>>? = null

    /**
     * 预览分辨率
     */
    var supportedPreviewSizes: Array<Size>? = null

    /**
     * 支持的录像分辨率
     */
    var supportedVideoSizes: Array<Size>? = null

    /**
     * 各种宽高比的 视频分辨率
     */
    var supportedVideoMap: HashMap<Rational, ArrayList<Size>>? = null

    /**
     * 支持闪光灯
     */
    var mFlashSupported: Boolean = false

    /**
     * 曝光补偿范围
     */
    var evRange: Range<Int>? = null
    /**
     * Size of one EV index step; index i means i * evStep EV, as getEvList computes.
     */
    var evStep: Rational? = null

    /**
     * ISO 范围
     */
    var isoRange: Range<Int>? = null

    /**
     * 曝光时间范围
     */
    var exposureTimeRange: Range<Long>? = null

    var maxRegionsAF: Int = 0
    var maxRegionsAE: Int = 0
    var has_face_priority: Boolean = false
    /**
     * Defaults to 1, meaning no digital zoom, when the key is missing.
     */
    var maxzoom = 1f
    var minimum_focus_distance = 0f
    var maxRegionsAwb: Int = 0
    var activeArraySize: Rect? = null
    var capabilities: IntArray? = null

    /**
     * 支持 ISO 调节
     */
    var isSupportISOControl: Boolean = false
        private set
    /**
     * Parallel to valueISOList. Index 0 is the localized auto label, paired with value 0; the
     * remaining entries are the ISO steps inside the device range.
     */
    var showISOList: ArrayList<String>? = null
        private set
    var valueISOList: ArrayList<Int>? = null
        private set

    /**
     * 支持曝光时间调节
     */
    var isSupportExposureTimeControl: Boolean = false
        private set
    /**
     * Parallel to valueExpList. Index 0 is auto, paired with 0L; later entries are exposure times
     * in nanoseconds.
     */
    var showExpList: ArrayList<String>? = null
        private set
    var valueExpList: ArrayList<Long>? = null
        private set

    /**
     * 支持白平衡调节
     */
    var isSupportAWBControl: Boolean = false
        private set
    /**
     * Parallel to valueAWBList. The auto mode comes first when present, and OFF is never listed.
     */
    var showAWBList: ArrayList<String>? = null
        private set
    var valueAWBList: ArrayList<Int>? = null
        private set

    /**
     * 支持曝光补偿
     */
    var isSupportEVControl: Boolean = false
        private set
    /**
     * One label per EV index from evRange.lower to evRange.upper, so position p corresponds to
     * index evRange.lower + p.
     */
    var showEVList: ArrayList<String>? = null
        private set

    /**
     * 支持对焦距离的调节
     */

    var isSupportFocusDistanceControl: Boolean = false
        /**
         * True only when AF can be turned off and the lens reports a positive minimum focus
         * distance.
         */
        private set

    /**
     * 支持高帧率录制
     */
    var isSupportHighSpeedVideo: Boolean = false
        private set

    /**
     * Camera to Settings 高帧率录制分辨率设置
     */
    var showHighSpeedSize: ArrayList<String>? = null
        private set
    /**
     * Parallel to showHighSpeedSize. Both stay null when high-speed video is unsupported, and
     * filterHighSpeedSize checks the flag before reading them.
     */
    var valueHighSpeedSize: ArrayList<VideoSize>? = null
        private set

    /**
     * Camera to Settings 拍照分辨率设置
     */
    var showPictureSizes: ArrayList<String>? = null
        private set
    /**
     * Parallel to showPictureSizes. Entries are the 16:9 presets plus at most the extra large
     * sizes added in getCameraSizes.
     */
    var valuePictureSizes: ArrayList<Size>? = null
        private set

    /**
     * Camera to Settings 视频录像分辨率设置
     */
    var showVideoSizes: ArrayList<String>? = null
        private set
    /**
     * Parallel to showVideoSizes. The 30 FPS presets come first, then any high-speed entries.
     */
    var valueVideoSizes: ArrayList<VideoSize>? = null
        private set

    /**
     * Steps are ordered because later ones read fields set by earlier ones, so moving a block can
     * silently change flags or lists.
     */
    fun initCameraFeatures(characteristics: CameraCharacteristics) {

        characteristics.keys

        // A missing level is treated as LEGACY, the lowest rank in isHardwareLevelSupported, so
        // HDR is then not reported.
        hardwareLevel = characteristics.get(CameraCharacteristics.INFO_SUPPORTED_HARDWARE_LEVEL)
            ?: CameraMetadata.INFO_SUPPORTED_HARDWARE_LEVEL_LEGACY

        intsCapabilities = characteristics
            .get(CameraCharacteristics.REQUEST_AVAILABLE_CAPABILITIES)

        // On IS_OE106 most manual-control flags are forced true without consulting the available
        // request keys; every other device gets each flag from the key scan below.
        if (FileUtils.IS_OE106) {
            sensor_sensitivity = true //获取ISO
            sensor_exposure_time = true //获取曝光时间
            sensor_frame_duration = true //获取帧率
            control_af_mode = true //获取对焦模式
            lens_focus_distance = true
            control_awb_mode = true //获取白平衡
            scaler_crop_region = true //获取数字变焦
            control_ae_exposure_compensation = true //获取爆光补偿
        } else {
            // Keys are matched by name. Each key sets at most one flag, so continue skips the
            // remaining comparisons.
            for (key in characteristics.availableCaptureRequestKeys) {
                if (key.name == CaptureRequest.SENSOR_SENSITIVITY.name) {
                    sensor_sensitivity = true //获取ISO
                    continue
                }
                if (key.name == CaptureRequest.SENSOR_EXPOSURE_TIME.name) {
                    sensor_exposure_time = true //获取曝光时间
                    continue
                }
                if (key.name == CaptureRequest.SENSOR_FRAME_DURATION.name) {
                    sensor_frame_duration = true //获取帧率
                    continue
                }
                if (key.name == CaptureRequest.CONTROL_AF_MODE.name) {
                    control_af_mode = true //获取对焦模式
                    continue
                }
                if (key.name == CaptureRequest.CONTROL_AE_MODE.name) {
                    control_ae_mode = true //获取自动曝光模式
                    continue
                }
                if (key.name == CaptureRequest.LENS_FOCUS_DISTANCE.name) {
                    lens_focus_distance = true //获取对焦距离
                    continue
                }
                if (key.name == CaptureRequest.CONTROL_AWB_MODE.name) {
                    control_awb_mode = true //获取白平衡
                    continue
                }
                if (key.name == CaptureRequest.SCALER_CROP_REGION.name) {
                    scaler_crop_region = true //获取数字变焦
                    continue
                }
                if (key.name == CaptureRequest.CONTROL_AE_EXPOSURE_COMPENSATION.name) {
                    control_ae_exposure_compensation = true //获取爆光补偿
                    continue
                }
            }
        }

        //fps
        aeFpsRanges = characteristics.get(
            CameraCharacteristics.CONTROL_AE_AVAILABLE_TARGET_FPS_RANGES
        )

        mSensorOrientation =
            characteristics.get(CameraCharacteristics.SENSOR_ORIENTATION) ?: 0
        isFrontFace =
            characteristics.get(CameraCharacteristics.LENS_FACING) == CameraCharacteristics.LENS_FACING_FRONT

        // Must be assigned before getCameraSizes runs, because its high-speed check reads
        // capabilities.
        capabilities = characteristics.get(CameraCharacteristics.REQUEST_AVAILABLE_CAPABILITIES)

        // Without a stream configuration map, the size fields and every resolution list stay null.
        characteristics.get(CameraCharacteristics.SCALER_STREAM_CONFIGURATION_MAP)?.also {
            getCameraSizes(it)
        }

        //传感器硬件
        optical_stabilization_size =
            characteristics.get(CameraCharacteristics.LENS_INFO_AVAILABLE_OPTICAL_STABILIZATION)

        mFlashSupported =
            characteristics.get(CameraCharacteristics.FLASH_INFO_AVAILABLE) ?: false

        // Depends on supportedPhotoSizes from getCameraSizes above; null sizes give width 0 and
        // therefore false. For example, a largest JPEG size of 8160x6120 sets it true.
        supportHighResolutionPicture = (getLargestPicSize(supportedPhotoSizes)?.width ?: 0) >= 8000

        evRange = characteristics.get(CameraCharacteristics.CONTROL_AE_COMPENSATION_RANGE)
        evStep = characteristics.get(CameraCharacteristics.CONTROL_AE_COMPENSATION_STEP)
        // EV labels are built only when both the range and the step are known.
        if (evRange == null || evStep == null) {
        } else {
            isSupportEVControl = true
            getEvList(evRange!!, evStep!!)
        }

        effects = characteristics.get(CameraCharacteristics.CONTROL_AVAILABLE_EFFECTS)
        // AF data is read only when CONTROL_AF_MODE is a settable request key.
        if (control_af_mode) {
            AF_modes = characteristics.get(CameraCharacteristics.CONTROL_AF_AVAILABLE_MODES)
            maxRegionsAF =
                characteristics.get(CameraCharacteristics.CONTROL_MAX_REGIONS_AF) ?: 0
            minimum_focus_distance =
                characteristics.get(CameraCharacteristics.LENS_INFO_MINIMUM_FOCUS_DISTANCE)
                    ?: 0f

            AF_modes?.run {
                // A minimum focus distance of 0 marks a fixed-focus lens. Manual focus distance
                // therefore needs a positive value as well as AF mode OFF.
                if (contains(CameraCharacteristics.CONTROL_AF_MODE_OFF) && minimum_focus_distance > 0) {
                    isSupportFocusDistanceControl = true
                }
            }


        }
        aeModes = characteristics.get(CameraCharacteristics.CONTROL_AE_AVAILABLE_MODES)
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            control_modes = characteristics.get(CameraCharacteristics.CONTROL_AVAILABLE_MODES)
        }
        if (control_awb_mode) {
            awb_modes =
                characteristics.get(CameraCharacteristics.CONTROL_AWB_AVAILABLE_MODES)
            maxRegionsAwb =
                characteristics.get(CameraCharacteristics.CONTROL_MAX_REGIONS_AWB) ?: 0
            // White-balance control counts as supported only when some mode other than OFF and
            // AUTO exists; a device offering only [OFF, AUTO] leaves it false and builds no lists.
            if (awb_modes != null && awb_modes?.any {
                    it != CameraMetadata.CONTROL_AWB_MODE_OFF && it != CameraMetadata.CONTROL_AWB_MODE_AUTO
                } == true) {
                isSupportAWBControl = true
                getAwbList(awb_modes!!)
            }

        }

        video_stabilization_modes =
            characteristics.get(CameraCharacteristics.CONTROL_AVAILABLE_VIDEO_STABILIZATION_MODES)

        if (sensor_sensitivity) {
            // Manual ISO only takes effect with auto-exposure off, so it needs AE_MODE_OFF in
            // addition to the request key and a sensitivity range.
            if (aeModes?.contains(CameraMetadata.CONTROL_AE_MODE_OFF) == true) {
                isoRange = characteristics.get(CameraCharacteristics.SENSOR_INFO_SENSITIVITY_RANGE)
                if (isoRange != null) {
                    isSupportISOControl = true
                    getIsoList(isoRange!!)
                }
            }
        }

        if (sensor_exposure_time) {
            // The same rule applies to manual exposure time: AE_MODE_OFF must be available.
            if (aeModes?.contains(CameraMetadata.CONTROL_AE_MODE_OFF) == true) {
                exposureTimeRange =
                    characteristics.get(CameraCharacteristics.SENSOR_INFO_EXPOSURE_TIME_RANGE)
                if (exposureTimeRange != null) {
                    isSupportExposureTimeControl = true
                    getExpList(exposureTimeRange!!)
                }
            }
        }
        max_analog_sensitivity =
            characteristics.get(CameraCharacteristics.SENSOR_MAX_ANALOG_SENSITIVITY) ?: 0

        maxRegionsAE =
            characteristics.get(CameraCharacteristics.CONTROL_MAX_REGIONS_AE) ?: 0


        val faceModeArr =
            characteristics.get(CameraCharacteristics.STATISTICS_INFO_AVAILABLE_FACE_DETECT_MODES)

        maxFD =
            characteristics.get(CameraCharacteristics.STATISTICS_INFO_MAX_FACE_COUNT)!!

        // Checked only when the camera can detect at least one face. SIMPLE and FULL each set
        // their own flag plus the shared one; OFF entries are ignored.
        if (maxFD > 0) {
            for (i in faceModeArr!!) {
                Logger.i(TAG, "face detection mode: $i")
                if (i == CameraMetadata.STATISTICS_FACE_DETECT_MODE_SIMPLE) {
                    supports_face_detection = true
                    supports_face_detect_mode_simple = true
                } else if (i == CameraMetadata.STATISTICS_FACE_DETECT_MODE_FULL) {
                    supports_face_detection = true
                    supports_face_detect_mode_full = true
                }
            }
        }

        // 需要手动曝光、手动 ISO 且硬件支持
        supportedHDR =
            isSupportISOControl && isSupportExposureTimeControl && isHardwareLevelSupported(
                hardwareLevel, CameraMetadata.INFO_SUPPORTED_HARDWARE_LEVEL_FULL
            ) && !FileUtils.IS_MI_8

        // 场景模式
        val scene_modes = characteristics.get(CameraCharacteristics.CONTROL_AVAILABLE_SCENE_MODES)

        // The face-detection flags set above survive only if this scan finds FACE_PRIORITY; the
        // block below clears them otherwise.
        if (scene_modes != null) {
            for (i in scene_modes) {
                if (i == CameraCharacteristics.CONTROL_SCENE_MODE_FACE_PRIORITY) {

                    has_face_priority = true
                    break
                }
            }
        }

        if (!has_face_priority) {
            supports_face_detection = false
            supports_face_detect_mode_simple = false
            supports_face_detect_mode_full = false
        }

        // 人脸识别 end

        // Camera settings
        activeArraySize = characteristics.get(CameraCharacteristics.SENSOR_INFO_ACTIVE_ARRAY_SIZE)
        maxzoom =
            characteristics.get(CameraCharacteristics.SCALER_AVAILABLE_MAX_DIGITAL_ZOOM) ?: 1f


        // Stores the zoom limit, truncated to Int, via getMMKV().encode under this key, so 4.9 is
        // saved as 4 and 1.5 as 1.
        getMMKV().encode("mmkv_camera_max_zoom", maxzoom.toInt())

        lens_apertures = characteristics.get(CameraCharacteristics.LENS_INFO_AVAILABLE_APERTURES)

        pixel_array_size = characteristics.get(CameraCharacteristics.SENSOR_INFO_PIXEL_ARRAY_SIZE)

        sensor_info_max_frame_duration =
            characteristics.get(CameraCharacteristics.SENSOR_INFO_MAX_FRAME_DURATION)

    }

    private fun getIsoList(isoRange: Range<Int>) {
        val list = ArrayList<Int>()
        val showList = ArrayList<String>()
        // Index 0 is the auto choice with value 0, placed ahead of every ISO step.
        list.add(0)
        showList.add(AppHolder.context.getString(R.string.flash_auto))
        var i = 0
        // i indexes both arrays, so a kept value gets the label at the same index. For example,
        // range [100, 3200] keeps 16 steps, 100 through 3200, after the auto entry.
        for (value in MOST_ISO_VALUE_LIST) {
            if (isoRange.contains(value)) {
                list.add(value)
                showList.add(MOST_ISO_TEXT_LIST[i])
            }
            i++
        }

        valueISOList = list
        showISOList = showList
    }

    private fun getExpList(exposureTimeRange: Range<Long>) {

        valueExpList = ArrayList<Long>()
        showExpList = ArrayList<String>()

        // Entry 0 is auto with value 0L, mirroring getIsoList.
        valueExpList!!.add(0L)
        showExpList!!.add(AppHolder.context.getString(R.string.flash_auto))

        var i = 0

        // Range.contains is inclusive at both ends. For example, range [100000, 100000000] skips
        // 41666 and 83333, starts at 1/6000 (166666) and ends at 1/10 (100000000).
        for (value in MOST_FOCUS_DISTANCE_VALUE_LIST) {
            if (exposureTimeRange.contains(value.toLong())) {
                valueExpList!!.add(value.toLong())
                showExpList!!.add(MOST_FOCUS_DISTANCE_TEXT_LIST[i])
            }
            i++
        }
    }

    private fun getAwbList(awbArr: IntArray) {
        val list = ArrayList<Int>()
        val showList = ArrayList<String>()

        // AUTO is inserted at index 0 of both lists, so it leads wherever the device lists it, and
        // OFF is dropped. For example, [0, 5, 1] gives values [1, 5] and labels [auto, "DAY"].
        for (mode in awbArr) {
            if (CameraMetadata.CONTROL_AWB_MODE_AUTO == mode) {
                // 自动白平衡放到第一位
                list.add(0, mode)
                showList.add(0, AppHolder.context.getString(R.string.flash_auto))
            } else if (mode != CameraMetadata.CONTROL_AWB_MODE_OFF) {
                list.add(mode)
                val name = AWB_MAP.get(mode) ?: "WB$mode"
                showList.add(name)
            }
        }

        valueAWBList = list
        showAWBList = showList
    }


    private fun getEvList(range: Range<Int>, step: Rational) {
        showEVList = ArrayList<String>()
        // One label per integer index, inclusive. For example, range [-12, 12] with step 1/6 gives
        // 25 labels from -2.0 to 2.0; index -11 is -1.8333, printed as -1.8.
        for (i in range.lower..range.upper) {
            val ev_compensation = i.toFloat() * step.numerator / step.denominator
            showEVList!!.add(String.format("%.1f", ev_compensation))
        }
    }


    private fun getCameraSizes(map: StreamConfigurationMap) {

        // sizes
        supportedPhotoSizes = map.getOutputSizes(ImageFormat.JPEG)
        // Sorted ascending by area, so last() is the largest JPEG size, which the picture-list
        // step below relies on.
        Arrays.sort(supportedPhotoSizes, cameraSizeComparator)

        supportedPhotoMap = HashMap()
        for (size in supportedPhotoSizes!!) {
            // Rational compares reduced values, so 1920x1080 and 1280x720 land under the same key
            // as the Rational(16, 9) looked up later.
            val rational = Rational(size.width, size.height)
            var sizes = supportedPhotoMap!![rational]

            if (sizes == null) {
                sizes = ArrayList<Size>()
                supportedPhotoMap!!.put(rational, sizes)
            }
            sizes.add(size)
        }
        Log.i(TAG, "supportedPhotoMap $supportedPhotoMap")


        // Preview sizes come from the SurfaceHolder output class and video sizes from
        // MediaRecorder; both are sorted ascending like the photo sizes.
        supportedPreviewSizes = map.getOutputSizes(SurfaceHolder::class.java)
        Arrays.sort(supportedPreviewSizes, cameraSizeComparator)

        supportedVideoSizes = map.getOutputSizes(MediaRecorder::class.java)
        Arrays.sort(supportedVideoSizes, cameraSizeComparator)
        supportedVideoMap = HashMap()

        for (size in supportedVideoSizes!!) {
            val rational = Rational(size.width, size.height)
            var sizes = supportedVideoMap!![rational]
            if (sizes == null) {
                sizes = ArrayList<Size>()
                supportedVideoMap!!.put(rational, sizes)
            }
            sizes.add(size)
        }
        Log.i(TAG, "supportedVideoMap $supportedVideoMap")

        val videoSizes = map.highSpeedVideoSizes

        // Needs the device to be absent from the special list, the CONSTRAINED_HIGH_SPEED_VIDEO
        // capability and at least one high-speed size; a null capabilities array counts as false.
        isSupportHighSpeedVideo =
            if (specialNotSupportHighSpeed()) capabilities?.run { contains(CameraMetadata.REQUEST_AVAILABLE_CAPABILITIES_CONSTRAINED_HIGH_SPEED_VIDEO) && videoSizes.isNotEmpty() }
                ?: false
            else false

        // The high-speed lists are created only here, so they stay null when high-speed video is
        // unsupported.
        if (isSupportHighSpeedVideo) {
            showHighSpeedSize = ArrayList()
            valueHighSpeedSize = ArrayList()
        }

        showPictureSizes = ArrayList()
        valuePictureSizes = ArrayList()

        // Only 16:9 JPEG sizes feed the presets; a camera with no 16:9 photo size gets nothing
        // from this step.
        val pictureList = supportedPhotoMap!![Rational(16, 9)]
        Log.e(TAG, "pictureList $pictureList")

        // Sizes arrive sorted ascending, so the presets that are present come out in 720P, 1080P,
        // 4K, 8K order, and the last index holds the largest 16:9 size.
        pictureList?.forEachIndexed { index, size ->
            if (size == Size(1280, 720)) {
                // 720
                showPictureSizes!!.add(SAMPLE_CAMERA_SIZE[0])
                valuePictureSizes!!.add(size)
            } else if (size == Size(1920, 1080)) {
                // 1080
                showPictureSizes!!.add(SAMPLE_CAMERA_SIZE[1])
                valuePictureSizes!!.add(size)
            } else if (size == Size(3840, 2160)) {
                // 4k
                showPictureSizes!!.add(SAMPLE_CAMERA_SIZE[2])
                valuePictureSizes!!.add(size)
            } else if (size == Size(7680, 4320)) {
                // 8k
                showPictureSizes!!.add(SAMPLE_CAMERA_SIZE[3])
                valuePictureSizes!!.add(size)
            }
            // 如果仍然不在列表条件下，就把支持的最高分辨率加上
            // 当宽 > 4000 且 >8k 没有包括在内的情况下执行，才会执行
            // 当宽 > 4000 且 当前遍历的时候是最后一个size的情况下执行，才会执行,这样写是为了取得最高的分辨率（可能是>8k的分辨率）
            if (index == pictureList.size - 1) {
                if (size.width > 4000) {
                    if (size.width != 7680) {
                        showPictureSizes!!.add(size.toString())
                        valuePictureSizes!!.add(size)
                    }
                }
            }
        }
        // With three or fewer entries, the largest JPEG size of any ratio is appended if it is
        // wider than 4000. For example, 720P and 1080P plus a 4032x3024 maximum adds "4032x3024",
        // while a 4000x3000 maximum adds nothing.
        if (showPictureSizes!!.size <= 3) {
            if (supportedPhotoSizes?.last()?.width ?: 0 > 4000) {
                supportedPhotoSizes?.last()?.let {
                    showPictureSizes?.add(it.toString())
                    valuePictureSizes?.add(it)
                }
            }
            Log.e(TAG, "showPictureSizes $showPictureSizes")
            Log.e(TAG, "valuePictureSizes $valuePictureSizes")
        }

        showVideoSizes = ArrayList()
        valueVideoSizes = ArrayList()

        val videoList = supportedVideoMap!![Rational(16, 9)]
        Log.e(TAG, " videoList $videoList")

        // Each 16:9 recorder size that matches a preset becomes a 30 FPS entry; other 16:9 sizes
        // are skipped.
        videoList?.forEach { size ->
            if (size == Size(1280, 720)) {
                // 720
                showVideoSizes!!.add(SAMPLE_CAMERA_SIZE[0] + " 30FPS")
                valueVideoSizes!!.add(VideoSize(size.width, size.height, 30))
            } else if (size == Size(1920, 1080)) {
                // 1080
                showVideoSizes!!.add(SAMPLE_CAMERA_SIZE[1] + " 30FPS")
                valueVideoSizes!!.add(VideoSize(size.width, size.height, 30))
            } else if (size == Size(3840, 2160)) {
                // 4k
                showVideoSizes!!.add(SAMPLE_CAMERA_SIZE[2] + " 30FPS")
                valueVideoSizes!!.add(VideoSize(size.width, size.height, 30))
            } else if (size == Size(7680, 4320)) {
                // 8k
                showVideoSizes!!.add(SAMPLE_CAMERA_SIZE[3] + " 30FPS")
                valueVideoSizes!!.add(VideoSize(size.width, size.height, 30))
            }
        }

        //增加高帧率扫描,并去掉重复的帧率
        if (isSupportHighSpeedVideo) {
            for (size in videoSizes) {
                val rangSize = map.getHighSpeedVideoFpsRangesFor(size)
                Log.e(TAG, "rangSize $rangSize")
                //过滤不同范围的重复项用
                var dup = 0
                // dup holds the previous upper bound, so only back-to-back repeats are skipped.
                // For example, ranges [30,120], [120,120], [240,240] add 120FPS and 240FPS once
                // each.
                for (range in rangSize) {
                    if (range.upper == dup) continue
                    dup = range.upper
                    showVideoSizes!!.add("$size " + range.upper + "FPS")
                    valueVideoSizes!!.add(
                        VideoSize(
                            size.width,
                            size.height,
                            range.upper
                        )
                    )
                    //重新拷贝同一份范围以给设置界面提供值
                    showHighSpeedSize!!.add("$size " + range.upper + "FPS")
                    // The same entry is copied into the high-speed pair, which filterHighSpeedSize
                    // searches.
                    valueHighSpeedSize!!.add(
                        VideoSize(
                            size.width,
                            size.height,
                            range.upper
                        )
                    )
                }
            }
        }
        // Used when no preset or high-speed entry was added: the smallest 16:9 recorder size
        // becomes a single 30 FPS entry.
        if (showVideoSizes!!.isEmpty()) {
            val size = videoList?.get(0)!!
            showVideoSizes!!.add(videoList?.get(0).toString() + " 30FPS")
            valueVideoSizes!!.add(VideoSize(size.width, size.height, 30))
        }
    }

    /**
     * 判断设备的硬件等级 deviceLevel 是否满足所需的硬件等级 requiredLevel
     */
    fun isHardwareLevelSupported(deviceLevel: Int, requiredLevel: Int): Boolean {
        // The level constants' numeric values do not follow capability order, so this array ranks
        // them from lowest to highest.
        val sortedHwLevels = intArrayOf(
            CameraCharacteristics.INFO_SUPPORTED_HARDWARE_LEVEL_LEGACY,
            CameraCharacteristics.INFO_SUPPORTED_HARDWARE_LEVEL_EXTERNAL,
            CameraCharacteristics.INFO_SUPPORTED_HARDWARE_LEVEL_LIMITED,
            CameraCharacteristics.INFO_SUPPORTED_HARDWARE_LEVEL_FULL,
            CameraCharacteristics.INFO_SUPPORTED_HARDWARE_LEVEL_3
        )
        if (requiredLevel == deviceLevel) {
            return true
        }
        // Whichever of the two levels appears first decides; reaching requiredLevel first means
        // the device ranks at or above it. For example, device FULL with required LIMITED returns
        // true at LIMITED, and device LIMITED with required FULL returns false at LIMITED.
        for (sortedlevel in sortedHwLevels) {
            if (sortedlevel == requiredLevel) {
                return true
            } else if (sortedlevel == deviceLevel) {
                return false
            }
        }
        // Reached only when the two levels differ and neither is in the array.
        return false
    }

    /*
    * 获取所选视频分辨率在列表中的位置
    * */
    fun getVideoResolution(selected: String): Int {
        // Looks the label up in showVideoSizes, so selected must match a string built in
        // getCameraSizes, including its FPS suffix.
        return getPosition(showVideoSizes, selected)
    }

    fun getPictureResolution(selected: String): Int {
        // Same lookup over showPictureSizes, whose labels are presets such as "1080P" or a "WxH"
        // string.
        return getPosition(showPictureSizes, selected)
    }

    fun filterHighSpeedSize(videoSize: VideoSize): Int {
        // Returns the fps of the first high-speed entry with the same width and height, ignoring
        // the requested fps, or 0 when nothing matches or high speed is off. For example, entries
        // 1280x720@120 and 1280x720@240 make any 1280x720 request return 120.
        return if (isSupportHighSpeedVideo) {
            val size = valueHighSpeedSize?.firstOrNull { highSpeedSize ->
                highSpeedSize.width == videoSize.width && highSpeedSize.height == videoSize.height
            }
            size?.fps ?: 0
        } else 0
    }

    private fun getLargestPicSize(sizes: Array<Size>?): Size? {
        if (sizes == null) {
            return null
        }

        val ratioList = ArrayList<Int>() // 每个分辨率的像素数
        for (size in sizes) {
            val pixels = size.width * size.height
            ratioList.add(pixels)
        }

        // indexOf returns the first index holding the maximum area, so among sizes with equal area
        // the earliest wins.
        return sizes[ratioList.indexOf(Collections.max(ratioList))]
    }

    //筛选出符合要求的比例
    private fun filterSupportSizes(targetSize: Size, sizes: Array<Size?>): Size? {
        val len = sizes.size

        /**
         * 拆分成乘法以避免不精准得到的小数
         */
        for (i in 0..<len) {
            val size = sizes[i]
            // Sizes wider than the target are skipped, and the first remaining size with the same
            // ratio is returned, so array order decides which one.
            if (size!!.width > targetSize.width) continue

            // Cross-multiplying compares ratios exactly. For example, for target 1920x1080, size
            // 1280x720 gives 1280*1080 = 720*1920 = 1382400, a match.
            if (size.width * targetSize.height == size.height * targetSize.width) {
                return size  //返回目标分辨率
            }
        }

        return null
    }


}
