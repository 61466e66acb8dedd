/*
 * openEntry starts the test cloud server, connects a simulated gimbal and clicks the gimbal row of
 * the firmware entry list. Tests then poll for the intent that row starts and build the update
 * page from it. The BLE test skips the entry list and writes its own firmware file and intent. An
 * UpgradeFlows attached to a gimbal keeps each image that gimbal installs, which the tests compare
 * with what was sent or served. The Wi-Fi test also walks the camera network dialog, finding its
 * pages with page() and confirm buttons by text with textView().
 */
package com.telnevia.gimbal

import android.app.Dialog
import android.content.Intent
import android.view.View
import android.view.ViewGroup
import android.widget.CheckBox
import android.widget.EditText
import android.widget.ListView
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.snail.easyble.core.Ble
import com.telnevia.ble.BleManager
import com.telnevia.ble.GimbalHost
import com.telnevia.ble.entity.Firmware
import com.telnevia.gimbal.contract.FirmwareUpdateContract
import com.telnevia.gimbal.ui.activity.FirmwareUpdateActivity
import com.telnevia.gimbal.ui.activity.FirmwareUpdateEntranceActivity
import app.ble.request.RequestQueue
import host.gimbal.SimulatedGimbal
import host.gimbal.UpgradeFlows
import host.server.CloudServer
import org.junit.After
import org.junit.Assert.assertArrayEquals
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config
import org.robolectric.shadows.ShadowDialog
import java.io.File
import kotlin.random.Random

/** Firmware entry list and update page: the gimbal's version is read, the server asked, a newer file downloaded and checked, then the update page opened. */
@RunWith(RobolectricTestRunner::class)
@Config(application = MyApplication::class)
class FirmwareEntryTest {
    private val gimbal = SimulatedGimbal("FY_Stabilizer_0001")

    @After
    fun tearDown() {
        Ble.instance.stopScanQuietly()
        GimbalHost.release()
    }

    /**
     * Server first, then connection, then the entry screen, so both are ready when the screen
     * loads; the first row must be the gimbal type before it is clicked.
     */
    private fun openEntry(gimbal: SimulatedGimbal = this.gimbal): FirmwareUpdateEntranceActivity {
        CloudServer.start()
        GimbalHost.connect(gimbal)
        val activity = Robolectric.buildActivity(FirmwareUpdateEntranceActivity::class.java).setup().get()
        val list = activity.findViewById<ListView>(R.id.lv)
        assertEquals(Firmware.Type.GIMBAL, list.adapter.getItem(0))
        list.performItemClick(null, 0, 0)
        return activity
    }

    @Test
    fun aNewerFirmwareIsDownloadedAndTheUpdatePageOpened() {
        // The test expects this stored value to show as current version "1.20", below the server's
        // "1.24", so the row leads on to the update page.
        gimbal.put(2, 31, byteArrayOf(127), SimulatedGimbal.le(120))
        val activity = openEntry()
        var intent: Intent? = null
        // nextStartedActivity removes the intent it returns, so the poll keeps the first non-null
        // one in intent.
        GimbalHost.waitFor { shadowOf(activity).nextStartedActivity?.also { intent = it } != null }
        assertEquals(FirmwareUpdateActivity::class.java.name, intent!!.component!!.className)
        // The -1 default makes a missing mode extra fail the check.
        assertEquals(FirmwareUpdateContract.MODE_BLE, intent!!.getIntExtra(Constants.ExtraKeys.UPDATE_MODE, -1))
        // The downloaded file at PATH must exist and be non-empty.
        assertTrue(File(intent!!.getStringExtra(Constants.ExtraKeys.PATH)!!).length() > 0)

        val update = Robolectric.buildActivity(FirmwareUpdateActivity::class.java, intent).setup().get()
        assertEquals(update.getString(R.string.current_version, "1.20"), update.findViewById<TextView>(R.id.tvCurrent).text)
        assertEquals(update.getString(R.string.new_version, "1.24"), update.findViewById<TextView>(R.id.tvNew).text)
        assertEquals("Smoother follow mode", update.findViewById<TextView>(R.id.tvUpdateContent).text)
    }

