package com.telnevia.android.camera

import android.Manifest
import android.graphics.SurfaceTexture
import android.os.Looper
import com.telnevia.android.camera.gl.MyTextureView
import com.telnevia.android.camera.util.ViewUtils
import com.telnevia.ble.GimbalHost
import host.camera.SimulatedCamera
import host.gimbal.SimulatedGimbal
import org.robolectric.Robolectric
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.android.controller.ActivityController
import org.robolectric.util.ReflectionHelpers
import java.time.Duration
import java.util.concurrent.atomic.AtomicInteger

/**
 * The camera screen the camera tests share: the simulated camera, CameraActivity opened with its
 * permissions granted, its preview, a simulated gimbal joined to it, and the screen's close.
 */
class CameraHost(slowMotion: Boolean = false) {
    val screen: ActivityController<CameraActivity>
    val fragment: CameraFragment
    /** The frames drawn into the view's texture once the preview runs. */
    val previewFrames = AtomicInteger()
    lateinit var texture: SurfaceTexture
    private var gimbal: SimulatedGimbal? = null

    init {
        val app = RuntimeEnvironment.getApplication()
        shadowOf(app).grantPermissions(Manifest.permission.CAMERA, Manifest.permission.RECORD_AUDIO)
        SimulatedCamera.install(app, slowMotion)
        screen = Robolectric.buildActivity(CameraActivity::class.java).setup()
        shadowOf(Looper.getMainLooper()).idle()
        fragment = screen.get().supportFragmentManager.fragments.single() as CameraFragment
    }

    val recorderView: MyTextureView get() = fragment.requireView().findViewById(R.id.recorderView)

    /**
     * The window hands the view its texture, as a hardware-drawn TextureView gets one; the GL
     * thread then opens the camera, and its preview frames are drawn into the texture.
     */
    fun startPreview(): CameraHost {
        texture = SurfaceTexture(0)
        texture.setOnFrameAvailableListener { previewFrames.incrementAndGet() }
        recorderView.surfaceTextureListener!!.onSurfaceTextureAvailable(texture, 1080, 1920)
        waitFor { previewFrames.get() > 2 }
        // taps are taken a second after the last one (the first after the host's clock start); the
        // last tap's time is the process's, and each test is a fresh start of the app
        ReflectionHelpers.setStaticField(ViewUtils::class.java, "lastClickedTime", 0L)
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1))
        return this
    }

    /** Joins [gimbal] to the app; the camera screen hears of it. */
    fun connect(gimbal: SimulatedGimbal): SimulatedGimbal {
        this.gimbal = gimbal
        GimbalHost.connect(gimbal)
        GimbalHost.waitFor { CameraFragment.BLUTOOTH_OK }
        return gimbal
    }

    /** Lets the gimbal go, then closes the screen (the fragment leaves the camera's event bus). */
    fun close() {
        gimbal?.let {
            it.disconnect()
            GimbalHost.waitFor { !CameraFragment.BLUTOOTH_OK }
            GimbalHost.release()
        }
        screen.pause().stop().destroy()
    }

    /** Waits while the simulated camera's frames, which follow the host's clock, come. */
    fun waitFor(what: () -> Boolean) {
        val end = System.currentTimeMillis() + 10_000
        while (!what()) {
            check(System.currentTimeMillis() < end) { "timed out" }
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(10))
            Thread.sleep(10)
        }
    }
}
