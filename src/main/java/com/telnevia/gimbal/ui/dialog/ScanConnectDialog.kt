/*
 * Presents a square dialog that guides the user through finding and connecting to a Bluetooth
 * gimbal. The presenter from createPresenter drives the dialog by calling its view methods, which
 * switch among five exclusive layouts through show: scanning, device list, no device found,
 * connecting and connected. User actions go back to the presenter, mostly as a fresh startScan:
 * picking a row, pulling to refresh, tapping rescan or OK, or toggling auto-connect. While the
 * dialog is shown, an orientation listener rotates the whole view, and updateViews derives the
 * background corners and the top or bottom gravity from currentRotation, the state these parts
 * share.
 */
package com.telnevia.gimbal.ui.dialog

import android.Manifest
import android.app.Activity
import android.bluetooth.BluetoothAdapter
import android.content.Context
import android.content.Intent
import android.graphics.Color
import android.graphics.drawable.AnimationDrawable
import android.provider.Settings
import android.view.Gravity
import android.view.View
import android.widget.AdapterView
import android.widget.AdapterView.OnItemClickListener
import android.widget.CompoundButton
import android.widget.ImageView
import android.widget.ListView
import android.widget.TextView

import androidx.core.content.ContextCompat

import com.telnevia.basic.model.OrientationListener
import com.telnevia.basic.mvp.BaseMvpDialog
import com.telnevia.ble.entity.BleDevice
import com.telnevia.ble.entity.FYProduct
import com.telnevia.gimbal.R
import com.telnevia.gimbal.contract.ScanConnectContract
import com.telnevia.gimbal.presenter.ScanConnectPresenter
import com.telnevia.gimbal.ui.activity.FirmwareUpdateEntranceActivity
import com.telnevia.gimbal.util.GimbalUtils
import com.snail.commons.entity.PermissionsRequester
import com.snail.commons.entity.SolidDrawableBuilder
import com.snail.commons.utils.ToastUtils
import com.snail.commons.utils.UiUtils
import com.snail.easyble.core.Ble
import com.snail.widget.dialog.DefaultAlertDialog
import com.snail.widget.listview.BaseListAdapter
import com.snail.widget.listview.BaseViewHolder
import com.snail.widget.listview.InflatedViewHolder
import com.snail.widget.listview.PullRefreshLayout
import com.snail.widget.textview.SwitchButton

/**
 * 扫描蓝牙和连接蓝牙
 */
class ScanConnectDialog(activity: Activity) : BaseMvpDialog<ScanConnectContract.View, ScanConnectContract.Presenter>(activity, R.layout.dialog_scan_connect), ScanConnectContract.View {
    /**
     * These five containers are toggled only through show, so exactly one of them is visible after
     * each call to it.
     */
    private val layoutScanning: View = view.findViewById(R.id.layoutScan)
    private val layoutDeviceList: View = view.findViewById(R.id.layoutDeviceList)
    private val layoutConnected: View = view.findViewById(R.id.layoutConnected)
    private val layoutNoDeviceFound: View = view.findViewById(R.id.layoutNoDeviceFound)
    private val layoutConnecting: View = view.findViewById(R.id.layoutConnecting)
    private val ivUpgrade: ImageView = view.findViewById(R.id.ivUpgrade)
    private val ivConnectingProduct: ImageView = view.findViewById(R.id.ivConnectingProduct)
    private val ivProduct: ImageView = view.findViewById(R.id.ivProduct)
    private val ivPower: ImageView = view.findViewById(R.id.ivPower)
    private val ivConnecting: ImageView = view.findViewById(R.id.ivConnecting)
    private val ivScanning: ImageView = view.findViewById(R.id.ivScanning)
    private val tvTitle: TextView = view.findViewById(R.id.tvTitle)
    private val tvConnectingProduct: TextView = view.findViewById(R.id.tvConnectingProduct)
    private val tvConnectFail: TextView = view.findViewById(R.id.tvConnectFail)
    private val tvDeviceName: TextView = view.findViewById(R.id.tvDeviceName)
    /**
     * Shared by the ListView wired in init and by refreshDiscoveredDevicesAdapter; item clicks
     * read devices back from it by position.
     */
    private val listAdapter = DeviceListAdapter(activity)
    /**
     * Created on the first missing-permission callback and reused after that.
     */
    private var permissionsRequester: PermissionsRequester? = null
    /**
     * Created on the first onShow and kept across dismiss and show cycles; onDismiss stops it and
     * onShow starts it again.
     */
    private var orientationListener: OrientationListener? = null
    /**
     * Last applied rotation in degrees; 0 and 180 count as portrait in isPortrait, and 0 or 90 put
     * the dialog at the top in updateViews.
     */
    private var currentRotation = 0
    override fun createPresenter(): ScanConnectContract.Presenter {
        return ScanConnectPresenter(this)
    }

    override fun showLoading() {
    }

    override fun hideLoading() {
    }

