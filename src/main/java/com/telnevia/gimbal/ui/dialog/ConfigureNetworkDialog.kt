/*
 * A multi-page dialog that leads the user through choosing a camera brand and a camera model, then
 * picking a Wi-Fi network and joining it. The four pagers share this dialog and its presenter. The
 * presenter advances the flow by calling back into showSupportCameraList, showWifiList and
 * showConnectWifi, and each of these switches the ViewPager page and refreshes the back button.
 * The back button goes one page back and is hidden on rootPage. Closing the dialog with the close
 * icon or cancelling it posts the same cancel event on the Gimbal event bus.
 */
package com.telnevia.gimbal.ui.dialog

import android.content.Intent
import android.content.res.Configuration
import android.graphics.Color
import android.view.Gravity
import android.view.View
import android.widget.TextView

import androidx.core.content.ContextCompat
import androidx.fragment.app.FragmentActivity

import com.telnevia.basic.model.AutoDismissController
import com.telnevia.basic.mvp.BaseMvpDialog
import com.telnevia.basic.ui.dialog.normal.LoadDialog
import com.telnevia.basic.util.Utils
import com.telnevia.ble.entity.CameraInfo
import com.telnevia.ble.entity.Firmware
import com.telnevia.gimbal.Gimbal
import com.telnevia.gimbal.R
import com.telnevia.gimbal.contract.ConfigureNetworkContract
import com.telnevia.gimbal.model.GimbalDisconnAutoDismissController
import com.telnevia.gimbal.presenter.ConfigureNetworkPresenter
import com.telnevia.gimbal.ui.activity.FirmwareUpdateEntranceActivity
import com.telnevia.gimbal.ui.pager.BaseConfigNetworkPager
import com.telnevia.gimbal.ui.pager.ConnectWifiPager
import com.telnevia.gimbal.ui.pager.SelectCameraBrandPager
import com.telnevia.gimbal.ui.pager.SelectCameraModelPager
import com.telnevia.gimbal.ui.pager.WifiListPager
import com.snail.commons.entity.SolidDrawableBuilder
import com.snail.commons.utils.ToastUtils
import com.snail.commons.utils.UiUtils
import com.snail.easyble.core.Device
import com.snail.widget.dialog.DefaultAlertDialog
import com.snail.widget.viewpager.BasePagerAdapter
import com.snail.widget.viewpager.TouchControlableViewPager

import kotlin.jvm.JvmOverloads

/**
 * rootPage is the page shown first, without animation, and the back button is hidden on it; the
 * layout's title is replaced only when the title argument is non-empty.
 */
