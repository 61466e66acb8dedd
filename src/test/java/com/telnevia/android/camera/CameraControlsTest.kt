package com.telnevia.android.camera

import android.bluetooth.BluetoothAdapter
import android.bluetooth.BluetoothHeadset
import android.content.Intent
import android.graphics.Bitmap
import android.graphics.Canvas
import android.graphics.Color
import android.graphics.Rect
import android.hardware.camera2.CameraMetadata
import android.hardware.camera2.CaptureRequest
import android.hardware.camera2.params.Face
import android.media.AudioManager
import android.os.Looper
import android.os.SystemClock
import android.view.MotionEvent
import android.view.View
import android.view.ViewGroup
import android.widget.FrameLayout
import android.widget.ImageView
import android.widget.ListView
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.snail.commons.entity.CheckableItem
import com.telnevia.android.camera.adapter.CameraParameterListAdapter
import com.telnevia.android.camera.camera.CameraController
import com.telnevia.android.camera.entity.EventData
import com.telnevia.android.camera.entity.TextEntity
import com.telnevia.android.camera.filter.FilterManager
import com.telnevia.android.camera.gl.MyTextureView
import com.telnevia.android.camera.utils.FileUtils
import com.telnevia.android.camera.widget.CanvasView
import com.telnevia.android.camera.widget.FaceCanvasView
import com.telnevia.android.camera.widget.RuleView
import com.telnevia.android.camera.widget.TRule
import com.telnevia.basic.util.getMMKV
import com.telnevia.ble.GimbalHost
import com.telnevia.objtrack.MObjectTrackingViewNew
import host.camera.SimulatedCamera
import host.camera.SimulatedFrames
import host.gimbal.SimulatedGimbal
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNotNull
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config
import org.robolectric.shadows.ShadowDialog
import org.robolectric.shadows.ShadowToast
import java.time.Duration

/**
 * The camera's controls: pro parameters, focus and zoom gestures, the gimbal's keys, face and object
 * tracking, the Bluetooth microphone, the mode picker, the more-settings sheet and HDR photos.
 */
@RunWith(RobolectricTestRunner::class)
@Config(application = MyApplication::class)
class CameraControlsTest {
    private lateinit var host: CameraHost
    private val fragment get() = host.fragment
    private val screen get() = host.screen
    private lateinit var controller: CameraController

    @Before
    fun setUp() {
        host = CameraHost().startPreview()
        controller = host.recorderView.cameraController!!
    }

    @After
    fun tearDown() {
        host.close()
    }

    private fun <T : View> view(id: Int): T = fragment.requireView().findViewById(id)

    /**
     * Reads the preview's current repeating request; !! fails if no preview is running.
     */
    private fun <T> requested(key: CaptureRequest.Key<T>): T? = SimulatedFrames.repeatingRequest!!.get(key)

    private fun touch(target: View, action: Int, downTime: Long, eventTime: Long, vararg points: Pair<Float, Float>) {
        val properties = Array(points.size) { MotionEvent.PointerProperties().apply { id = it; toolType = MotionEvent.TOOL_TYPE_FINGER } }
        val coords = Array(points.size) { MotionEvent.PointerCoords().apply { x = points[it].first; y = points[it].second } }
        // Pointer ids are the point indices, so one call can carry two fingers.
        target.dispatchTouchEvent(MotionEvent.obtain(downTime, eventTime, action, points.size, properties, coords, 0, 0, 1f, 1f, 0, 0, 0, 0))
    }

    private fun tap(target: View, x: Float, y: Float) {
        val now = SystemClock.uptimeMillis()
        touch(target, MotionEvent.ACTION_DOWN, now, now, x to y)
        // 50 ms from down to up: a tap, well short of the one-second hold below.
        touch(target, MotionEvent.ACTION_UP, now, now + 50, x to y)
    }

