/*
 * openGimbalTab hosts the fragment that the gimbal module returns through ARouter in a bare
 * AppCompatActivity. It keeps that activity in a field so tests can read the intents it starts.
 * Tests set the scene through the simulated gimbal's advertising and Robolectric shadows for
 * Bluetooth, permissions and location. They then either poll with GimbalHost.waitFor or run the
 * main looper. setUp allows scanning before each test, and tearDown stops any scan and releases
 * the host.
 */
package com.telnevia.gimbal

import android.Manifest
import android.bluetooth.BluetoothAdapter
import android.location.LocationManager
import android.os.Looper
import android.provider.Settings
import android.view.View
import android.widget.ListView
import android.widget.TextView
import androidx.appcompat.app.AppCompatActivity
import com.alibaba.android.arouter.launcher.ARouter
import com.snail.easyble.core.Ble
import com.snail.widget.textview.SwitchButton
import com.telnevia.ble.BleManager
import com.telnevia.ble.GimbalHost
import com.telnevia.gimbal.ui.dialog.ScanConnectDialog
import com.telnevia.gimbal.ui.fragment.GimbalMainFragment
import com.telnevia.gimbalCamera.AppHost
import com.telnevia.gimbalCamera.ui.activity.TutorialActivity
import com.telnevia.router.gimbal.IGimbalModule
import host.gimbal.SimulatedGimbal
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config
import java.time.Duration

/** The gimbal tab as Home shows it: scan page, device list, connect, and the switch to the connected page. */
@RunWith(RobolectricTestRunner::class)
@Config(application = MyApplication::class)
class GimbalMainPageTest {
    private val gimbal = SimulatedGimbal("FY_Stabilizer_0001")
    /**
     * Set by openGimbalTab or by the dialog test, before any started intent is read from it.
     */
    private lateinit var activity: AppCompatActivity

    /**
     * Runs before each test; the permission test denies afterwards and calls it again to lift the
     * denial before checking the location service.
     */
    @Before
    fun setUp() = GimbalHost.allowScan()

    @After
    fun tearDown() {
        Ble.instance.stopScanQuietly()
        GimbalHost.release()
    }

    private fun openGimbalTab(): GimbalMainFragment {
        activity = Robolectric.buildActivity(AppCompatActivity::class.java).setup().get()
        // The module hands back a fragment cast to GimbalMainFragment; commitNow adds it at once
        // so its view exists when it is returned.
        val fragment = ARouter.getInstance().navigation(IGimbalModule::class.java).getGimbalFragment() as GimbalMainFragment
        activity.supportFragmentManager.beginTransaction().add(android.R.id.content, fragment).commitNow()
        return fragment
    }

    /** The gimbal tab with auto-connect off, once its list shows the advertising gimbal. */
    private fun openDeviceList(): GimbalMainFragment {
        // Advertising starts before the tab opens so its first scan can see the gimbal.
        gimbal.advertise()
        val fragment = openGimbalTab()
        // Auto-connect is switched off before the list appears; the tap test checks that nothing
        // connected by itself.
        fragment.requireView().findViewById<SwitchButton>(R.id.sbAutoConnect).isChecked = false
        GimbalHost.waitFor { visible(fragment, R.id.layoutDeviceList) }
        return fragment
    }

    /**
     * True only for VISIBLE; INVISIBLE and GONE both count as hidden.
     */
    private fun visible(fragment: GimbalMainFragment, id: Int) = fragment.requireView().findViewById<View>(id).visibility == View.VISIBLE

    @Test
    fun autoConnectsToTheFoundGimbalAndShowsTheConnectedPage() {
        gimbal.advertise()
        val fragment = openGimbalTab()
        // Checked at once after opening, before the scan has had time to connect.
        assertTrue(fragment.isScanPageVisible())
        GimbalHost.waitFor { BleManager.instance.isActiveDeviceConnected && !fragment.isScanPageVisible() }
        assertEquals("Smart Stabilizer", fragment.requireView().findViewById<TextView>(R.id.tvState).text)
        // its enter button opens the camera screen, which the camera module names
        fragment.requireView().findViewById<View>(R.id.btnEnter).performClick()
        // Compared by class name string, since the camera module's class is not referenced here.
        assertEquals("com.telnevia.android.camera.CameraActivity", shadowOf(activity).nextStartedActivity.component!!.className)
    }

    /** A link dropped out of range brings the scan page back while the app tries to reconnect. */
    @Test
    fun aDisconnectShowsTheScanPageAgain() {
        gimbal.advertise()
        val fragment = openGimbalTab()
        GimbalHost.waitFor { BleManager.instance.isActiveDeviceConnected && !fragment.isScanPageVisible() }
        // The simulated link drops while the app keeps running.
        gimbal.disconnect()
        GimbalHost.waitFor { fragment.isScanPageVisible() }
    }

    @Test
    fun withoutAutoConnectTheListIsShownAndATapConnects() {
        val fragment = openDeviceList()
        assertFalse(BleManager.instance.isActiveDeviceConnected)
        val list = fragment.requireView().findViewById<ListView>(R.id.lvDevices)
        // The single advertising gimbal gives exactly one row.
        assertEquals(1, list.adapter.count)
        list.performItemClick(null, 0, 0)
        GimbalHost.waitFor { BleManager.instance.isActiveDeviceConnected && !fragment.isScanPageVisible() }
    }

