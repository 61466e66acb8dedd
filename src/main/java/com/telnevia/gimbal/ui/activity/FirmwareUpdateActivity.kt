/*
 * Shows the upgrade screen for one firmware package and reports its progress and outcome. onCreate
 * reads the version info as JSON, plus the firmware type, update mode, current version name and
 * file path, from the intent. It hands type, mode, path and info to StartUpdateClickListener on
 * the upgrade button. The presenter drives everything after that through the view callbacks:
 * loading, progress, finishing, forced-upgrade and network prompts, and finally the result panel
 * with its done button. Back is ignored while the presenter reports that an upgrade is running.
 */
package com.telnevia.gimbal.ui.activity

import android.os.Bundle
import android.view.View
import android.widget.CheckBox
import android.widget.ProgressBar
import android.widget.TextView
import com.google.gson.Gson
import com.telnevia.basic.ui.dialog.normal.LoadDialog
import com.telnevia.basic.widget.SimpleTitleBar
import com.telnevia.ble.entity.Firmware
import com.telnevia.data.remote.entity.FileVerInfo
import com.telnevia.gimbal.Constants
import com.telnevia.gimbal.R
import com.telnevia.gimbal.contract.FirmwareUpdateContract
import com.telnevia.gimbal.dialog.ForcedUpgradeDialog
import com.telnevia.gimbal.presenter.FirmwareUpdatePresenter
import com.telnevia.gimbal.ui.dialog.ConfigureNetworkDialog
import com.snail.commons.utils.ToastUtils
import com.snail.widget.textview.RoundTextView
import java.util.Locale

/**
 * 固件升级页面：显示当前与新版本、更新内容，确认后通过蓝牙或 WiFi 升级并显示进度与结果
 */
class FirmwareUpdateActivity : TitleBarInitMvpActivity<FirmwareUpdateContract.View, FirmwareUpdateContract.Presenter>(),
    FirmwareUpdateContract.View {
    /**
     * Created on first use, so the dialog is only built if the presenter asks for loading.
     */
    private val loadDialog by lazy { LoadDialog(this) }

    override fun createPresenter(): FirmwareUpdateContract.Presenter {
        return FirmwareUpdatePresenter(this)
    }

    override fun getLayoutResId(): Int {
        return R.layout.activity_firmware_update
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        initTitleBar(findViewById<SimpleTitleBar>(R.id.titleBar).apply { setTitle(R.string.firmware_update) })
        // The INFO extra is the JSON that FirmwareUpdateEntranceActivity.navigation writes with
        // Gson.toJson.
        val info = Gson().fromJson(intent.getStringExtra(Constants.ExtraKeys.INFO), FileVerInfo.Cell::class.java)
        // An absent or unrecognized type code falls back to gimbal firmware whenever parseType
        // returns null.
        val type = Firmware.parseType(intent.getIntExtra(Constants.ExtraKeys.TYPE, 0)) ?: Firmware.Type.GIMBAL
        // Defaults to BLE mode when the extra is absent.
        val mode = intent.getIntExtra(Constants.ExtraKeys.UPDATE_MODE, FirmwareUpdateContract.MODE_BLE)
        findViewById<TextView>(R.id.tvCurrent).text = getString(R.string.current_version, intent.getStringExtra(Constants.ExtraKeys.VERSION_NAME))
        findViewById<TextView>(R.id.tvNew).text = getString(R.string.new_version, info.version)
        // Devices set to Chinese get the Chinese description; every other language gets the
        // English one.
        findViewById<TextView>(R.id.tvUpdateContent).text = if (Locale.getDefault().language == "zh") info.descCh else info.descEn
        val btnUpgrade = findViewById<RoundTextView>(R.id.btnUpgrade)
        // Upgrade stays disabled until the acknowledgement checkbox is ticked, and unticking
        // disables it again.
        btnUpgrade.isEnabled = false
        findViewById<CheckBox>(R.id.chkGotIt).setOnCheckedChangeListener { _, isChecked -> btnUpgrade.isEnabled = isChecked }
        // A missing path becomes an empty string; the WiFi route from the entrance screen passes
        // no path, so this is the normal WiFi case.
        btnUpgrade.setOnClickListener(StartUpdateClickListener(this, type, mode, intent.getStringExtra(Constants.ExtraKeys.PATH) ?: "", info))
        findViewById<View>(R.id.btnDone).setOnClickListener(UpdateResultClickListener)
    }

    override fun onBackPressed() {
        // 升级中不可退出
        if (!presenter.isUpgrading()) {
            super.onBackPressed()
        }
    }

    override fun showLoading() {
        loadDialog.show()
    }

    override fun hideLoading() {
        loadDialog.dismiss()
    }

    override fun updateProgress(progress: Int, total: Int) {
        findViewById<ProgressBar>(R.id.progressBar).apply {
            // max is set before progress so the new progress value is not clamped against an
            // older, smaller maximum.
            max = total
            this.progress = progress
        }
        // Percentage uses integer math and guards a zero total: 512 of 2048 gives 25, and a total
        // of 0 gives 0.
        findViewById<TextView>(R.id.tvProgress).text = getString(R.string.upgrading, if (total > 0) progress * 100 / total else 0)
    }

    override fun cancel() {
        finish()
    }

    override fun onFinishing(progress: Int) {
        findViewById<TextView>(R.id.tvProgress).text = getString(R.string.upgrade_finishing, progress)
    }

    override fun showForceUpdatePrompt() {
        ForcedUpgradeDialog(this).setOnCloseClickListener(ForceUpdateNavigation).show()
    }

    override fun showWifiConnectTimeout() {
        ToastUtils.showShort(R.string.wifi_cnt_timeout)
    }

    override fun showUpdateResult(result: Boolean) {
        // Replaces the progress area with the result text and the done button.
        findViewById<View>(R.id.layoutProgress).visibility = View.GONE
        findViewById<TextView>(R.id.tvResult).apply {
            visibility = View.VISIBLE
            setText(if (result) R.string.upgrade_success else R.string.upgrade_fail)
        }
        findViewById<View>(R.id.btnDone).visibility = View.VISIBLE
    }

    override fun showConfigNetwork() {
        ConfigureNetworkDialog(this, getString(R.string.configure_network)).show()
    }
}