    /** Drags a ruler to the left by [steps] of its [gap] (dp). */
    private fun drag(ruler: View, steps: Int, gap: Int) {
        // Two steps of 48 dp at density 1: 2 * 48 * 1 + 1 = 97 px; the extra pixel moves just past
        // the last step.
        val px = steps * gap * ruler.resources.displayMetrics.density + 1
        val now = SystemClock.uptimeMillis()
        touch(ruler, MotionEvent.ACTION_DOWN, now, now, 500f to 10f)
        // No ACTION_UP is sent; the rulers are read while the drag is still held.
        touch(ruler, MotionEvent.ACTION_MOVE, now, now + 50, 500f - px to 10f)
    }

    /** The first RecyclerView under [root], laid out. */
    private fun recyclerIn(root: View): RecyclerView =
        generateSequence(listOf(root)) { level -> level.filterIsInstance<ViewGroup>().flatMap { g -> (0 until g.childCount).map { g.getChildAt(it) } }.ifEmpty { null } }
            .flatten().filterIsInstance<RecyclerView>().first().apply { measure(0, 0); layout(0, 0, 1080, 1920) }

    /** Taps the menu cell titled [title] (or at [position]) of the latest dialog's menu. */
    private fun tapCell(title: String? = null, position: Int = -1) {
        val menu = recyclerIn(ShadowDialog.getLatestDialog().window!!.decorView)
        val cell = if (title == null) menu.findViewHolderForAdapterPosition(position)!!.itemView
            else (0 until menu.childCount).map { menu.getChildAt(it) }.single { it.findViewById<TextView>(R.id.tvRecyclerItem)?.text == title }
        // The click goes to the cell's image, not the whole cell.
        cell.findViewById<ImageView>(R.id.ivRecyclerItem).performClick()
        shadowOf(Looper.getMainLooper()).idle()
    }

    private fun connectGimbal() = host.connect(SimulatedGimbal("FY_Stabilizer_0001"))

    @Test
    fun proParametersReachTheCaptureRequest() {
        InternalCameraModule.instance.eventBus.post(EventData("com.feiyu.camera_professional_mode_notify", true))
        val list = view<ListView>(R.id.lvCameraParameter)
        assertEquals(View.VISIBLE, list.visibility)
        val feature = controller.cameraFeature
        // rows: W/T, EXP, EV, ISO, AWB, MF
        fun choose(row: Int) = list.performItemClick(list.adapter.getView(row, null, list), row, row.toLong())
        val listRule = view<TRule>(R.id.cameraParameterRule)
        // ISO row; two steps pick the third entry of valueISOList and switch auto exposure off.
        choose(3)
        drag(listRule, 2, 48)
        assertEquals(CameraMetadata.CONTROL_AE_MODE_OFF, requested(CaptureRequest.CONTROL_AE_MODE))
        assertEquals(feature.valueISOList!![2], requested(CaptureRequest.SENSOR_SENSITIVITY))
        @Suppress("UNCHECKED_CAST")
        assertEquals(feature.showISOList!![2], (list.adapter.getItem(3) as CheckableItem<TextEntity<String>>).data!!.value)
        choose(1)
        drag(listRule, 1, 48)
        assertEquals(feature.valueExpList!![1], requested(CaptureRequest.SENSOR_EXPOSURE_TIME))
        choose(2)
        // EV starts in the middle of -2..+2 (steps of 1/3): one step up is +1/3 EV
        drag(listRule, 1, 48)
        // The EV step reaches the request as compensation index 1.
        assertEquals(1, requested(CaptureRequest.CONTROL_AE_EXPOSURE_COMPENSATION))
        assertEquals(CameraMetadata.CONTROL_AE_MODE_ON, requested(CaptureRequest.CONTROL_AE_MODE))
        choose(4)
        drag(listRule, 1, 48)
        assertEquals(CameraMetadata.CONTROL_AWB_MODE_DAYLIGHT, requested(CaptureRequest.CONTROL_AWB_MODE))
        // the controller keeps the mode's place in the list, which a rebuilt preview reads back
        assertEquals(feature.valueAWBList!!.indexOf(CameraMetadata.CONTROL_AWB_MODE_DAYLIGHT), controller.parameter.indexWb)
        // manual focus and W/T use the number ruler
        val numberRule = view<RuleView>(R.id.rulerView)
        choose(5)
        assertEquals(View.VISIBLE, numberRule.visibility)
        // 50 steps of 8 dp on the number ruler.
        drag(numberRule, 50, 8)
        assertEquals(CameraMetadata.CONTROL_AF_MODE_OFF, requested(CaptureRequest.CONTROL_AF_MODE))
        assertEquals((CameraController.seekbarScaling(0.1) * 10).toFloat(), requested(CaptureRequest.LENS_FOCUS_DISTANCE)!!, 0.001f)
        choose(0)
        drag(numberRule, 50, 8)
        // 11 on the ruler: 11 % of the way from 1x to the 4x maximum
        val crop = requested(CaptureRequest.SCALER_CROP_REGION)!!
        // 1 + 3 * 0.11 = 1.33x, so the crop is about 4000 / 1.33 = 3007 px wide, within 4 px.
        assertEquals((4000 / 1.33f).toInt().toFloat(), crop.width().toFloat(), 4f)
    }

