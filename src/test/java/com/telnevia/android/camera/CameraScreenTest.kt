/*
 * Drives the camera screen through CameraHost under Robolectric and checks what the user sees: the
 * sizes and shutter of the opened camera, the photo self-timer, the panorama modes with and
 * without a simulated gimbal, the stitcher's results, the front-camera switch and the beauty
 * toggle. Each test gets a new host in setUp and closes it in tearDown. Mode changes go in as
 * EventData posts on the module's event bus. Queued main-thread work is run with the main looper's
 * idle or idleFor before anything is checked.
 */
package com.telnevia.android.camera

import android.graphics.SurfaceTexture
import android.os.Looper
import android.view.Surface
import android.widget.ImageView
import android.widget.TextView
import com.telnevia.android.camera.entity.EventData
import com.telnevia.android.camera.widget.PanoStitcher
import com.telnevia.basic.util.getMMKV
import host.gimbal.SimulatedGimbal
import host.jni.ShadowPanorama
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.After
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config
import org.robolectric.shadows.ShadowDialog
import org.robolectric.shadows.ShadowToast
import org.robolectric.util.ReflectionHelpers
import java.time.Duration

@RunWith(RobolectricTestRunner::class)
@Config(application = MyApplication::class)
class CameraScreenTest {
    private lateinit var host: CameraHost
    private val fragment get() = host.fragment

    @Before
    fun setUp() {
        // The host is built without starting its preview, so a test that needs camera frames calls
        // startPreview on it first, as the 180° panorama test does.
        host = CameraHost()
    }

    @After
    fun tearDown() {
        host.close()
    }

    private val recorderView get() = host.recorderView

    @Test
    fun cameraScreenOpensWithPreview() {
        // The controller is already there from the host's set-up; its offered sizes are sorted in
        // the check so the order they are offered in does not matter.
        val controller = recorderView.cameraController!!
        // the back camera is bound on resume, with the sizes it offers
        assertEquals(listOf("1080P 30FPS", "720P 30FPS"), controller.cameraFeature.showVideoSizes!!.sorted())
        assertEquals(false, controller.cameraFeature.isFrontFace)
        // the GL layer hands the camera its preview surface, then opens it
        controller.previewSurface = Surface(SurfaceTexture(1))
        controller.openCamera()
        // Runs the work the open posts to the main thread before isOpenedCamera is read.
        shadowOf(Looper.getMainLooper()).idle()
        assertTrue(controller.isOpenedCamera)
        assertEquals(R.drawable.camera_take_photo_selector, shadowOf(fragment.requireView().findViewById<ImageView>(R.id.ivTakePicture).background).createdFromResId)
    }