    /**
     * Uses startActivity rather than a request for a result, so the dialog is never told whether
     * the user turned Bluetooth on.
     */
    override fun requestEnableBluetooth() {
        activity.startActivity(Intent(BluetoothAdapter.ACTION_REQUEST_ENABLE))
    }

    override fun onLeakLocationPermissions() {
        if (permissionsRequester == null) {
            permissionsRequester = PermissionsRequester(activity)
        }
        // Only coarse location is asked for here.
        permissionsRequester?.checkAndRequest(arrayListOf(Manifest.permission.ACCESS_COARSE_LOCATION))
    }

    override fun onLocationServiceClosed() {
        // Because setCancelable(false) blocks back and outside taps, the user must either cancel,
        // which stops the scan, or open the location settings.
        DefaultAlertDialog(activity)
                .setPositiveButtonTextColor(ContextCompat.getColor(activity, R.color.text_color_blue))
                .setNegativeButtonTextColor(ContextCompat.getColor(activity, R.color.text_color_blue))
                .setMessage(R.string.need_location_service)
                .setNegativeButton(android.R.string.cancel) { Ble.getInstance().stopScan() }
                .setPositiveButton(R.string.go_open) {
                    // Unlike the negative button, this leaves any running scan untouched.
                    activity.startActivity(Intent(Settings.ACTION_LOCATION_SOURCE_SETTINGS))
                }
                .setCancelable(false)
                .show()
    }

    /**
     * Resets the connecting page to its in-progress state, showing the spinner and hiding earlier
     * failure text, since showConnectFailed swaps the two.
     */
    override fun showConnecting(model: FYProduct.Model) {
        tvTitle.setText(R.string.connecting)
        ivConnectingProduct.setImageResource(GimbalUtils.getProductResId(model))
        tvConnectingProduct.text = model.displayName
        ivConnecting.visibility = View.VISIBLE
        tvConnectFail.visibility = View.GONE
        show(layoutConnecting)
    }

    /**
     * Reveals the upgrade icon, which showScanningPage hides again; the icon's selected state
     * comes from onFirmwareCheckResult.
     */
    override fun showConnected(device: BleDevice) {
        show(layoutConnected)
        tvTitle.text = device.product.model.displayName
        ivUpgrade.visibility = View.VISIBLE
        tvDeviceName.text = context.getString(R.string.current_device, device.name)
        ivProduct.setImageResource(GimbalUtils.getProductResId(device.product.model))
    }

    override fun onConnectSuccess() {
        dismiss()
    }

    /**
     * Stays on the connecting page, swaps the spinner for the failure text, and after 1500 ms asks
     * the presenter to scan again.
     */
    override fun showConnectFailed() {
        ivConnecting.visibility = View.GONE
        tvConnectFail.visibility = View.VISIBLE
        tvConnectFail.postDelayed({ presenter.startScan() }, 1500)
    }

    override fun showNoDeviceFound() {
        show(layoutNoDeviceFound)
    }

    override fun refreshDiscoveredDevicesAdapter(devices: List<BleDevice>) {
        listAdapter.refresh(devices)
    }

    override fun showDeviceListPage() {
        show(layoutDeviceList)
    }

    override fun showScanningPage() {
        show(layoutScanning)
        tvTitle.setText(R.string.discover_device)
        ivUpgrade.visibility = View.GONE
    }

    /**
     * The level goes to setImageLevel, so the icon's level-aware drawable picks its image; the
     * icon stays visible once any level has arrived.
     */
    override fun onGimbalBatLevel(level: Int) {
        ivPower.visibility = View.VISIBLE
        ivPower.setImageLevel(level)
    }

    /**
     * The selected state marks new firmware on the icon; the toast needs both flags, so (true,
     * false) only highlights the icon and (false, true) does nothing visible.
     */
    override fun onFirmwareCheckResult(hasNew: Boolean, prompt: Boolean) {
        ivUpgrade.isSelected = hasNew
        if (hasNew && prompt) {
            ToastUtils.showShort(R.string.new_firmware_prompt)
        }
    }

    override fun onShow() {
        super.onShow()
        // The casts expect both ImageViews to hold AnimationDrawables from the layout; each one
        // starts only if it is not already running, so showing the dialog again does not restart
        // it.
        val drawable1 = ivScanning.drawable as AnimationDrawable
        if (!drawable1.isRunning) {
            drawable1.start()
        }
        val drawable2 = ivConnecting.drawable as AnimationDrawable
        if (!drawable2.isRunning) {
            drawable2.start()
        }
        if (orientationListener == null) {
            orientationListener = object : OrientationListener(activity) {
                // Reacts only to a change in orientation: it rotates the whole dialog view by the
                // reported degrees, then recomputes the background and gravity for the new value.
                override fun onOrientationChanged(orientation: Int) {
                    if (orientation != currentRotation) {
                        currentRotation = orientation
                        view.rotation = orientation.toFloat()
                        updateViews()
                    }
                }
            }
            orientationListener!!.setHighSensitivity(false)
        }
        orientationListener!!.start()
        // The listener only reacts when the orientation differs from currentRotation, so seeding
        // it with the sensor's current value and applying that value here stops the first callback
        // from re-rotating the view.
        currentRotation = orientationListener!!.currentOrientation
        view.rotation = currentRotation.toFloat()
        updateViews()
    }