class ConfigureNetworkDialog @JvmOverloads constructor(
        activity: FragmentActivity,
        title: String = "",
        private val rootPage: Int = PAGE_SELECT_BRAND
) : BaseMvpDialog<ConfigureNetworkContract.View, ConfigureNetworkContract.Presenter>(activity, R.layout.dialog_configure_network), ConfigureNetworkContract.View {

    private val viewPager: TouchControlableViewPager
    private val selectCameraBrandPager: SelectCameraBrandPager
    private val selectCameraModelPager: SelectCameraModelPager
    private val wifiListPager: WifiListPager
    private val connectWifiPager: ConnectWifiPager
    private val ivBack: View
    private val loadDialog: LoadDialog
    /**
     * The order of this list defines the page indices: 0 brand, 1 model, 2 Wi-Fi list, 3 connect
     * Wi-Fi. The companion constants and the literal indices 1 and 3 below depend on it.
     */
    private val pagers= arrayListOf<BaseConfigNetworkPager>()
    /**
     * Holds the camera id from the last showWifiList call; it stays 0 until then, so onShow with
     * rootPage PAGE_WIFI_LIST requests the list for id 0 unless showWifiList ran earlier.
     */
    private var selectCameraId: Int = 0

    init {
        viewPager = view.findViewById(R.id.viewPager)
        // Each pager gets this dialog and the presenter, so it can ask for data and call back the
        // navigation methods.
        this.selectCameraBrandPager = SelectCameraBrandPager(activity, this, presenter)
        this.selectCameraModelPager = SelectCameraModelPager(activity, this, presenter)
        this.wifiListPager = WifiListPager(activity, this, presenter)
        this.connectWifiPager = ConnectWifiPager(activity, this, presenter)
        ivBack = view.findViewById(R.id.ivBack)
        this.loadDialog = LoadDialog(activity)


        // The dialog is a square whose side is the shorter screen dimension; for example, a
        // 1080x2340 screen gives 1080x1080.
        val min = Math.min(UiUtils.getDisplayScreenHeight(), UiUtils.getDisplayScreenWidth())
        setSize(min, min)
        setAnimation(R.style.DialogAnimFromTop)
        setDimAmount(0.3f)
        setCanceledOnTouchOutside(false)

        updateViews()

        pagers.add(selectCameraBrandPager)
        pagers.add(selectCameraModelPager)
        pagers.add(wifiListPager)
        pagers.add(connectWifiPager)
        viewPager.adapter = BasePagerAdapter(pagers)

        // The close icon posts the same cancel event that onCancel posts, so both ways of leaving
        // the flow notify listeners.
        view.findViewById<View>(R.id.ivClose).setOnClickListener {
            dismiss()
            Gimbal.instance.eventBus.post("com.telnevia.gimbal.CANCEL_CONNECT_CAMERA_WIFI")
        }
        if (title.isNotEmpty()) {
            val tvTitle = view.findViewById<TextView>(R.id.tvTitle)
            tvTitle.text = title
        }
        ivBack.setOnClickListener { showPrevious() }
        //切换到根界面, 不要使用动画
        viewPager.setCurrentItem(rootPage, false)
    }

    /**
     * Rebuilds the background on every call. In portrait the dialog is pinned to the top and only
     * its two bottom corners are rounded by 18dp; in landscape it sits at the start edge with
     * square corners.
     */
    private fun updateViews() {
        val builder = SolidDrawableBuilder()
        builder.setNormalColor(Color.parseColor("#181818"))
        if (Utils.isOrientationPortrait()) {
            setGravity(Gravity.TOP)
            builder.round(
                    0f,
                    0f,
                    UiUtils.dp2pxF(18F),
                    UiUtils.dp2pxF(18F)
            )
        } else {
            setGravity(Gravity.START)
        }
        view.background = builder.build()
    }

    /**
     * A new controller is built on every read, tied to the presenter's current device; with no
     * device there is no auto-dismiss.
     */
    override val autoDismissController: AutoDismissController? get() {
        return if (presenter.device != null) GimbalDisconnAutoDismissController(presenter.device!! as Device, this) else null
    }

    /**
     * Reapplies the gravity and background for the new orientation, but only while the dialog is
     * visible.
     */
    override fun onConfigurationChanged(newConfig: Configuration?) {
        if (isShowing) {
            updateViews()
        }
    }

    /**
     * Every pager is told the dialog is showing. When the flow starts directly on the Wi-Fi list,
     * no showWifiList call has loaded it, so the list is requested here.
     */
    override fun onShow() {
        super.onShow()
        for (pager in pagers) {
            pager.onShow()
        }
        if (rootPage == PAGE_WIFI_LIST) {
            wifiListPager.getList(selectCameraId)
        }
    }

    override fun onDismiss() {
        super.onDismiss()
        for (pager in pagers) {
            pager.onDismiss()
        }
    }

    override fun onCancel() {
        super.onCancel()
        Gimbal.instance.eventBus.post("com.telnevia.gimbal.CANCEL_CONNECT_CAMERA_WIFI")
    }

    /**
     * The message joins two strings around the brand name, with spaces between them. OK opens the
     * firmware update screen with the firmware type's value as the "type" extra and closes this
     * dialog; Cancel closes only the alert.
     */
    override fun showNeedDownloadFirmwareDialog(firmwareType: Firmware.Type, cameraBrand: String) {
        val msg = activity.getString(R.string.does_not_support_the_camera) + " " + cameraBrand + " " + activity.getString(R.string.does_not_support_the_camera1)
        DefaultAlertDialog(activity)
                .setMessage(msg)
                .setPositiveButtonTextColor(ContextCompat.getColor(activity, R.color.text_color_blue))
                .setNegativeButtonTextColor(ContextCompat.getColor(activity, R.color.text_color_blue))
                .setNegativeButton(android.R.string.cancel, null)
                .setPositiveButton(android.R.string.ok) {
                    val intent = Intent(activity, FirmwareUpdateEntranceActivity::class.java)
                    intent.putExtra("type", firmwareType.value)
                    activity.startActivity(intent)
                    dismiss()
                }
                .show()
    }

    override fun showSupportCameraList(list: List<CameraInfo>) {
        selectCameraModelPager.setData(list.toMutableList())
        // Index 1 is the camera model pager.
        viewPager.currentItem = 1
        updateBackVisibility()
    }

    override fun createPresenter(): ConfigureNetworkContract.Presenter {
        return ConfigureNetworkPresenter(this)
    }

    private fun updateBackVisibility() {
        // The back button is visible on every page except rootPage, so a flow started on the Wi-Fi
        // list shows no back button there.
        ivBack.visibility = if (viewPager.currentItem == rootPage) View.INVISIBLE else View.VISIBLE
    }

    override fun showPrevious() {
        // Moves one page back and then re-evaluates whether the back button should show.
        viewPager.currentItem = viewPager.currentItem - 1
        updateBackVisibility()
    }

    /**
     * The pager receives the SSID as raw bytes together with the camera id before switching to
     * index 3, the connect Wi-Fi pager.
     */
    override fun showConnectWifi(ssid: ByteArray, cameraId: Int) {
        connectWifiPager.ssidBytes = ssid
        connectWifiPager.cameraId = cameraId
        viewPager.currentItem = 3
        updateBackVisibility()
    }

    /**
     * The id is stored so that onShow can request the list again later.
     */
    override fun showWifiList(cameraId: Int) {
        selectCameraId = cameraId
        viewPager.currentItem = PAGE_WIFI_LIST
        wifiListPager.getList(selectCameraId)
        updateBackVisibility()
    }

    override fun showLoading() {
        loadDialog.show()
    }

    override fun hideLoading() {
        loadDialog.dismiss()
    }

    /**
     * On timeout the dialog stays open, so the user can try again; on success it closes after the
     * toast.
     */
    override fun onConnectTimeout() {
        ToastUtils.showShort(R.string.wifi_cnt_timeout)
    }

    override fun onConnected() {
        ToastUtils.showShort(R.string.wifi_cnt_success)
        dismiss()
    }

    /**
     * These values match the positions of the brand and Wi-Fi list pagers in the pagers list.
     */
    companion object {
        const val PAGE_SELECT_BRAND = 0
        const val PAGE_WIFI_LIST = 2
    }
}
