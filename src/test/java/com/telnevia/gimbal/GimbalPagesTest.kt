/*
 * Runs gimbal setting pages under Robolectric against a simulated gimbal that the host connects
 * before each test and releases after it. Each test builds one page and drives it by clicks or by
 * calling the joystick's callback directly. It then polls with the host's wait until one of two
 * things happens: the page shows state that the gimbal pushed, or the simulated gimbal records
 * what the page sent. Toast text, radio buttons found by their mode tag, and the gimbal's written
 * log are what the checks observe. So most checks wait on one of them instead of relying on
 * timing.
 */
package com.telnevia.gimbal

import android.app.Activity
import android.content.Intent
import android.view.View
import android.widget.RadioButton
import android.widget.RadioGroup
import androidx.appcompat.app.AppCompatActivity
import com.snail.easyble.core.Ble
import com.telnevia.ble.BleManager
import com.telnevia.ble.GimbalHost
import com.telnevia.ble.entity.Firmware
import com.telnevia.gimbal.ui.activity.FirmwareUpdateEntranceActivity
import com.telnevia.gimbal.ui.dialog.GimbaSettingsDialog
import com.telnevia.gimbal.ui.activity.GimbalAdvanceSettingsActivity
import com.telnevia.gimbal.ui.activity.RemoteControlActivity
import com.telnevia.gimbal.ui.activity.RemoteJoystickActivity
import com.telnevia.gimbal.ui.activity.advancesettings.FollowModeActivity
import com.telnevia.gimbal.widget.JoystickSurfaceView
import host.gimbal.SimulatedGimbal
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config
import org.robolectric.shadows.ShadowDialog
import org.robolectric.shadows.ShadowToast

/** Follow mode, joystick, restore-defaults and remote control pages against a connected simulated gimbal. */
@RunWith(RobolectricTestRunner::class)
@Config(application = MyApplication::class)
class GimbalPagesTest {
    /**
     * JUnit makes a new instance for each test, so each test gets a fresh simulated gimbal with
     * its own follow mode, joystick values and written log.
     */
    private val gimbal = SimulatedGimbal("FY_Stabilizer_0001")

    @Before
    fun setUp() {
        // Connecting comes before the state push so that the push has an active device to reach.
        // The wait holds setup until that device's cache holds a gimbal state, which the pages
        // need because their mode-1 checks run right after setup. The `!!` throws if connecting
        // left no active device.
        GimbalHost.connect(gimbal)
        gimbal.pushState()
        GimbalHost.waitFor { BleManager.instance.getCache(BleManager.instance.activeDevice!!).gimbalState != null }
    }

    @After
    fun tearDown() {
        Ble.instance.stopScanQuietly()
        GimbalHost.release()
    }

    /**
     * Finds a mode's radio button by its tag, which is the mode number as a string: mode 2 matches
     * the button tagged "2". If no button has the tag, the result is null and the caller's
     * isChecked throws.
     */
    private fun Activity.modeButton(group: Int, mode: Int) = findViewById<RadioGroup>(group).findViewWithTag<RadioButton>("$mode")

    @Test
    fun followModeIsShownAndSet() {
        val activity = Robolectric.buildActivity(FollowModeActivity::class.java).setup().get()
        // Mode 1 is checked without any wait, so the page shows it from the state pushed in setUp.
        assertTrue(activity.modeButton(R.id.rgFollowMode, 1).isChecked)
        // Clearing toasts first means the wait below ends only on a toast raised by this click.
        ShadowToast.reset()
        activity.modeButton(R.id.rgFollowMode, 2).performClick()
        GimbalHost.waitFor { ShadowToast.getTextOfLatestToast() != null }
        assertEquals(activity.getString(R.string.save_success), ShadowToast.getTextOfLatestToast())
        // The gimbal's own follow mode is 2 too, so the success toast stands for a write the
        // gimbal received, not just a page change.
        assertEquals(2, gimbal.followMode)
    }