    override fun onDismiss() {
        super.onDismiss()
        orientationListener?.stop()
    }

    /**
     * Compares by reference, so passing any view other than the five containers hides all of them.
     */
    private fun show(view: View) {
        layoutScanning.visibility = if (view == layoutScanning) View.VISIBLE else View.GONE
        layoutDeviceList.visibility = if (view == layoutDeviceList) View.VISIBLE else View.GONE
        layoutConnected.visibility = if (view == layoutConnected) View.VISIBLE else View.GONE
        layoutNoDeviceFound.visibility = if (view == layoutNoDeviceFound) View.VISIBLE else View.GONE
        layoutConnecting.visibility = if (view == layoutConnecting) View.VISIBLE else View.GONE
    }

    private val isPortrait: Boolean
        /**
         * 90 and 270 are treated as landscape.
         */
        private get() = currentRotation == 0 || currentRotation == 180

    /**
     * Worked cases: 0 gives a background rounded by 18dp on the two corners named by round's last
     * two arguments and TOP gravity; 90 gives no rounding and TOP; 180 gives rounding and BOTTOM;
     * 270 gives no rounding and BOTTOM.
     */
    private fun updateViews() {
        val builder = SolidDrawableBuilder()
        builder.setNormalColor(Color.parseColor("#181818"))
        if (isPortrait) {
            val r = UiUtils.dp2pxF(18f)
            builder.round(0f, 0f, r, r)
        }
        view.background = builder.build()
        if (currentRotation == 0 || currentRotation == 90) {
            gravity = Gravity.TOP
        } else {
            gravity = Gravity.BOTTOM
        }
    }

    /**
     * Binds each discovered device to a row showing its product image and name, in the order last
     * passed to refreshDiscoveredDevicesAdapter.
     */
    private class DeviceListAdapter(context: Context) : BaseListAdapter<BleDevice>(context) {
        override fun createViewHolder(position: Int): BaseViewHolder<BleDevice> {
            return object : InflatedViewHolder<BleDevice>(context, R.layout.item_discovered_device_54) {
                private val ivProduct: ImageView = getView(R.id.ivProduct) as ImageView
                private val tvName: TextView = getView(R.id.tvName) as TextView
                override fun onBind(item: BleDevice, position: Int) {
                    ivProduct.setImageResource(GimbalUtils.getProductResId(item.product.model))
                    tvName.text = item.name
                }
            }
        }
    }

    init {
        // A square sized to the shorter screen side still fits the screen after the view is
        // rotated by 90 degrees.
        val size = Math.min(UiUtils.getDisplayScreenHeight(), UiUtils.getDisplayScreenWidth())
        setSize(size, size)
        setDimAmount(0.3f)
        setCanceledOnTouchOutside(false)
        // Runs while currentRotation is still 0, so the dialog starts with the portrait rounded
        // background and TOP gravity until onShow applies the real orientation.
        updateViews()
        view.findViewById<View>(R.id.ivClose).setOnClickListener { view: View? -> dismiss() }
        val listView = view.findViewById<ListView>(R.id.lvDevices)
        val refreshLayout = view.findViewById<PullRefreshLayout>(R.id.refreshLayout)
        UiUtils.setFont(tvConnectingProduct, "font/DINCond-Bold.otf")
        listView.adapter = listAdapter
        // The tapped row's device goes straight to presenter.connect.
        listView.onItemClickListener = OnItemClickListener { parent: AdapterView<*>?, view: View?, position: Int, id: Long -> presenter.connect(listAdapter.getItem(position)) }
        refreshLayout.setOnRefreshListener {
            // After 200 ms the refresh spinner is cleared and a new scan begins, so
            // pull-to-refresh amounts to a delayed rescan.
            refreshLayout.postDelayed({
                refreshLayout.isRefreshing = false
                presenter.startScan()
            }, 200)
        }
        view.findViewById<View>(R.id.tvRescan).setOnClickListener { presenter.startScan() }
        val autoConnect = view.findViewById<SwitchButton>(R.id.sbAutoConnect)
        // The switch is seeded from the presenter before its listener is attached, so setting this
        // initial value does not start a scan.
        autoConnect.setCheckedImmediately(presenter.isAutoConnect)
        // Each toggle stores the new choice on the presenter and restarts scanning with it.
        autoConnect.setOnCheckedChangeListener { compoundButton: CompoundButton?, isChecked: Boolean ->
            presenter.isAutoConnect = isChecked
            presenter.startScan()
        }
        view.findViewById<View>(R.id.btnOk).setOnClickListener { presenter.startScan() }
        // Dismissing first also stops the orientation listener through onDismiss, before the
        // firmware screen opens.
        ivUpgrade.setOnClickListener {
            dismiss()
            activity.startActivity(Intent(context, FirmwareUpdateEntranceActivity::class.java))
        }
    }
}
