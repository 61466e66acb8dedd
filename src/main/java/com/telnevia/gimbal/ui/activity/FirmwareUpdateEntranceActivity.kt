/*
 * Lists the firmware types that can be upgraded and takes the user from choosing one to the
 * upgrade screen. Tapping a row asks the presenter to prepare that type. The presenter reports
 * version reading, download progress, failure or an up-to-date result through the status panel,
 * then calls one of the navigation methods. All of those funnel into navigation, which serializes
 * the version info to JSON and starts FirmwareUpdateActivity with type, mode and path extras. An
 * optional type extra turns on automatic update for that firmware.
 */
package com.telnevia.gimbal.ui.activity

import android.content.Intent
import android.os.Bundle
import android.view.View
import android.widget.ListView
import android.widget.TextView
import com.google.gson.Gson
import com.telnevia.basic.ui.dialog.normal.LoadDialog
import com.telnevia.basic.widget.SimpleTitleBar
import com.telnevia.ble.entity.Firmware
import com.telnevia.data.remote.entity.FileVerInfo
import com.telnevia.gimbal.Constants
import com.telnevia.gimbal.R
import com.telnevia.gimbal.contract.FirmwareUpdateContract
import com.telnevia.gimbal.contract.FirmwareUpdateEntranceContract
import com.telnevia.gimbal.presenter.FirmwareUpdateEntrancePresenter
import com.snail.commons.utils.ToastUtils

/**
 * 固件升级入口：列出可升级的固件，读取版本、查询并下载新固件后进入升级页面；extra "type" 为要自动升级的固件类型
 */
class FirmwareUpdateEntranceActivity : TitleBarInitMvpActivity<FirmwareUpdateEntranceContract.View, FirmwareUpdateEntranceContract.Presenter>(),
    FirmwareUpdateEntranceContract.View {
    private val loadDialog by lazy { LoadDialog(this) }
    /**
     * Created lazily; onDataSetChange feeds it each new list through refresh.
     */
    private val adapter by lazy { FirmwareEntryAdapter(this, this) }

    override fun createPresenter(): FirmwareUpdateEntranceContract.Presenter {
        return FirmwareUpdateEntrancePresenter(this).apply {
            // Automatic update is set only when parseType returns a type; -1 is what it receives
            // when no type extra was passed.
            Firmware.parseType(intent.getIntExtra(Constants.ExtraKeys.TYPE, -1))?.let { setAutoUpdate(it) }
        }
    }

    override fun getLayoutResId(): Int {
        return R.layout.activity_firmware_update_entrance
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        initTitleBar(findViewById<SimpleTitleBar>(R.id.titleBar).apply { setTitle(R.string.firmware_update) })
        val lv = findViewById<ListView>(R.id.lv)
        lv.adapter = adapter
        // Rows map directly onto adapter items, so the click position is used unchanged.
        lv.setOnItemClickListener { _, _, position, _ -> presenter.prepare(adapter.getItem(position)) }
        findViewById<View>(R.id.btnCancel).setOnClickListener {
            // Cancelling stops preparation and hides the status panel at once, without waiting for
            // a presenter callback.
            presenter.cancelPreparing()
            findViewById<View>(R.id.layoutStatus).visibility = View.GONE
        }
        // The retry button is visible only after a download failure; see showStatus.
        findViewById<View>(R.id.btnRetry).setOnClickListener { presenter.redownload() }
    }

    /**
     * Shared by every status callback. retry decides whether the retry button appears, and only
     * showDownloadFailed passes true.
     */
    private fun showStatus(text: String, retry: Boolean) {
        findViewById<View>(R.id.layoutStatus).visibility = View.VISIBLE
        findViewById<TextView>(R.id.tvStatus).text = text
        findViewById<View>(R.id.btnRetry).visibility = if (retry) View.VISIBLE else View.GONE
    }

    private fun navigation(info: FileVerInfo.Cell, versionName: String, type: Firmware.Type, mode: Int, path: String?) {
        // Hides the status panel before leaving, so it is not still showing when the user comes
        // back.
        findViewById<View>(R.id.layoutStatus).visibility = View.GONE
        startActivity(Intent(this, FirmwareUpdateActivity::class.java)
            .putExtra(Constants.ExtraKeys.INFO, Gson().toJson(info))
            .putExtra(Constants.ExtraKeys.VERSION_NAME, versionName)
            .putExtra(Constants.ExtraKeys.TYPE, type.value)
            .putExtra(Constants.ExtraKeys.UPDATE_MODE, mode)
            .putExtra(Constants.ExtraKeys.PATH, path))
    }

    /**
     * Takes no type parameter; it always sends the gimbal type in BLE mode.
     */
    override fun navigationToSpg2BleUpdate(info: FileVerInfo.Cell, versionName: String, path: String) {
        navigation(info, versionName, Firmware.Type.GIMBAL, FirmwareUpdateContract.MODE_BLE, path)
    }

    override fun navigationToBleMode(info: FileVerInfo.Cell, versionName: String, type: Firmware.Type, path: String) {
        navigation(info, versionName, type, FirmwareUpdateContract.MODE_BLE, path)
    }

    override fun navigationToWifiMode(info: FileVerInfo.Cell, versionName: String, type: Firmware.Type) {
        // WiFi mode passes no file path; FirmwareUpdateActivity turns the missing path into an
        // empty string.
        navigation(info, versionName, type, FirmwareUpdateContract.MODE_WIFI, null)
    }

    override fun onDataSetChange(items: List<Firmware.Type>) {
        adapter.refresh(items)
    }

    override fun showDownloadingFirmware() {
        // Starts the download status at 0 percent; updateDownloadProgress replaces the text as
        // progress arrives.
        showStatus(getString(R.string.downloading_firmware, 0), false)
    }

    override fun showReadingFirmwareVersion() {
        showStatus(getString(R.string.reading_firmware_version), false)
    }

    override fun onGimbalDisconnected() {
        ToastUtils.showShort(R.string.gimbal_disconnected)
        finish()
    }

    override fun updateDownloadProgress(progress: Int) {
        showStatus(getString(R.string.downloading_firmware, progress), false)
    }

    override fun showDownloadFailed() {
        showStatus(getString(R.string.download_failed), true)
    }

    override fun showNewestPrompt() {
        findViewById<View>(R.id.layoutStatus).visibility = View.GONE
        ToastUtils.showShort(R.string.newest_firmware)
    }

    override fun showLoading() {
        loadDialog.show()
    }

    override fun hideLoading() {
        loadDialog.dismiss()
    }
}
