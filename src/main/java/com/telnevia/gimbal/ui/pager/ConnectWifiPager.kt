/*
 * Takes a Wi-Fi password for the SSID set on ssidBytes and sends both to the connected device over
 * BLE, then waits for the device to report a matching connection. The SSID goes first and the
 * password 200 ms later, followed by a state query at 12 s and a timeout at 15 s, all on one
 * main-thread handler. onShow must run before responses arrive so the observer is registered;
 * onDismiss unregisters it and drops every pending runnable. Passwords are remembered per SSID and
 * refilled when the SSID is set.
 */
package com.telnevia.gimbal.ui.pager

import android.content.Context
import android.os.Handler
import android.os.Looper
import android.view.View
import android.widget.EditText
import android.widget.TextView
import com.telnevia.ble.BleManager
import com.telnevia.ble.callback.SimpleBleEventObserver
import com.telnevia.ble.data.KeyboardWifiState
import com.telnevia.ble.entity.FYProduct
import com.telnevia.ble.entity.ResponseEvent
import com.telnevia.ble.request.GetRequest
import com.telnevia.ble.request.SetRequest
import com.telnevia.data.DataSourceFactory
import com.telnevia.data.callback.LoadCallback
import com.telnevia.data.local.entity.Wifi
import com.telnevia.data.local.source.WifiDataSource
import com.telnevia.gimbal.R
import com.telnevia.gimbal.contract.ConfigureNetworkContract
import com.snail.commons.utils.ToastUtils
import com.snail.easyble.annotation.InvokeThread
import com.snail.easyble.annotation.RunOn
import com.snail.easyble.core.Ble
import java.util.Arrays

class ConnectWifiPager(
    context: Context,
    view: ConfigureNetworkContract.View,
    presenter: ConfigureNetworkContract.Presenter
) : BaseConfigNetworkPager(context, R.layout.pager_connect_wifi, view, presenter) {

    private val tvWifiName: TextView = contentView.findViewById(R.id.tvWifiName)
    private val etPassword: EditText = contentView.findViewById(R.id.etPassword)
    private val handler = Handler(Looper.getMainLooper())
    private val eventObserver = MyEventObserver()
    private val dataSource = DataSourceFactory.getDataSource(WifiDataSource::class.java)

    /**
     * Each assignment, including the truncation in connect, updates the name label and reloads any
     * saved password for that SSID.
     */
    var ssidBytes: ByteArray = byteArrayOf()
        set(value) {
            field = value
            // ISO-8859-1 maps each byte to one char, so the same string serves as the storage key
            // on save and on load.
            val ssidString = value.toString(Charsets.ISO_8859_1)
            tvWifiName.text = ssidString
            dataSource.load(ssidString, object : LoadCallback<Wifi> {
                override fun onLoaded(data: Wifi) {
                    etPassword.setText(data.password)
                    // Puts the cursor after the filled-in password; when nothing is stored the
                    // field is left unchanged.
                    etPassword.setSelection(etPassword.text.length)
                }

                override fun onDataNotAvailable() {
                }
            })
        }
    /**
     * Sends a single query; if the response does not match, only the 15 s timeout ends the wait.
     */
    private val queryConnStateRunnable = object : Runnable {
        override fun run() {
            val device = presenter.device
            if (device != null) {
                val builder = BleManager.instance.getCommunicator(device)
                    .obtainGeneralRequestBuilder()
                builder.addRequest(GetRequest(18))
                builder.buildAndExecGet()
            }
        }
    }
    private val connectionStateReceiveTimeoutRunnable = object : Runnable {
        override fun run() {
            view.hideLoading()
            view.onConnectTimeout()
        }
    }
    /**
     * Only used for G6 devices, where its low byte is sent in front of the SSID.
     */
    var cameraId: Int = 0

    init {
        contentView.findViewById<View>(R.id.btnOk).setOnClickListener(object : View.OnClickListener {
            override fun onClick(v: View) {
                // Strips leading and trailing chars at or below a space. The password is saved
                // before connect, even when no device is present.
                val password = etPassword.text.toString().trim { it <= ' ' }
                if (password.isEmpty()) {
                    ToastUtils.showShort(R.string.password_can_not_null)
                } else {
                    dataSource.insert(Wifi(ssidBytes.toString(Charsets.ISO_8859_1), password))
                    connect(password)
                }
            }
        })
        contentView.findViewById<TextView>(R.id.tvTitle).setText(R.string.please_enter_the_password_for_wifi)
    }

    private fun connect(password: String) {
        val device = presenter.device
        if (device != null) {
            view.showLoading()
            val communicator = BleManager.instance.getCommunicator(device)
            if (FYProduct.Model.G6 == device.product.model) {
                // SSIDs of 13 bytes or more are cut to 12. For example, 15 bytes become 12, and
                // the sent payload is 13 bytes with the camera byte first.
                if (ssidBytes.size >= 13) {
                    val tm = ssidBytes.copyOf(12)
                    ssidBytes = tm
                }
                val newSsidBytes = ByteArray(ssidBytes.size + 1)
                newSsidBytes[0] = cameraId.toByte()
                System.arraycopy(ssidBytes, 0, newSsidBytes, 1, ssidBytes.size)
                val builder = communicator.obtainGeneralRequestBuilder()
                builder.addRequest(SetRequest(59, newSsidBytes))
                builder.buildAndExecSet()
            } else {
                val builder = communicator.obtainGeneralRequestBuilder()
                builder.addRequest(SetRequest(59, ssidBytes))
                builder.buildAndExecSet()
            }

            // Both later delays count from the password send, so the query runs about 12.2 s and
            // the timeout about 15.2 s after the SSID.
            handler.postDelayed(object : Runnable {
                override fun run() {
                    val builder = communicator.obtainGeneralRequestBuilder()
                    builder.addRequest(SetRequest(60, password))
                    builder.buildAndExecSet()

                    //12s后查询ssid，然后根据查询结果判断是否已经连接成功
                    handler.postDelayed(queryConnStateRunnable, 12000L)
                    //15s后提示联网超时
                    handler.postDelayed(connectionStateReceiveTimeoutRunnable, 15000L)
                }
            }, 200L)
        }
    }

    override fun onShow() {
        Ble.getInstance().registerObserver(eventObserver)
    }

    override fun onDismiss() {
        Ble.getInstance().unregisterObserver(eventObserver)
        // This also clears the pending password send, so dismissing within 200 ms of OK leaves
        // only the SSID sent.
        handler.removeCallbacksAndMessages(null)
    }

    private inner class MyEventObserver : SimpleBleEventObserver() {
        @InvokeThread(RunOn.MAIN)
        override fun onResponseEvent(event: ResponseEvent) {
            if (event.result) {
                if (event.reqRespId == 18) {
                    val keyboardWifiState = event.data as KeyboardWifiState
                    // Accepts state 1 outright when the response type is 0. Otherwise it requires
                    // the reported SSID to equal ssidBytes byte for byte, which for G6 is the
                    // truncated form.
                    if (keyboardWifiState.state == 1 && (event.respType == 0 || Arrays.equals(
                            ssidBytes,
                            keyboardWifiState.ssid
                        ))
                    ) {
                        // Cancelling both runnables keeps the timeout from reporting failure after
                        // a success.
                        handler.removeCallbacks(queryConnStateRunnable)
                        handler.removeCallbacks(connectionStateReceiveTimeoutRunnable)
                        view.hideLoading()
                        view.onConnected()
                    }
                }
            }
        }
    }
}