    /** A found device's tutorial link opens the tutorials of its model. */
    @Test
    fun aFoundDevicesTutorialLinkOpensItsTutorials() {
        val fragment = openDeviceList()
        val list = fragment.requireView().findViewById<ListView>(R.id.lvDevices)
        // ARouter keeps the application of its first init (this JVM's first test), so this test's takes its place
        Class.forName("com.alibaba.android.arouter.launcher._ARouter").getDeclaredField("mContext")
            .apply { isAccessible = true }.set(null, RuntimeEnvironment.getApplication())
        // getView builds a fresh row for position 0, and the tutorial link on that row is clicked.
        list.adapter.getView(0, null, list).findViewById<View>(R.id.tvTutorial).performClick()
        val intent = AppHost.waitForStarted(activity)!!
        assertEquals(TutorialActivity::class.java.name, intent.component!!.className)
        // The model extra expected for this simulated name is "Vimble2".
        assertEquals("Vimble2", intent.getStringExtra("model"))
    }

    /** The searching page's stop button ends the running scan at once, with nothing found. */
    @Test
    fun theStopButtonEndsARunningScan() {
        // Bluetooth is on but nothing advertises, so the scan runs with no result.
        shadowOf(BluetoothAdapter.getDefaultAdapter()).setEnabled(true)
        val fragment = openGimbalTab()
        assertTrue(visible(fragment, R.id.layoutScan))
        fragment.requireView().findViewById<View>(R.id.btnStopScan).performClick()
        // Checked right after the click, with no wait, so the switch must be immediate.
        assertTrue(visible(fragment, R.id.layoutNoDeviceFound))
    }

    @Test
    fun bluetoothOffAsksToEnableItAndShowsNothingFound() {
        shadowOf(BluetoothAdapter.getDefaultAdapter()).setEnabled(false)
        val fragment = openGimbalTab()
        // Runs posted main-thread work so the enable request and the page change have happened.
        shadowOf(Looper.getMainLooper()).idle()
        assertEquals(BluetoothAdapter.ACTION_REQUEST_ENABLE, shadowOf(activity).nextStartedActivity.action)
        assertTrue(visible(fragment, R.id.layoutNoDeviceFound))
        assertEquals(activity.getString(R.string.no_device_found), fragment.requireView().findViewById<TextView>(R.id.tvState).text)
    }

    @Test
    fun aScanThatFindsNothingShowsNothingFound() {
        shadowOf(BluetoothAdapter.getDefaultAdapter()).setEnabled(true)
        val fragment = openGimbalTab()
        assertTrue(visible(fragment, R.id.layoutScan))
        // Advances the main looper by 21 s with no gimbal advertising, after which the page must
        // show nothing found.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(21))
        assertTrue(visible(fragment, R.id.layoutNoDeviceFound))
        assertEquals(activity.getString(R.string.no_device_found), fragment.requireView().findViewById<TextView>(R.id.tvState).text)
    }

    /** A scan needs the location permission and the location service: without either the page asks for it and finds nothing. */
    @Test
    fun noLocationPermissionOrServiceRefusesTheScan() {
        val app = RuntimeEnvironment.getApplication()
        // Both location permissions are denied, yet only the coarse one is expected to be
        // requested.
        shadowOf(app).denyPermissions(Manifest.permission.ACCESS_COARSE_LOCATION, Manifest.permission.ACCESS_FINE_LOCATION)
        shadowOf(BluetoothAdapter.getDefaultAdapter()).setEnabled(true)
        val fragment = openGimbalTab()
        shadowOf(Looper.getMainLooper()).idle()
        assertEquals(listOf(Manifest.permission.ACCESS_COARSE_LOCATION), shadowOf(activity).lastRequestedPermission.requestedPermissions.toList())
        assertTrue(visible(fragment, R.id.layoutNoDeviceFound))

        GimbalHost.allowScan()
        // Permissions are allowed again, now with the location service off, so the refusal here
        // comes from the service check.
        shadowOf(app.getSystemService(LocationManager::class.java)).setLocationEnabled(false)
        fragment.requireView().findViewById<View>(R.id.tvRescan).performClick()
        shadowOf(Looper.getMainLooper()).idle()
        // The assertion requires a dialog button with the go-open text to be found and clicked.
        assertTrue(AppHost.clickDialogButton(activity.getString(R.string.go_open)))
        // That button must open the system location settings.
        assertEquals(Settings.ACTION_LOCATION_SOURCE_SETTINGS, AppHost.nextStarted(activity)!!.action)
        assertTrue(visible(fragment, R.id.layoutNoDeviceFound))
    }

    /** The scan dialog that the camera page opens finds the gimbal, connects to it and closes. */
    @Test
    fun theScanDialogConnectsAndCloses() {
        gimbal.advertise()
        activity = Robolectric.buildActivity(AppCompatActivity::class.java).setup().get()
        // The dialog is shown directly on a bare activity, without the gimbal tab.
        val dialog = ScanConnectDialog(activity).apply { show() }
        // The wait ends only when the link is up and the dialog has dismissed itself.
        GimbalHost.waitFor { BleManager.instance.isActiveDeviceConnected && !dialog.isShowing }
    }
}
