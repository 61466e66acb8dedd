package com.telnevia.gimbal

import android.content.Intent
import android.widget.ListView
import android.widget.TextView
import com.snail.easyble.core.Ble
import com.telnevia.ble.GimbalHost
import com.telnevia.ble.entity.Firmware
import com.telnevia.gimbal.contract.FirmwareUpdateContract
import com.telnevia.gimbal.ui.activity.FirmwareUpdateActivity
import com.telnevia.gimbal.ui.activity.FirmwareUpdateEntranceActivity
import host.gimbal.SimulatedGimbal
import host.server.CloudServer
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config
import java.io.File

/** Firmware entry list: the gimbal's version is read, the server asked, a newer file downloaded and checked, then the update page opened. */
@RunWith(RobolectricTestRunner::class)
@Config(application = MyApplication::class)
class FirmwareEntryTest {
    private val gimbal = SimulatedGimbal("FY_Stabilizer_0001")

    @After
    fun tearDown() {
        Ble.instance.stopScanQuietly()
        GimbalHost.release()
    }

    private fun openEntry(): FirmwareUpdateEntranceActivity {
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
        gimbal.put(2, 31, byteArrayOf(127), SimulatedGimbal.le(120))
        val activity = openEntry()
        var intent: Intent? = null
        GimbalHost.waitFor { shadowOf(activity).nextStartedActivity?.also { intent = it } != null }
        assertEquals(FirmwareUpdateActivity::class.java.name, intent!!.component!!.className)
        assertEquals(FirmwareUpdateContract.MODE_BLE, intent!!.getIntExtra(Constants.ExtraKeys.UPDATE_MODE, -1))
        assertTrue(File(intent!!.getStringExtra(Constants.ExtraKeys.PATH)!!).length() > 0)

        val update = Robolectric.buildActivity(FirmwareUpdateActivity::class.java, intent).setup().get()
        assertEquals(update.getString(R.string.current_version, "1.20"), update.findViewById<TextView>(R.id.tvCurrent).text)
        assertEquals(update.getString(R.string.new_version, "1.24"), update.findViewById<TextView>(R.id.tvNew).text)
        assertEquals("Smoother follow mode", update.findViewById<TextView>(R.id.tvUpdateContent).text)
    }
}
