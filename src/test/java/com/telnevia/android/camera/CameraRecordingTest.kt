package com.telnevia.android.camera

import android.graphics.BitmapFactory
import android.graphics.Color
import android.os.HandlerThread
import android.os.Looper
import android.view.View
import android.widget.Chronometer
import android.widget.Button
import android.widget.ImageView
import android.widget.ListView
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.telnevia.android.camera.entity.EventData
import com.telnevia.android.camera.filter.FilterManager
import com.telnevia.android.camera.picture.TakePictureController
import com.telnevia.android.camera.record.RecorderController
import com.telnevia.android.camera.utils.FileUtils
import com.telnevia.basic.util.getMMKV
import com.telnevia.ble.BleManager
import host.gimbal.SimulatedGimbal
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config
import org.robolectric.annotation.GraphicsMode
import org.robolectric.shadows.ShadowMediaScannerConnection
import org.robolectric.util.ReflectionHelpers
import org.robolectric.util.ReflectionHelpers.ClassParameter
import java.io.File
import java.time.Duration
import java.util.concurrent.atomic.AtomicInteger

@RunWith(RobolectricTestRunner::class)
@Config(application = MyApplication::class)
class CameraRecordingTest {
    private lateinit var host: CameraHost
    private val fragment get() = host.fragment
    private val recorderView get() = host.recorderView
    private val previewFrames get() = host.previewFrames

    private fun open(slowMotion: Boolean = false) {
        host = CameraHost(slowMotion).startPreview()
    }

    @After
    fun tearDown() {
        host.close()
    }

    private val shutter get() = fragment.requireView().findViewById<ImageView>(R.id.ivTakePicture)
    private val recorder get() = ReflectionHelpers.getField<RecorderController?>(recorderView, "mRecorderController")

    private fun waitFor(what: () -> Boolean) = host.waitFor(what)

    /** Picks [mode] as the mode picker does (stored under the photo or video key, then announced). */
    private fun pickMode(mode: Int) {
        if (mode > 7) {
            fragment.requireView().findViewById<ImageView>(R.id.ivSwitchVideoMode).performClick()
        }
        getMMKV().encode(if (mode > 7) "mmkv_camera_video_mode_selected" else "mmkv_camera_phone_mode_selected", mode)
        InternalCameraModule.instance.eventBus.post(EventData("com.feiyu.camera_mode_notify", mode))
        shadowOf(Looper.getMainLooper()).idle()
        assertEquals(mode, CameraFragment.currentCameraMode)
    }

    private fun mediaRecorder() = shadowOf(ReflectionHelpers.getField<android.media.MediaRecorder>(recorder, "mediaRecorder"))

    /** The photo saved (and announced to the media scanner) in the photo folder. */
    private fun savedPhoto(): File {
        waitFor { ShadowMediaScannerConnection.getSavedPaths().any { it.contains("/PIC_") } }
        val photo = File(ShadowMediaScannerConnection.getSavedPaths().single { it.contains("/PIC_") })
        assertEquals(FileUtils.getPhotoDir(fragment.requireContext()), photo.parentFile)
        return photo
    }

    /** Counts the frames the GL thread draws into the recorder's Surface. */
    private fun recordedFrames(): AtomicInteger {
        val frames = AtomicInteger()
        shadowOf(recorder!!.getRecorderSurface()).surfaceTexture.setOnFrameAvailableListener { frames.incrementAndGet() }
        return frames
    }

