// Stand-in for the phone's camera hardware under Robolectric's camera2 shadows: a back camera "0"
// and a front camera "1", each with the characteristics the camera module reads (facing, sensor
// orientation, hardware level, JPEG/preview/recorder sizes, focus, zoom, exposure, ISO, white
// balance and face detection; the faces in front of it are `faces`). With slowMotion the back camera
// also records 1280x720 at 120 fps in a constrained high-speed session.
package host.camera

import android.content.Context
import android.graphics.ImageFormat
import android.graphics.Rect
import android.hardware.camera2.CameraCharacteristics
import android.hardware.camera2.CameraManager
import android.hardware.camera2.CameraMetadata
import android.hardware.camera2.params.Face
import android.hardware.camera2.params.HighSpeedVideoConfiguration
import android.hardware.camera2.params.StreamConfiguration
import android.hardware.camera2.params.StreamConfigurationDuration
import android.hardware.camera2.params.StreamConfigurationMap
import android.util.Range
import android.util.Rational
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowCameraCharacteristics

/**
 * Registers two cameras with Robolectric's CameraManager shadow, each built from
 * ShadowCameraCharacteristics that hold only the keys set in characteristics, so any other key
 * reads as null. Every size in SIZES is offered as an output in all three HAL formats, with a
 * 33,333,333 ns minimum frame duration and no stall durations. Only the back camera, and only with
 * slowMotion, gets the 1280x720 120 fps high-speed configuration and capability.
 */
object SimulatedCamera {
    private const val HAL_BLOB = 0x21
    private const val HAL_IMPLEMENTATION_DEFINED = 0x22
    private const val HAL_YUV_420_888 = 0x23
    private val SIZES = listOf(4000 to 3000, 1920 to 1080, 1280 to 720)

    /** Faces in front of the camera, in active-array pixels. */
    @JvmField
    var faces: List<Face> = emptyList()

    /** Adds the back and front cameras to the CameraManager of [context]. */
    fun install(context: Context, slowMotion: Boolean = false) {
        val manager = context.getSystemService(Context.CAMERA_SERVICE) as CameraManager
        shadowOf(manager).addCamera("0", characteristics(CameraCharacteristics.LENS_FACING_BACK, 90, slowMotion))
        shadowOf(manager).addCamera("1", characteristics(CameraCharacteristics.LENS_FACING_FRONT, 270, false))
    }

    private fun characteristics(facing: Int, orientation: Int, slowMotion: Boolean): CameraCharacteristics {
        val c = ShadowCameraCharacteristics.newCameraCharacteristics()
        val s = shadowOf(c)
        s.set(CameraCharacteristics.LENS_FACING, facing)
        s.set(CameraCharacteristics.SENSOR_ORIENTATION, orientation)
        s.set(CameraCharacteristics.INFO_SUPPORTED_HARDWARE_LEVEL, CameraMetadata.INFO_SUPPORTED_HARDWARE_LEVEL_FULL)
        s.set(CameraCharacteristics.STATISTICS_INFO_MAX_FACE_COUNT, 4)
        s.set(CameraCharacteristics.STATISTICS_INFO_AVAILABLE_FACE_DETECT_MODES, intArrayOf(CameraMetadata.STATISTICS_FACE_DETECT_MODE_SIMPLE))
        s.set(CameraCharacteristics.CONTROL_AVAILABLE_SCENE_MODES, intArrayOf(CameraMetadata.CONTROL_SCENE_MODE_FACE_PRIORITY))
        s.set(CameraCharacteristics.CONTROL_MAX_REGIONS_AF, 1)
        s.set(CameraCharacteristics.SENSOR_INFO_SENSITIVITY_RANGE, Range(100, 3200))
        s.set(CameraCharacteristics.SENSOR_INFO_EXPOSURE_TIME_RANGE, Range(100_000L, 500_000_000L))
        s.set(CameraCharacteristics.CONTROL_AWB_AVAILABLE_MODES, intArrayOf(CameraMetadata.CONTROL_AWB_MODE_AUTO, CameraMetadata.CONTROL_AWB_MODE_DAYLIGHT, CameraMetadata.CONTROL_AWB_MODE_CLOUDY_DAYLIGHT))
        s.set(CameraCharacteristics.SENSOR_INFO_ACTIVE_ARRAY_SIZE, Rect(0, 0, 4000, 3000))
        s.set(CameraCharacteristics.SCALER_AVAILABLE_MAX_DIGITAL_ZOOM, 4f)
        s.set(CameraCharacteristics.LENS_INFO_MINIMUM_FOCUS_DISTANCE, 10f)
        s.set(CameraCharacteristics.CONTROL_AF_AVAILABLE_MODES, intArrayOf(CameraMetadata.CONTROL_AF_MODE_OFF, CameraMetadata.CONTROL_AF_MODE_AUTO, CameraMetadata.CONTROL_AF_MODE_CONTINUOUS_PICTURE, CameraMetadata.CONTROL_AF_MODE_CONTINUOUS_VIDEO))
        s.set(CameraCharacteristics.CONTROL_AE_AVAILABLE_MODES, intArrayOf(CameraMetadata.CONTROL_AE_MODE_OFF, CameraMetadata.CONTROL_AE_MODE_ON))
        s.set(CameraCharacteristics.CONTROL_AE_COMPENSATION_RANGE, Range(-6, 6))
        s.set(CameraCharacteristics.CONTROL_AE_COMPENSATION_STEP, Rational(1, 3))
        s.set(CameraCharacteristics.FLASH_INFO_AVAILABLE, facing == CameraCharacteristics.LENS_FACING_BACK)
        s.set(CameraCharacteristics.SCALER_STREAM_CONFIGURATION_MAP, streamMap(slowMotion))
        if (slowMotion) {
            s.set(CameraCharacteristics.REQUEST_AVAILABLE_CAPABILITIES, intArrayOf(CameraMetadata.REQUEST_AVAILABLE_CAPABILITIES_CONSTRAINED_HIGH_SPEED_VIDEO))
        }
        return c
    }

    private fun streamMap(slowMotion: Boolean): StreamConfigurationMap {
        val configs = ArrayList<StreamConfiguration>()
        val durations = ArrayList<StreamConfigurationDuration>()
        for ((w, h) in SIZES) {
            for (format in intArrayOf(HAL_BLOB, HAL_IMPLEMENTATION_DEFINED, HAL_YUV_420_888)) {
                configs.add(StreamConfiguration(format, w, h, false))
                durations.add(StreamConfigurationDuration(format, w, h, 33_333_333L))
            }
        }
        val none = arrayOf<StreamConfiguration>()
        val noDurations = arrayOf<StreamConfigurationDuration>()
        return StreamConfigurationMap(
            configs.toTypedArray(), durations.toTypedArray(), noDurations,
            none, noDurations, noDurations, none, noDurations, noDurations,
            none, noDurations, noDurations, none, noDurations, noDurations,
            if (slowMotion) arrayOf(HighSpeedVideoConfiguration(1280, 720, 120, 120, 4)) else null, null, false
        )
    }
}