    @Test
    fun photoSelfTimerCountsDownAndCanBeCancelled() {
        val shutter = fragment.requireView().findViewById<ImageView>(R.id.ivTakePicture)
        val countDown = fragment.requireView().findViewById<TextView>(R.id.tvCountDown)
        // With the timer set to 2, the tap shows "2" and one simulated second later "1"; after the
        // second tap, three more seconds leave it at "1", so no tick follows the cancel.
        getMMKV().encode("mmkv_camera_photo_timer_selected", 2)
        shutter.performClick()
        shadowOf(Looper.getMainLooper()).idle()
        assertEquals("2", countDown.text.toString())
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1))
        assertEquals("1", countDown.text.toString())
        // a second tap stops the countdown
        shutter.performClick()
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(3))
        assertEquals("1", countDown.text.toString())
        // without a timer the picture is taken at once, into the photo folder
        getMMKV().encode("mmkv_camera_photo_timer_selected", 0)
        shutter.performClick()
        shadowOf(Looper.getMainLooper()).idle()
        // An empty countdown text shows that no countdown was started for the zero timer.
        assertEquals("", countDown.text.toString())
    }

    @Test
    fun selfTimerPendingWhenTheScreenGoesAwayDoesNotCrash() {
        getMMKV().encode("mmkv_camera_photo_timer_selected", 2)
        fragment.requireView().findViewById<ImageView>(R.id.ivTakePicture).performClick()
        shadowOf(Looper.getMainLooper()).idle()
        // the camera screen is left while the countdown runs: nothing of it ticks on afterwards
        host.screen.get().supportFragmentManager.beginTransaction().remove(fragment).commitNow()
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(3))
    }

    @Test
    fun panoramaModesStitchAndNeedTheGimbal() {
        val shutter = fragment.requireView().findViewById<ImageView>(R.id.ivTakePicture)
        val modeIcon = fragment.requireView().findViewById<ImageView>(R.id.ivCameraMode)
        // Mode 1 is the free panorama, as the icon checked next shows.
        InternalCameraModule.instance.eventBus.post(EventData("com.feiyu.camera_mode_notify", 1))
        assertEquals(1, CameraFragment.currentCameraMode)
        assertEquals(R.drawable.fyon_free_panorama, shadowOf(modeIcon.background).createdFromResId)
        // start, then stop: the host has no stitching library, so the stitch is reported failed
        shutter.performClick()
        shutter.performClick()
        // Runs the queued main-thread work, including the toast that is read next.
        shadowOf(Looper.getMainLooper()).idle()
        assertEquals(fragment.getString(R.string.msg_stitching_pano_failed), ShadowToast.getTextOfLatestToast())
        // the 180° panorama turns the gimbal, so it asks for one first
        InternalCameraModule.instance.eventBus.post(EventData("com.feiyu.camera_mode_notify", 3))
        assertEquals(R.drawable.fyon_180_panorama, shadowOf(modeIcon.background).createdFromResId)
        // Without a connected gimbal, the shutter only shows the connect-Bluetooth toast.
        shutter.performClick()
        shadowOf(Looper.getMainLooper()).idle()
        assertEquals(fragment.getString(R.string.toast_connect_bluetooth), ShadowToast.getTextOfLatestToast())
    }

    @Test
    fun panorama180TurnsTheGimbalAndTakesAPictureAtEachPoint() {
        // This test needs real preview frames, since each point of the sweep hands one camera
        // frame to the stitcher.
        host.startPreview()
        val gimbal = host.connect(SimulatedGimbal("FY_Stabilizer_0001"))
        InternalCameraModule.instance.eventBus.post(EventData("com.feiyu.camera_mode_notify", 3))
        // Both counts are taken before the tap, so only the packets written and frames stitched by
        // this run are compared.
        val sent = gimbal.written.size
        val frames = ShadowPanorama.frames.get()
        fragment.requireView().findViewById<ImageView>(R.id.ivTakePicture).performClick()
        // after the picture at the last point the stitch runs, and is refused on this host
        host.waitFor { ShadowToast.getTextOfLatestToast() == fragment.getString(R.string.msg_stitching_pano_failed) }
        // the gimbal is turned on the course axis (0) every 45°: rotate-to-angle sets (93), in tenths of a degree
        val course = gimbal.written.drop(sent).filter { SimulatedGimbal.toInt(it.copyOfRange(4, 6)) and 0x1FFF == 93 && it[9] == 0.toByte() }
            .map { SimulatedGimbal.toInt(it.copyOfRange(10, 12)) / 10 }
        // Worked through: packets are kept when their field in bytes 4 to 5 matches 93 and byte 9
        // is 0; bytes 10 to 11 divided by 10 give degrees, so a sweep from -90 to 90 in 45° steps
        // yields these five angles.
        assertEquals(listOf(-90, -45, 0, 45, 90), course)
        // The yaw is in tenths of a degree: 9000 is 90°, the last point of the sweep.
        assertEquals(9000, gimbal.yaw)
        // one camera frame went to the stitcher at each point
        assertEquals(5, ShadowPanorama.frames.get() - frames)
    }

    @Test
    fun partlyStitchedPanoramaEndsAsASuccess() {
        InternalCameraModule.instance.eventBus.post(EventData("com.feiyu.camera_mode_notify", 1))
        // The stitcher is read from the fragment's private field so its native callback can be
        // called by hand, with no stitching library present.
        val stitcher = ReflectionHelpers.getField<PanoStitcher>(fragment, "panoStitcher")
        // the stitching library reports the start of stitching, then a stitch of the frames it got
        stitcher.jniStateChange(4)
        shadowOf(Looper.getMainLooper()).idle()
        // The latest dialog is the one state 4 opened; the same instance is checked after state 1
        // to show that state 1 dismisses it.
        val dialog = ShadowDialog.getLatestDialog()
        assertTrue(dialog.isShowing)
        stitcher.jniStateChange(1)
        shadowOf(Looper.getMainLooper()).idle()
        assertFalse(dialog.isShowing)
        // A stitch of only the frames received still ends with the success toast.
        assertEquals(fragment.getString(R.string.msg_stitching_pano_surrcess), ShadowToast.getTextOfLatestToast())
    }

    @Test
    fun switchingToTheFrontCameraLeavesPanorama() {
        val modeIcon = fragment.requireView().findViewById<ImageView>(R.id.ivCameraMode)
        // The camera is opened before the switch, with its preview surface set first, as in the
        // opening test.
        recorderView.cameraController!!.previewSurface = Surface(SurfaceTexture(1))
        recorderView.cameraController!!.openCamera()
        InternalCameraModule.instance.eventBus.post(EventData("com.feiyu.camera_mode_notify", 1))
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2))
        fragment.requireView().findViewById<ImageView>(R.id.ivSwitchCamera).performClick()
        // Leaving panorama for the front camera falls back to mode 5, with the normal photo icon.
        assertEquals(5, CameraFragment.currentCameraMode)
        assertEquals(R.drawable.fyon_normal_photo, shadowOf(modeIcon.background).createdFromResId)
        // panorama can't be chosen again while the front camera is on
        InternalCameraModule.instance.eventBus.post(EventData("com.feiyu.camera_mode_notify", 4))
        // The mode is checked both at once and after idling, so no posted work undoes the refusal.
        assertEquals(5, CameraFragment.currentCameraMode)
        shadowOf(Looper.getMainLooper()).idle()
        assertEquals(R.drawable.fyon_normal_photo, shadowOf(modeIcon.background).createdFromResId)
    }

    @Test
    fun beautyReplacesTheFilterList() {
        val filters = fragment.requireView().findViewById<androidx.recyclerview.widget.RecyclerView>(R.id.listFilters)
        // Turning beauty on makes the beauty key the current filter and hides the filter strip;
        // turning it off restores the default key.
        InternalCameraModule.instance.eventBus.post(EventData("com.feiyu.beauty", true))
        assertEquals(com.telnevia.android.camera.filter.FilterManager.FILTER_KEY_BEAUTY, com.telnevia.android.camera.filter.FilterManager.curFilterKey)
        assertEquals(android.view.View.GONE, filters.visibility)
        InternalCameraModule.instance.eventBus.post(EventData("com.feiyu.beauty", false))
        assertEquals(com.telnevia.android.camera.filter.FilterManager.DEFAULT_FILTER_KEY, com.telnevia.android.camera.filter.FilterManager.curFilterKey)
    }
}