    @Test
    fun joystickMovesTheGimbalAndThePageFollowsItsMode() {
        val activity = Robolectric.buildActivity(RemoteJoystickActivity::class.java).setup().get()
        assertTrue(activity.modeButton(R.id.rgFollowMode, 1).isChecked)
        val joystick = activity.findViewById<JoystickSurfaceView>(R.id.joystickView)
        // Direction 90 with strength 100 goes straight to the page's callback, bypassing touch
        // handling. The wait accepts movement on either axis, so it does not depend on which axis
        // 90 maps to.
        joystick.callback.onJoystickDirectionChange(90, 100)
        GimbalHost.waitFor { gimbal.joystickY != 0 || gimbal.joystickX != 0 }
        joystick.callback.onJoystickBackToCenter()
        // After the stick is released, the gimbal changes to mode 3 and pushes it. This checks the
        // other direction: the open page updates its radio group from incoming state reports.
        gimbal.followMode = 3
        gimbal.pushState()
        GimbalHost.waitFor { activity.modeButton(R.id.rgFollowMode, 3).isChecked }
    }

    @Test
    fun quickSettingsReadTheSceneAndSaveTheChosenOne() {
        // A bare AppCompatActivity is enough to host the dialog.
        val activity = Robolectric.buildActivity(AppCompatActivity::class.java).setup().get()
        var dialog = GimbaSettingsDialog(activity).apply { show() }
        // The dialog's normal scene is checked only after a wait, so it is filled in after show
        // returns.
        GimbalHost.waitFor { dialog.view.findViewById<RadioButton>(R.id.rb_settings_normal).isChecked }
        dialog.view.findViewById<RadioButton>(R.id.rb_settings_sport).performClick()
        ShadowToast.reset()
        dialog.view.findViewById<View>(R.id.tvSave).performClick()
        GimbalHost.waitFor { ShadowToast.getTextOfLatestToast() != null }
        assertEquals(activity.getString(R.string.save_success), ShadowToast.getTextOfLatestToast())
        // A second dialog that shows sport confirms the chosen scene was saved, not merely left
        // selected in the first dialog.
        dialog = GimbaSettingsDialog(activity).apply { show() }
        GimbalHost.waitFor { dialog.view.findViewById<RadioButton>(R.id.rb_settings_sport).isChecked }
    }

    @Test
    fun restoreDefaultSettingsSendsTheResetAndConfirms() {
        val activity = Robolectric.buildActivity(GimbalAdvanceSettingsActivity::class.java).setup().get()
        activity.findViewById<View>(R.id.tvRestoreDefault).performClick()
        // The restore click opens a confirm dialog, and it is the latest dialog shown.
        val dialog = ShadowDialog.getLatestDialog()
        // The count is taken before OK so the later check sees only what the reset wrote.
        val written = gimbal.written.size
        dialog.findViewById<View>(R.id.tvOk).performClick()
        // tvResetOk becoming visible marks the confirmation after the reset has been sent.
        GimbalHost.waitFor { dialog.findViewById<View>(R.id.tvResetOk).visibility == View.VISIBLE }
        assertTrue(gimbal.written.size > written)
    }

    @Test
    fun remoteControlOpensTheFirmwareEntryAndExitsWhenDisconnected() {
        // The test keeps the controller, not just the activity, so it can drive the page's
        // lifecycle after the disconnect.
        val controller = Robolectric.buildActivity(RemoteControlActivity::class.java).setup()
        controller.get().findViewById<View>(R.id.tvRemoteUpgrade).performClick()
        val intent: Intent = shadowOf(controller.get()).nextStartedActivity
        assertEquals(FirmwareUpdateEntranceActivity::class.java.name, intent.component!!.className)
        // The "type" extra tells the entry page which firmware to update; here it must be the
        // remote's value.
        assertEquals(Firmware.Type.REMOTE.value, intent.getIntExtra("type", 0))
        gimbal.disconnect()
        GimbalHost.waitFor { !BleManager.instance.isActiveDeviceConnected }
        // Sends the page to the background and back after the link drops; the check shows it
        // finishes itself when it returns with no connected device.
        controller.pause().stop().restart().start()
        assertTrue(controller.get().isFinishing)
    }
}
