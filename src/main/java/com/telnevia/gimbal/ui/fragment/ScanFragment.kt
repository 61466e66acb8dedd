/*
 * Scan-and-connect page. It shows exactly one of three layouts (scanning, device list, no device
 * found) as the presenter reports, lists discovered devices, and starts a connection when a device
 * is tapped. Scans start from pull-to-refresh, the rescan button, toggling auto-connect, or the
 * parent unfolding this page completely. Connection progress uses a single ConnectingDialog,
 * replaced on each attempt and moved through its states; on success the presenter is told the
 * connection is complete. A closed location service or missing location permission leads to a
 * dialog or a permission request and to the no-device layout.
 */
package com.telnevia.gimbal.ui.fragment

import android.Manifest
import android.bluetooth.BluetoothAdapter
import android.content.Context
import android.content.Intent
import android.graphics.drawable.AnimationDrawable
import android.os.Bundle
import android.provider.Settings
import android.view.View
import android.widget.ImageView
import android.widget.ListView
import android.widget.TextView
import androidx.core.content.ContextCompat
import com.telnevia.basic.mvp.BaseMvpFragment
import com.telnevia.ble.entity.BleDevice
import com.telnevia.ble.entity.FYProduct
import com.telnevia.gimbal.R
import com.telnevia.gimbal.contract.ScanContract
import com.telnevia.gimbal.presenter.ScanPresenter
import com.telnevia.gimbal.ui.dialog.ConnectingDialog
import com.telnevia.gimbal.util.GimbalUtils
import com.snail.commons.entity.PermissionsRequester
import com.snail.widget.dialog.DefaultAlertDialog
import com.snail.widget.listview.BaseListAdapter
import com.snail.widget.listview.BaseViewHolder
import com.snail.widget.listview.InflatedViewHolder
import com.snail.widget.listview.PullRefreshLayout
import com.snail.widget.textview.SwitchButton

/**
 * 搜索、连接设备页面
 */
class ScanFragment : BaseMvpFragment<ScanContract.View, ScanContract.Presenter>(), ScanContract.View {
    /**
     * Null until onViewCreated, so a refresh that arrives earlier is skipped by the safe call.
     */
    private var listAdapter: DeviceListAdapter? = null
    /**
     * At most one dialog is kept; showConnecting dismisses the previous one before creating the
     * next.
     */
    private var connectingDialog: ConnectingDialog? = null
    /**
     * Created on the first missing-permission report and reused after that.
     */
    private var permissionsRequester: PermissionsRequester? = null

    override fun createPresenter(): ScanContract.Presenter {
        return ScanPresenter(this)
    }

    override fun getLayoutResId(): Int {
        return R.layout.fragment_scan
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        listAdapter = DeviceListAdapter(requireContext())
        val listView = view.findViewById<ListView>(R.id.lvDevices)
        listView.adapter = listAdapter
        // The position indexes the adapter's current list, so it must match the last refresh.
        listView.setOnItemClickListener { _, _, position, _ -> presenter.connect(listAdapter!!.getItem(position)) }
        val refreshLayout = view.findViewById<PullRefreshLayout>(R.id.refreshLayout)
        refreshLayout.setOnRefreshListener {
            // The pull spinner is cleared at once; scan progress is shown by the scanning layout
            // instead.
            refreshLayout.isRefreshing = false
            presenter.startScan()
        }
        view.findViewById<View>(R.id.tvRescan).setOnClickListener { presenter.startScan() }
        view.findViewById<View>(R.id.btnStopScan).setOnClickListener(StopScanClickListener)
        val autoConnect = view.findViewById<SwitchButton>(R.id.sbAutoConnect)
        // The initial value is applied before the listener is set, so restoring it does not start
        // a scan.
        autoConnect.setCheckedImmediately(presenter.isAutoConnect)
        autoConnect.setOnCheckedChangeListener { _, isChecked ->
            presenter.isAutoConnect = isChecked
            // Toggling restarts the scan in both directions.
            presenter.startScan()
        }
        (view.findViewById<ImageView>(R.id.ivScanning).drawable as AnimationDrawable).start()
    }

    override fun showLoading() {
    }

    override fun hideLoading() {
    }