    /** The update page sends a protocol-2 block file (CRC, type and page-count header) over BLE and shows the result. */
    @Test
    fun theUpdatePageUpgradesOverBleAndShowsTheResult() {
        val flows = UpgradeFlows(gimbal)
        GimbalHost.connect(gimbal)
        // Waits until the request queue has no current task, so the connection's own requests are
        // done before the upgrade starts.
        GimbalHost.waitFor(20000) { RequestQueue.instance.currentTask == null }
        val data = Random.nextBytes(2000)
        // Body header of 1, the page count, then 0; for 2000 data bytes the count is 2000 / 1024 +
        // 1 = 2.
        val body = byteArrayOf(1, (data.size / 1024 + 1).toByte(), 0) + data
        // The body's crc16 goes little-endian after the two leading bytes, ahead of the body
        // itself.
        val firmware = byteArrayOf(1, 0xF1.toByte()) + SimulatedGimbal.le(SimulatedGimbal.crc16(body, 0)) + body
        val file = File.createTempFile("firmware", ".bin").apply { writeBytes(firmware); deleteOnExit() }
        // Builds by hand the intent the entry list would start, with the release info as JSON and
        // the old version as a plain string.
        val intent = Intent(RuntimeEnvironment.getApplication(), FirmwareUpdateActivity::class.java)
            .putExtra(Constants.ExtraKeys.INFO, "{\"version\":\"1.24\",\"descEn\":\"Smoother follow mode\"}")
            .putExtra(Constants.ExtraKeys.VERSION_NAME, "1.20")
            .putExtra(Constants.ExtraKeys.TYPE, Firmware.Type.GIMBAL.value)
            .putExtra(Constants.ExtraKeys.UPDATE_MODE, FirmwareUpdateContract.MODE_BLE)
            .putExtra(Constants.ExtraKeys.PATH, file.path)
        val update = Robolectric.buildActivity(FirmwareUpdateActivity::class.java, intent).setup().get()
        // The acknowledgement box is ticked before the upgrade button is pressed, as a user would.
        update.findViewById<CheckBox>(R.id.chkGotIt).isChecked = true
        update.findViewById<View>(R.id.btnUpgrade).performClick()
        // The confirm dialog's OK is found by its text in the dialog's view tree.
        textView(ShadowDialog.getLatestDialog().window!!.decorView, update.getString(android.R.string.ok))!!.performClick()
        GimbalHost.waitFor(60000) { update.findViewById<View>(R.id.tvResult).visibility == View.VISIBLE }
        assertEquals(update.getString(R.string.upgrade_success), update.findViewById<TextView>(R.id.tvResult).text)
        // single() requires exactly one installed image, and it must equal the written file byte
        // for byte.
        assertArrayEquals(firmware, flows.installed.single())
    }

    /** A WG2X (gimbal upgrade mode Wi-Fi) is sent to the Wi-Fi update: its board fetches the server's file once a network is set, with progress and result. */
    @Test
    fun aWifiGimbalIsUpdatedOverWifiWithProgressAndResult() {
        // Same uuidType and protocol as the camera gimbal, but with one network, so the list below
        // has one row.
        val wg2x = SimulatedGimbal("FY_WG2X_0001", uuidType = "G6", protocolType = 1)
        wg2x.cameraNetworks["GP24500456"] = "hero7pass"
        val flows = UpgradeFlows(wg2x)
        // Widens the app's device search so the WG2X name is found.
        BleManager.instance.configuration.setAllSearchalbe()
        val activity = openEntry(wg2x)
        var intent: Intent? = null
        GimbalHost.waitFor { shadowOf(activity).nextStartedActivity?.also { intent = it } != null }
        assertEquals(FirmwareUpdateContract.MODE_WIFI, intent!!.getIntExtra(Constants.ExtraKeys.UPDATE_MODE, -1))

        val update = Robolectric.buildActivity(FirmwareUpdateActivity::class.java, intent).setup().get()
        update.findViewById<CheckBox>(R.id.chkGotIt).isChecked = true
        update.findViewById<View>(R.id.btnUpgrade).performClick()
        textView(ShadowDialog.getLatestDialog().window!!.decorView, update.getString(android.R.string.ok))!!.performClick()
        // the board took the link and needs a network: the setup dialog picks GoPro, GoPro7, the first network and its password
        var dialog: Dialog? = null
        // Polls the shown dialogs for the last showing one with a pager, which is the network
        // setup rather than the confirm dialog.
        GimbalHost.waitFor(20000) { ShadowDialog.getShownDialogs().lastOrNull { it.isShowing && it.findViewById<View>(R.id.viewPager) != null }?.also { dialog = it } != null }
        val brands = dialog!!.findViewById<RecyclerView>(R.id.recyclerView)
        GimbalHost.waitFor { brands.findViewHolderForAdapterPosition(0) != null }
        brands.findViewHolderForAdapterPosition(0)!!.itemView.performClick()
        // Row 1 of the model list, GoPro7.
        dialog!!.page(R.string.please_choose_your_camera_model).findViewById<ListView>(R.id.lv).performItemClick(null, 1, 0)
        val networks = dialog!!.page(R.string.please_select_the_wifi_to_connect).findViewById<ListView>(R.id.lv)
        GimbalHost.waitFor { networks.adapter.count == 1 }
        networks.performItemClick(null, 0, 0)
        val password = dialog!!.page(R.string.please_enter_the_password_for_wifi)
        password.findViewById<EditText>(R.id.etPassword).setText("hero7pass")
        password.findViewById<View>(R.id.btnOk).performClick()
        GimbalHost.waitFor(60000) { update.findViewById<View>(R.id.tvResult).visibility == View.VISIBLE }
        // The progress text must read 100 by the time the result appears.
        assertEquals(update.getString(R.string.upgrading, 100), update.findViewById<TextView>(R.id.tvProgress).text)
        assertEquals(update.getString(R.string.upgrade_success), update.findViewById<TextView>(R.id.tvResult).text)
        // The installed image is the server's file, compared as text.
        assertEquals("placeholder package WG2X_GIMBAL_1.10.bin\n", String(flows.installed.single()))
    }

    /**
     * Finds the pager page whose title is the given string; first() throws when no page matches.
     */
    private fun Dialog.page(title: Int): View {
        val pager = findViewById<ViewGroup>(R.id.viewPager)
        return (0 until pager.childCount).map { pager.getChildAt(it) }
            .first { it.findViewById<TextView>(R.id.tvTitle)?.text == context.getString(title) }
    }

    /**
     * Depth-first search for a TextView whose text equals the string, or null.
     */
    private fun textView(view: View, text: String): View? = when {
        view is TextView && view.text == text -> view
        view is ViewGroup -> (0 until view.childCount).firstNotNullOfOrNull { textView(view.getChildAt(it), text) }
        else -> null
    }
}