    @Test
    fun numberRulerKeepsZoomingAfterTheGimbalMovesTheSelection() {
        val gimbal = connectGimbal()
        InternalCameraModule.instance.eventBus.post(EventData("com.feiyu.camera_professional_mode_notify", true))
        val list = view<ListView>(R.id.lvCameraParameter)
        list.performItemClick(list.adapter.getView(0, null, list), 0, 0)
        // the gimbal's parameter key selects the next row (EXP) while the W/T ruler stays open
        gimbal.pushKeyFunction(4)
        GimbalHost.waitFor { (list.adapter as CameraParameterListAdapter<*, *>).getCheckedItem() == 1 }
        drag(view<RuleView>(R.id.rulerView), 50, 8)
        // Zoom still goes to the crop region though the checked row is now EXP.
        assertEquals((4000 / 1.33f).toInt().toFloat(), requested(CaptureRequest.SCALER_CROP_REGION)!!.width().toFloat(), 4f)
    }

    @Test
    fun tapFocusesLongPressLocksExposureAndPinchZooms() {
        val preview = view<FrameLayout>(R.id.touchViewContainer)
        tap(preview, 120f, 200f)
        // Any request with an AF trigger start counts; the latest repeating one may lack it.
        GimbalHost.waitFor { SimulatedFrames.requests.any { it.get(CaptureRequest.CONTROL_AF_TRIGGER) == CameraMetadata.CONTROL_AF_TRIGGER_START } }
        assertNotNull(requested(CaptureRequest.CONTROL_AF_REGIONS))
        // the camera reports focus locked: the focus circle turns green half a second later
        val circle = (0 until preview.childCount).map { preview.getChildAt(it) }.filterIsInstance<CanvasView>().single()
        GimbalHost.waitFor {
            val canvas = Canvas(Bitmap.createBitmap(circle.width, circle.height, Bitmap.Config.ARGB_8888))
            circle.draw(canvas)
            // The circle is drawn into a fresh bitmap; exactly one green circle is expected.
            shadowOf(canvas).circlePaintHistoryCount == 1 && shadowOf(canvas).getDrawnCircle(0).paint.color == Color.GREEN
        }
        // Moves the looper 2 s on, well past the half-second colour change.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2))

        // holding a finger still for a second locks the exposure, and it stays locked on release
        val down = SystemClock.uptimeMillis()
        touch(preview, MotionEvent.ACTION_DOWN, down, down, 150f to 300f)
        // Same point 1100 ms after down: held still for over a second.
        touch(preview, MotionEvent.ACTION_MOVE, down, down + 1100, 150f to 300f)
        touch(preview, MotionEvent.ACTION_UP, down, down + 1200, 150f to 300f)
        assertEquals(true, requested(CaptureRequest.CONTROL_AE_LOCK))
        assertEquals(View.VISIBLE, view<TextView>(R.id.tvAELock).visibility)

        // spreading two fingers zooms in step by step
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2))
        val start = SystemClock.uptimeMillis()
        touch(preview, MotionEvent.ACTION_DOWN, start, start, 100f to 300f)
        // The second finger is 100, 200, then 300 px from the first.
        for (i in 1..3) touch(preview, MotionEvent.ACTION_MOVE, start, start + i * 20, 100f to 300f, 100f + 100 * i to 300f)
        val crop = requested(CaptureRequest.SCALER_CROP_REGION)!!
        assertTrue(crop.width() < 4000)
        assertEquals(View.VISIBLE, view<ListView>(R.id.lvCameraParameter).visibility)
    }

    @Test
    fun gimbalKeysDriveShutterCameraModeParameterAndZoom() {
        val gimbal = connectGimbal()
        // shutter key: the self-timer counts down as after a tap on the shutter
        getMMKV().encode("mmkv_camera_photo_timer_selected", 2)
        gimbal.pushKeyFunction(0)
        GimbalHost.waitFor { view<TextView>(R.id.tvCountDown).text.toString() == "2" }
        view<ImageView>(R.id.ivTakePicture).performClick()
        // zoom wheel: W/T is chosen and the picture is cropped step by step while it turns
        repeat(3) {
            gimbal.pushKeys(record = false, mode = false, control = false, wheel = 3)
            // 100 ms between wheel pushes, so each is handled separately.
            GimbalHost.settle(100)
        }
        // No crop region yet counts as the full 4000 width.
        GimbalHost.waitFor { (requested(CaptureRequest.SCALER_CROP_REGION)?.width() ?: 4000) < 4000 }
        val parameters = view<ListView>(R.id.lvCameraParameter)
        assertEquals(View.VISIBLE, parameters.visibility)
        assertEquals(0, (parameters.adapter as CameraParameterListAdapter<*, *>).getCheckedItem())
        // parameter key: the next parameter is chosen
        gimbal.pushKeyFunction(4)
        GimbalHost.waitFor { (parameters.adapter as CameraParameterListAdapter<*, *>).getCheckedItem() == 1 }
        // record key: a clip is recorded from photo mode, which comes back when it stops
        gimbal.pushKeyFunction(1)
        GimbalHost.waitFor { view<MyTextureView>(R.id.recorderView).isRecordingVideo }
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1))
        gimbal.pushKeyFunction(1)
        GimbalHost.waitFor { !view<MyTextureView>(R.id.recorderView).isRecordingVideo }
        assertEquals(R.drawable.camera_take_photo_selector, shadowOf(view<ImageView>(R.id.ivTakePicture).background).createdFromResId)
        // mode key: photo to video
        gimbal.pushKeyFunction(2)
        GimbalHost.waitFor { view<ImageView>(R.id.ivSwitchVideoMode).isSelected }
        assertEquals(11, CameraFragment.currentCameraMode)
        // camera key: the front camera is bound
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1))
        gimbal.pushKeyFunction(3)
        GimbalHost.waitFor { controller.cameraFeature.isFrontFace }
    }

    @Test
    fun bluetoothMicrophoneIsChosenAndDroppedWithBluetooth() {
        val audio = RuntimeEnvironment.getApplication().getSystemService(AudioManager::class.java)
        shadowOf(audio).setIsBluetoothScoAvailableOffCall(true)
        // the advanced settings screen: audio source (last row), Bluetooth microphone (first choice)
        val settings = Robolectric.buildActivity(CameraAdvancedSettingsActivity::class.java).setup().get()
        val rows = recyclerIn(settings.findViewById(R.id.recyclerAdvancedSettings))
        rows.findViewHolderForAdapterPosition(rows.adapter!!.itemCount - 1)!!.itemView.performClick()
        recyclerIn(ShadowDialog.getLatestDialog().window!!.decorView).findViewHolderForAdapterPosition(0)!!.itemView.performClick()
        GimbalHost.waitFor { audio.isBluetoothScoOn }
        // The fragment's microphone icon switches to the Bluetooth level drawable.
        assertEquals(R.drawable.voice_ble_level, shadowOf(view<ImageView>(R.id.ivVoicePhone).drawable).createdFromResId)
        // Bluetooth switched off: the headset link is dropped
        shadowOf(BluetoothAdapter.getDefaultAdapter()).setState(BluetoothAdapter.STATE_OFF)
        RuntimeEnvironment.getApplication().sendBroadcast(Intent(BluetoothAdapter.ACTION_STATE_CHANGED))
        shadowOf(Looper.getMainLooper()).idle()
        assertEquals(false, audio.isBluetoothScoOn)
        // Bluetooth back on and the headset connected again: the chosen Bluetooth microphone is taken up again
        shadowOf(BluetoothAdapter.getDefaultAdapter()).setState(BluetoothAdapter.STATE_ON)
        RuntimeEnvironment.getApplication().sendBroadcast(Intent(BluetoothHeadset.ACTION_CONNECTION_STATE_CHANGED))
        GimbalHost.waitFor { audio.isBluetoothScoOn }
    }

    @Test
    fun modePickerSwitchesTheShootingMode() {
        view<ImageView>(R.id.ivCameraMode).performClick()
        tapCell(fragment.getString(R.string.tv_overlapping_image))
        assertEquals(6, CameraFragment.currentCameraMode)
        // The default 5 differs from the expected 6, so a missing value fails.
        assertEquals(6, getMMKV().decodeInt("mmkv_camera_phone_mode_selected", 5))
        assertEquals(R.drawable.fyon_overlapping_image, shadowOf(view<ImageView>(R.id.ivCameraMode).background).createdFromResId)
    }

    @Test
    fun moreSettingsSheetSetsTimerFlashGridHdrFilterAndOpensAdvanced() {
        view<ImageView>(R.id.ivCameraSettings).performClick()
        // timer cells follow the header: 0, 2, 5, 10 s
        tapCell(position = 3)
        view<ImageView>(R.id.ivTakePicture).performClick()
        shadowOf(Looper.getMainLooper()).idle()
        assertEquals("5", view<TextView>(R.id.tvCountDown).text.toString())
        view<ImageView>(R.id.ivTakePicture).performClick()
        tapCell(fragment.getString(R.string.tv_flash))
        assertEquals(CameraMetadata.CONTROL_AE_MODE_ON_ALWAYS_FLASH, requested(CaptureRequest.CONTROL_AE_MODE))
        val preview = view<FrameLayout>(R.id.touchViewContainer)
        val grid = (0 until preview.childCount).map { preview.getChildAt(it) }.filterIsInstance<com.telnevia.android.camera.widget.GridLinesCanvas>().single()
        assertEquals(View.GONE, grid.visibility)
        tapCell(fragment.getString(R.string.tv_grid_lines))
        assertEquals(View.VISIBLE, grid.visibility)
        tapCell("HDR")
        assertTrue(getMMKV().decodeBool("mmkv_camera_hdr_enabled", false))
        // the filter cell closes the sheet and opens the filter strip; a tap there sets the filter
        tapCell(fragment.getString(R.string.tv_filter))
        // With HDR on the filter is refused; HDR is turned off below and the filter then opens.
        assertEquals(fragment.getString(R.string.tv_filter_open_failed), ShadowToast.getTextOfLatestToast())
        tapCell("HDR")
        tapCell(fragment.getString(R.string.tv_filter))
        val strip = recyclerIn(shadowOf(RuntimeEnvironment.getApplication()).latestPopupWindow.contentView)
        strip.findViewHolderForAdapterPosition(3)!!.itemView.findViewById<TextView>(R.id.textView).performClick()
        // The fourth cell's title becomes the current filter key.
        assertEquals(fragment.resources.getStringArray(R.array.filter_title)[3], FilterManager.curFilterKey)
        // the last cell opens the advanced settings with the camera's sizes
        view<ImageView>(R.id.ivCameraSettings).performClick()
        tapCell(fragment.getString(R.string.tv_more_settings))
        // The launch is read from the activity that holds the fragment.
        val started = shadowOf(screen.get()).nextStartedActivity
        assertEquals(CameraAdvancedSettingsActivity::class.java.name, started.component!!.className)
        assertEquals(controller.cameraFeature.showVideoSizes, started.getSerializableExtra("video_sizes"))
    }

    @Test
    fun hdrPhotoMergesABracketedBurst() {
        view<ImageView>(R.id.ivCameraSettings).performClick()
        tapCell("HDR")
        view<ImageView>(R.id.ivTakePicture).performClick()
        // with focus and exposure settled, the camera is asked for 0, -2 and +2 EV; the three frames
        // are merged (the host's merger gives back the middle one) and saved into the photo folder
        GimbalHost.waitFor { FileUtils.getPhotoDir(fragment.requireContext()).listFiles().orEmpty().any { it.name.endsWith(".jpg") } }
        // Only the burst requests set a frame duration.
        val burst = SimulatedFrames.requests.filter { it.get(CaptureRequest.SENSOR_FRAME_DURATION) != null }
        assertTrue(burst.all { it.get(CaptureRequest.CONTROL_AE_MODE) == CameraMetadata.CONTROL_AE_MODE_OFF })
        // 2.5 ms and 40 ms are 10 ms divided and multiplied by 4, two stops each way.
        assertEquals(listOf(10_000_000L, 2_500_000L, 40_000_000L), burst.map { it.get(CaptureRequest.SENSOR_EXPOSURE_TIME) })
    }

    @Test
    fun drawnBoxIsRefusedByTheTrackerLicence() {
        connectGimbal()
        getMMKV().encode("mmkv_camera_nononononono", true)
        view<ImageView>(R.id.ivFaceObject).performClick()
        // no face where the finger goes down: the drag draws a box for the object tracker
        val preview = view<FrameLayout>(R.id.touchViewContainer)
        val now = SystemClock.uptimeMillis()
        touch(preview, MotionEvent.ACTION_DOWN, now, now, 60f to 100f)
        touch(preview, MotionEvent.ACTION_MOVE, now, now + 50, 160f to 220f)
        touch(preview, MotionEvent.ACTION_UP, now, now + 100, 160f to 220f)
        val box = (0 until preview.childCount).map { preview.getChildAt(it) }.filterIsInstance<MObjectTrackingViewNew>().single()
        // Tracking starts as soon as the finger lifts.
        assertEquals(MObjectTrackingViewNew.STATUS_TRACKING, box.status)
        // the tracker library refuses its licence on the first frame, so tracking fails: the box turns yellow
        GimbalHost.waitFor { box.status == MObjectTrackingViewNew.STATUS_ERROR }
    }

    @Test
    fun tappedFaceIsFollowedByTheGimbal() {
        val gimbal = connectGimbal()
        getMMKV().encode("mmkv_camera_nononononono", true)
        val preview = view<FrameLayout>(R.id.touchViewContainer)
        val faces = (0 until preview.childCount).map { preview.getChildAt(it) }.filterIsInstance<FaceCanvasView>().single()
        // the sensor's width runs down the portrait screen: a face 30 px below the middle of the picture
        val near = 30 * 4000 / faces.height
        // A 400x400 box centred on x with score 90.
        fun face(x: Int) = Face.Builder().setBounds(Rect(x - 200, 1300, x + 200, 1700)).setScore(90).build()
        // 2000 is the middle of the 4000 px sensor width.
        SimulatedCamera.faces = listOf(face(2000 + near))
        view<ImageView>(R.id.ivFaceObject).performClick()
        assertTrue(view<ImageView>(R.id.ivFaceObject).isSelected)
        GimbalHost.waitFor { faces.facesCamera1Temp.isNotEmpty() }
        val box = faces.facesCamera1Temp[0]
        tap(preview, box.centerX(), box.centerY())
        assertTrue(faces.isTrack)
        // within the 50 px dead zone the gimbal is held still
        GimbalHost.settle(500)
        // Neither joystick axis may move inside the dead zone.
        assertEquals(0 to 0, gimbal.joystickX to gimbal.joystickY)
        // the face moves further down: the gimbal is turned after it
        SimulatedCamera.faces = listOf(face(2800))
        GimbalHost.waitFor { gimbal.joystickX != 0 || gimbal.joystickY != 0 }
    }
}