    /**
     * 扫描页面完全展开时，若未在扫描且未连接则开始扫描
     */
    override fun onScroll(offsetPersent: Float, offsetDistance: Int) {
        // A full unfold (offsetPersent 1.0) with no scan running and no connection starts a scan;
        // a partial pull such as 0.6 does nothing.
        if (offsetPersent >= 1 && !presenter.isScanning() && !presenter.isConnected) {
            presenter.startScan()
        }
    }

    /**
     * A scan may report before the view exists (e.g. one still running when the page opens)
     */
    private fun show(layoutId: Int) {
        val view = view ?: return
        // The requested layout becomes visible and the other two are hidden; an id outside the
        // three hides all of them.
        for (id in intArrayOf(R.id.layoutScan, R.id.layoutDeviceList, R.id.layoutNoDeviceFound)) {
            view.findViewById<View>(id).visibility = if (id == layoutId) View.VISIBLE else View.GONE
        }
    }

    override fun showScanningPage() {
        show(R.id.layoutScan)
    }

    override fun showDeviceListPage() {
        show(R.id.layoutDeviceList)
    }

    override fun refreshDiscoveredDevicesAdapter(devices: MutableList<BleDevice>) {
        // The discovered list is handed to the adapter as received.
        listAdapter?.refresh(devices)
    }

    override fun requestEnableBluetooth() {
        // The system asks the user to turn Bluetooth on; the result is not observed here.
        startActivity(Intent(BluetoothAdapter.ACTION_REQUEST_ENABLE))
    }

    override fun isViewVisible(): Boolean {
        // Fragment.isVisible is true only when the fragment is added, not hidden, and its view is
        // attached and visible.
        return isVisible
    }

    override fun showNoDeviceFound() {
        show(R.id.layoutNoDeviceFound)
    }

    override fun showConnecting(model: FYProduct.Model) {
        // The old dialog is dismissed first so two dialogs never stack.
        connectingDialog?.dismiss()
        connectingDialog = ConnectingDialog(requireActivity()).apply {
            this.model = model
            state = ConnectingDialog.STATE_CONNECTING
            show()
        }
    }

    override fun showConnectFailed() {
        // The dialog stays open showing the failure while the device list returns for another
        // choice; with no dialog, only the list is shown.
        connectingDialog?.state = ConnectingDialog.STATE_CONNECT_FAIL
        show(R.id.layoutDeviceList)
    }

    override fun showConnected() {
        connectingDialog?.state = ConnectingDialog.STATE_CONNECTED
        // The presenter is notified after the dialog has switched to its connected state.
        presenter.notifyConnectionCompleted()
    }

    override fun dismissConnecting() {
        connectingDialog?.dismiss()
    }

    override fun onLocationServiceClosed() {
        // Cancel stops scanning and the positive button opens location settings. The no-device
        // layout is shown whichever button is chosen.
        DefaultAlertDialog(requireActivity())
            .setMessage(R.string.need_location_service)
            .setNegativeButton(android.R.string.cancel) { presenter.stopScan() }
            .setPositiveButton(R.string.go_open) {
                startActivity(Intent(Settings.ACTION_LOCATION_SOURCE_SETTINGS))
            }
            .show()
        show(R.id.layoutNoDeviceFound)
    }

    override fun onLeakLocationPermissions() {
        if (permissionsRequester == null) {
            permissionsRequester = PermissionsRequester(requireActivity())
        }
        // Only coarse location is requested here.
        permissionsRequester?.checkAndRequest(arrayListOf(Manifest.permission.ACCESS_COARSE_LOCATION))
        show(R.id.layoutNoDeviceFound)
    }

    private class DeviceListAdapter(context: Context) : BaseListAdapter<BleDevice>(context) {
        override fun createViewHolder(position: Int): BaseViewHolder<BleDevice> {
            // Each holder inflates the device row and looks up its image and name views once;
            // onBind fills them for the bound device.
            return object : InflatedViewHolder<BleDevice>(context, R.layout.item_discovered_device_54) {
                private val ivProduct = getView(R.id.ivProduct) as ImageView
                private val tvName = getView(R.id.tvName) as TextView
                override fun onBind(item: BleDevice, position: Int) {
                    // The product image is chosen from the device's product model.
                    ivProduct.setImageResource(GimbalUtils.getProductResId(item.product.model))
                    tvName.text = item.name
                    // The tutorial listener is replaced on every bind, so it always refers to the
                    // device currently in the row.
                    getView<View>(R.id.tvTutorial).setOnClickListener(TutorialClickListener(item))
                }
            }
        }
    }
}