    @Test
    fun videoStartsAndStops() {
        open()
        fragment.requireView().findViewById<ImageView>(R.id.ivSwitchVideoMode).performClick()
        assertEquals(11, CameraFragment.currentCameraMode)
        shutter.performClick()
        waitFor { recorderView.isRecordingVideo }
        val frames = recordedFrames()
        waitFor { frames.get() > 2 }
        // the portrait content of the 720p camera (the first size offered), into the video folder
        val mediaRecorder = mediaRecorder()
        assertEquals(720 to 1280, mediaRecorder.videoWidth to mediaRecorder.videoHeight)
        assertTrue(mediaRecorder.outputPath.matches(Regex(".*/VID_\\d{17}\\.mp4")))
        assertEquals(View.VISIBLE, fragment.requireView().findViewById<Chronometer>(R.id.videoTimer).visibility)
        assertTrue(shutter.isSelected)
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1))
        shutter.performClick()
        assertFalse(recorderView.isRecordingVideo)
        assertEquals(View.INVISIBLE, fragment.requireView().findViewById<Chronometer>(R.id.videoTimer).visibility)
        assertFalse(shutter.isSelected)
    }

    @Test
    @GraphicsMode(GraphicsMode.Mode.NATIVE)
    fun photoFromTheCameraIsSavedUprightWithTheWatermark() {
        open()
        getMMKV().encode("mmkv_camera_photo_timer_selected", 0)
        shutter.performClick()
        val photo = BitmapFactory.decodeFile(savedPhoto().path)
        // the camera's 720p frame, turned upright
        assertEquals(720 to 1280, photo.width to photo.height)
        // the camera's grey frame, with the watermark's white text at the bottom right (native
        // graphics draws text)
        fun isWhite(x: Int, y: Int) = photo.getPixel(x, y).let { Color.red(it) > 200 && Color.green(it) > 200 && Color.blue(it) > 200 }
        assertFalse(isWhite(360, 640))
        assertTrue((360 until 720).any { x -> (1180 until 1280).any { y -> isWhite(x, y) } })
    }

    @Test
    fun photoWithAFilterGoesThroughTheFilterPass() {
        open()
        // the more settings sheet's filter entry opens the filter strip
        InternalCameraModule.instance.eventBus.post(EventData("com.feiyu.camera_filter_notify", 111))
        shadowOf(Looper.getMainLooper()).idle()
        val filters = shadowOf(RuntimeEnvironment.getApplication()).latestPopupWindow.contentView.findViewById<RecyclerView>(R.id.list_filters)
        filters.findViewHolderForAdapterPosition(1)!!.itemView.findViewById<TextView>(R.id.textView).performClick()
        assertEquals("Amaro", FilterManager.curFilterKey)
        getMMKV().encode("mmkv_camera_photo_timer_selected", 0)
        shutter.performClick()
        assertTrue(savedPhoto().length() > 0)
    }

    @Test
    fun pictureThreadEndsWithTheTextureAndTheScreenResumes() {
        open()
        val pictures = ReflectionHelpers.getField<TakePictureController>(recorderView, "mPictureController")
        val thread = ReflectionHelpers.getField<HandlerThread>(pictures, "mBackgroundThread")
        // the window takes the view's texture away: the picture reader and its thread are freed
        recorderView.surfaceTextureListener!!.onSurfaceTextureDestroyed(host.texture)
        thread.join(5_000)
        assertFalse(thread.isAlive)
        // back on the screen, new sizes replace the freed picture controller
        host.screen.pause().resume()
        shadowOf(Looper.getMainLooper()).idle()
        assertTrue(ReflectionHelpers.getField<TakePictureController>(recorderView, "mPictureController") !== pictures)
    }

    @Test
    fun slowMotionRecordsFromAHighSpeedSession() {
        getMMKV().encode("mmkv_video_resolution", "1280x720 120FPS")
        open(slowMotion = true)
        pickMode(12)
        shutter.performClick()
        waitFor { recorderView.isRecordingVideo }
        assertTrue(recorderView.isHighSpeedRecroding)
        // the camera writes into the recorder itself: the sensor's landscape size, 30 fps, no sound
        val frames = recordedFrames()
        waitFor { frames.get() > 2 }
        val mediaRecorder = mediaRecorder()
        assertEquals(Triple(1280, 720, 30), Triple(mediaRecorder.videoWidth, mediaRecorder.videoHeight, mediaRecorder.videoFrameRate))
        assertEquals(0, mediaRecorder.audioSource)
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1))
        shutter.performClick()
        assertFalse(recorderView.isRecordingVideo)
        // the camera is opened again with its plain preview
        val before = previewFrames.get()
        waitFor { previewFrames.get() > before + 2 }
        assertFalse(recorderView.isHighSpeedRecroding)
    }

    @Test
    fun staticTimeLapseRecordsAtItsRateAndStopsAfterItsDuration() {
        open()
        // the system shows the activity's window (the host leaves it hidden), so its timer ticks
        ReflectionHelpers.callInstanceMethod<Unit>(host.screen.get().window.decorView.parent, "dispatchAppVisibility", ClassParameter.from(Boolean::class.java, true))
        pickMode(8)
        fragment.trackDelayDialog!!.view.findViewById<Button>(R.id.btNextStep).performClick()
        waitFor { recorderView.isRecordingVideo }
        assertEquals(30, mediaRecorder().videoFrameRate)
        assertEquals(View.VISIBLE, fragment.requireView().findViewById<TextView>(R.id.tvTotalTime).visibility)
        // it stops by itself after the set duration (the dialog's first choice, 1 minute); normal video is back
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(30))
        assertTrue(recorderView.isRecordingVideo)
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(31))
        assertFalse(recorderView.isRecordingVideo)
        assertEquals(11, CameraFragment.currentCameraMode)
        assertEquals(View.GONE, fragment.requireView().findViewById<TextView>(R.id.tvTotalTime).visibility)
    }

    @Test
    fun hitchcockCountsDownThenRecordsWhileZooming() {
        open()
        pickMode(14)
        fragment.hitchcockDialog!!.view.findViewById<Button>(R.id.btStartZoom).performClick()
        val countDown = fragment.requireView().findViewById<TextView>(R.id.tvCountDown)
        shadowOf(Looper.getMainLooper()).idle()
        assertEquals("5", countDown.text.toString())
        val zoom = recorderView.cameraController!!.parameter.zoom
        // the default effect: one second of video while zooming in to 2x; then it ends by itself
        waitFor { recorder != null }
        assertEquals("", countDown.text.toString())
        val video = ReflectionHelpers.getField<String>(recorder, "strPath")
        // the recorder stops, lets go of its released MediaRecorder and announces the video
        waitFor { ReflectionHelpers.getField<Any?>(recorder, "mediaRecorder") == null }
        assertTrue(ShadowMediaScannerConnection.getSavedPaths().contains(video))
        // the zoom from before the effect is put back
        assertEquals(zoom, recorderView.cameraController!!.parameter.zoom)
        assertFalse(recorderView.isRecordingVideo)
    }

    @Test
    fun overlappingImageAndLightRailPhotoSaveTheBlendedFrame() {
        open()
        pickMode(6)
        shutter.performClick()
        assertTrue(recorderView.isStackPicWorking)
        waitFor { previewFrames.get() > 10 }
        shutter.performClick()
        assertFalse(recorderView.isStackPicWorking)
        assertTrue(savedPhoto().length() > 0)
        ShadowMediaScannerConnection.reset()
        // light rail photo: the moving-light pass, saved the same way
        pickMode(7)
        shutter.performClick()
        assertTrue(recorderView.isMovingLightWorking)
        waitFor { previewFrames.get() > 20 }
        shutter.performClick()
        assertFalse(recorderView.isMovingLightWorking)
        assertTrue(savedPhoto().length() > 0)
    }

    @Test
    fun lightRailVideoRecordsTheBlendedFrames() {
        open()
        pickMode(13)
        shutter.performClick()
        waitFor { recorderView.isRecordingVideo }
        assertTrue(recorderView.isMovingLightWorking)
        val frames = recordedFrames()
        waitFor { frames.get() > 2 }
        assertTrue(mediaRecorder().outputPath.matches(Regex(".*/VID_\\d{17}\\.mp4")))
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1))
        shutter.performClick()
        waitFor { !recorderView.isRecordingVideo }
        assertFalse(recorderView.isMovingLightWorking)
    }

    @Test
    fun trackDelayRecordsPointsThenRecordsWhileTheGimbalRunsThePath() {
        open()
        // the app searches for the Smart Stabilizer only; a PocketV is found once all products are searchable
        BleManager.instance.configuration.setAllSearchalbe()
        val gimbal = host.connect(SimulatedGimbal("FY_PocketV_0001"))
        // the mode picker's track delay: the gimbal's delay photography is switched on first
        fragment.requireView().findViewById<ImageView>(R.id.ivSwitchVideoMode).performClick()
        getMMKV().encode("mmkv_camera_video_mode_selected", 10)
        InternalCameraModule.instance.eventBus.post(EventData("com.feiyu.camera_mode_notify", 10))
        waitFor { fragment.trackDelayDialog?.isShowing == true }
        assertEquals(10, CameraFragment.currentCameraMode)
        // a point's thumbnail is the view's bitmap, which a hardware-drawn view takes from its texture
        ReflectionHelpers.setField(recorderView, "mSurface", host.texture)
        // two points of the path, each the gimbal's angle when the trailing add cell is tapped
        val points = fragment.trackDelayDialog!!.view.findViewById<ListView>(R.id.lvTimeLapse)
        for (course in intArrayOf(-3000, 3000)) {
            gimbal.yaw = course
            val count = points.adapter.count
            points.performItemClick(null, count - 1, 0)
            waitFor { points.adapter.count == count + 1 }
        }
        // next step, then start: the duration (1 minute) and the path go to the gimbal, whose run starts the recording
        val next = fragment.trackDelayDialog!!.view.findViewById<Button>(R.id.btNextStep)
        next.performClick()
        next.performClick()
        waitFor { recorderView.isRecordingVideo }
        assertTrue(shutter.isSelected)
        // the gimbal reports the end of the path a minute later, which stops the recording
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(30))
        assertTrue(recorderView.isRecordingVideo)
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(31))
        waitFor { !recorderView.isRecordingVideo }
        assertFalse(shutter.isSelected)
        assertEquals(11, getMMKV().decodeInt("mmkv_camera_video_mode_selected"))
    }
}
