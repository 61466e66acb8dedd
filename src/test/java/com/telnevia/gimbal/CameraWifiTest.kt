package com.telnevia.gimbal

import android.app.Dialog
import android.view.View
import android.view.ViewGroup
import android.widget.EditText
import android.widget.ListView
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.snail.easyble.core.Ble
import com.telnevia.ble.BleManager
import com.telnevia.ble.GimbalHost
import com.telnevia.ble.entity.CameraInfo
import com.telnevia.gimbal.ui.activity.RemoteJoystickActivity
import host.gimbal.SimulatedGimbal
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.annotation.Config
import org.robolectric.shadows.ShadowDialog
import org.robolectric.shadows.ShadowToast

/** Camera Wi-Fi setup from the joystick page of a gimbal that connects cameras (a G6, simulated). */
@RunWith(RobolectricTestRunner::class)
@Config(application = MyApplication::class)
class CameraWifiTest {
    private val gimbal = SimulatedGimbal("G6_0001", uuidType = "G6", protocolType = 1)

    @After
    fun tearDown() {
        Ble.instance.stopScanQuietly()
        GimbalHost.release()
    }

    /**
     * Finds the pager page whose title is the given string; first throws if no page has been added
     * with that title.
     */
    private fun Dialog.page(title: Int): View {
        val pager = findViewById<ViewGroup>(R.id.viewPager)
        return (0 until pager.childCount).map { pager.getChildAt(it) }
            .first { it.findViewById<TextView>(R.id.tvTitle)?.text == context.getString(title) }
    }

    /** Opens the setup and picks GoPro, then GoPro7, then the first network the gimbal lists; the password page. */
    private fun chooseNetwork(activity: RemoteJoystickActivity): Pair<Dialog, View> {
        activity.findViewById<View>(R.id.btnCameraWifi).performClick()
        // Other dialogs can be open, so the last showing one that has a pager is the setup dialog.
        val dialog = ShadowDialog.getShownDialogs().last { it.isShowing && it.findViewById<View>(R.id.viewPager) != null }
        // The brand list binds after the dialog opens; its first row must exist before it can be
        // clicked.
        GimbalHost.waitFor { dialog.findViewById<RecyclerView>(R.id.recyclerView)?.findViewHolderForAdapterPosition(0) != null }
        val brands = dialog.findViewById<RecyclerView>(R.id.recyclerView)
        assertEquals(2, brands.adapter!!.itemCount)
        brands.findViewHolderForAdapterPosition(0)!!.itemView.performClick()
        val models = dialog.page(R.string.please_choose_your_camera_model).findViewById<ListView>(R.id.lv)
        assertEquals(listOf("GoPro", "GoPro7"), (0 until models.adapter.count).map { (models.adapter.getItem(it) as CameraInfo).name })
        // Position 1 is GoPro7.
        models.performItemClick(null, 1, 0)
        val networks = dialog.page(R.string.please_select_the_wifi_to_connect).findViewById<ListView>(R.id.lv)
        // The list fills from the gimbal, so the wait is for both seeded networks.
        GimbalHost.waitFor { networks.adapter.count == 2 }
        networks.performItemClick(null, 0, 0)
        return dialog to dialog.page(R.string.please_enter_the_password_for_wifi)
    }

    @Test
    fun brandModelNetworkAndPasswordJoinTheCameraAndThePasswordIsKept() {
        // GP24500456 is expected to come first, so it is the network that position 0 picks.
        gimbal.cameraNetworks["GP24500456"] = "hero7pass"
        gimbal.cameraNetworks["Office"] = "secret"
        // the app itself searches the Smart Stabilizer only (Gimbal.init)
        BleManager.instance.configuration.setAllSearchalbe()
        GimbalHost.connect(gimbal)
        val activity = Robolectric.buildActivity(RemoteJoystickActivity::class.java).setup().get()
        val (dialog, page) = chooseNetwork(activity)
        assertEquals("GP24500456", page.findViewById<TextView>(R.id.tvWifiName).text.toString())
        page.findViewById<EditText>(R.id.etPassword).setText("hero7pass")
        page.findViewById<View>(R.id.btnOk).performClick()
        // the gimbal gets the camera id with the SSID, then the password; its state poll tells the camera joined
        GimbalHost.waitFor(30000) { !dialog.isShowing }
        // Choosing GoPro7 sends camera id 5.
        assertEquals(listOf(5, "GP24500456", "hero7pass"), listOf(gimbal.cameraId, gimbal.cameraSsid, gimbal.cameraPassword))
        assertEquals(activity.getString(R.string.wifi_cnt_success), ShadowToast.getTextOfLatestToast())
        // the password was saved: the next time the network is chosen it is filled in
        val again = chooseNetwork(activity).second.findViewById<EditText>(R.id.etPassword)
        // The saved password is filled in after the page opens, so the test waits for it.
        GimbalHost.waitFor { again.text.toString() == "hero7pass" }
    }
}
