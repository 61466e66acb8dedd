/*
 * Offers firmware upgrade entries for the remote control and its Bluetooth board, passing the
 * matching firmware type and this activity to the presenter's upgrade call. The presenter is
 * started on every onStart and closes the page through exit.
 */
package com.telnevia.gimbal.ui.activity

import android.os.Bundle
import android.view.View
import com.telnevia.basic.widget.SimpleTitleBar
import com.telnevia.ble.entity.Firmware
import com.telnevia.gimbal.R
import com.telnevia.gimbal.contract.RemoteControlContract
import com.telnevia.gimbal.presenter.RemoteControlPresenter

/**
 * 遥控器页面：遥控器与蓝牙板的固件升级入口，设备断开时退出
 */
class RemoteControlActivity : TitleBarInitMvpActivity<RemoteControlContract.View, RemoteControlContract.Presenter>(),
    RemoteControlContract.View {

    override fun createPresenter(): RemoteControlContract.Presenter {
        return RemoteControlPresenter(this)
    }

    override fun getLayoutResId(): Int {
        return R.layout.activity_remote_control
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        initTitleBar(findViewById<SimpleTitleBar>(R.id.titleBar).apply { setTitle(R.string.remote_control) })
        findViewById<View>(R.id.tvRemoteUpgrade).setOnClickListener { presenter.upgrade(this, Firmware.Type.REMOTE) }
        findViewById<View>(R.id.tvBluetoothUpgrade).setOnClickListener { presenter.upgrade(this, Firmware.Type.BLUETOOTH) }
    }

    override fun onStart() {
        super.onStart()
        // Runs each time the page returns to the foreground, not just once, so the presenter's
        // start logic repeats after the page is hidden and shown again.
        presenter.start()
    }

    override fun showLoading() {
    }

    override fun hideLoading() {
    }

    override fun exit() {
        finish()
    }
}
