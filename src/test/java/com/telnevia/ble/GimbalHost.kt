package com.telnevia.ble

import android.Manifest
import android.os.Looper
import com.snail.easyble.callback.ScanListener
import com.snail.easyble.core.Ble
import com.snail.easyble.core.Device
import com.telnevia.ble.entity.BleDevice
import com.telnevia.ble.entity.ResponseEvent
import com.telnevia.ble.extensions.request.OnGetCallback
import com.telnevia.ble.extensions.request.OnSetCallback
import com.telnevia.ble.extensions.request.SettingRequester
import com.telnevia.ble.request.GeneralParamsRequesterBuilder
import com.telnevia.ble.request.ParamsRequest
import com.telnevia.gimbal.Gimbal
import host.gimbal.SimulatedGimbal
import org.junit.Assert.assertTrue
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import java.time.Duration

/** Starts the BLE layer through Gimbal.init, and connects it to a simulated gimbal found by a scan. */
object GimbalHost {

    /** Gimbal.init, with every product searchable (it allows the Smart Stabilizer only). */
    fun init() {
        Gimbal.instance.init(RuntimeEnvironment.getApplication())
        BleManager.instance.configuration.setAllSearchalbe()
    }

    /** Lets the app scan: the location permission that BLE scans need. */
    fun allowScan() = shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.ACCESS_COARSE_LOCATION)

    /** Scans until [gimbal] shows up, then connects to it and waits until it is ready. */
    fun connect(gimbal: SimulatedGimbal): BleDevice {
        allowScan()
        // Advertising starts before the scan, so the first scan can find the gimbal.
        gimbal.advertise()
        val found = ArrayList<Device>()
        val listener = object : ScanListener {
            override fun onScanStart() {}
            override fun onScanStop() {}
            override fun onScanResult(device: Device) { found.add(device) }
            override fun onScanError(errorCode: Int, errorMsg: String) {}
        }
        Ble.instance.addScanListener(listener)
        Ble.instance.startScan()
        waitFor { found.isNotEmpty() }
        Ble.instance.stopScan()
        // The scan is stopped and the listener removed before connecting, so later scans do not
        // add to this list.
        Ble.instance.removeScanListener(listener)
        // Throws if the scan yields a Device that is not a BleDevice.
        val device = found.first() as BleDevice
        BleManager.instance.connect(device, false)
        waitFor { device.isConnected }
        return device
    }

    /** Runs the main looper (and lets the request queue's thread run) until [done]. */
    fun waitFor(millis: Long = 10000, done: () -> Boolean) {
        val end = System.currentTimeMillis() + millis
        while (!done()) {
            // The deadline is wall-clock time, not looper time, so a stuck queue fails instead of
            // hanging.
            assertTrue("timed out", System.currentTimeMillis() < end)
            // Each turn moves the main looper's clock 10 ms ahead. The short real sleep gives the
            // request queue's own thread time to run.
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(10))
            Thread.sleep(2)
        }
    }

    /** Lets pending work settle for a while. */
    fun settle(millis: Long = 300) {
        val end = System.currentTimeMillis() + millis
        // The allowance is one second longer than the wait, so waitFor does not time out before
        // the wait ends.
        waitFor(millis + 1000) { System.currentTimeMillis() >= end }
    }

    /** Sends [requests] as one batch through the device's communicator; null when it failed. */
    fun exec(device: BleDevice, isSet: Boolean, vararg requests: ParamsRequest): List<ResponseEvent>? {
        var result: List<ResponseEvent>? = null
        var done = false
        val builder = BleManager.instance.getCommunicator(device).obtainGeneralRequestBuilder()
        requests.forEach { builder.addRequest(it) }
        builder.setCallback(object : GeneralParamsRequesterBuilder.Callback {
            override fun onSuccess(responses: List<ResponseEvent>) { result = responses; done = true }
            // On failure result stays null. done is set either way, so the wait always ends.
            override fun onFail(responses: List<ResponseEvent>?) { done = true }
        })
        if (isSet) builder.buildAndExecSet() else builder.buildAndExecGet()
        waitFor { done }
        return result
    }

    /** Writes [value] through [requester], then reads it back from the gimbal (the cache cleared first). */
    fun <T> setAndGet(device: BleDevice, requester: SettingRequester<T, T>, value: T): T {
        var set = false
        requester.setParams(value, object : OnSetCallback {
            override fun onSuccess() { set = true }
            // A failed write throws, failing the test.
            override fun onFail(msg: String) = throw AssertionError(msg)
        })
        waitFor { set }
        // Clearing the cache makes the forced read return the gimbal's value, not the one just
        // written.
        BleManager.instance.clearCache(device)
        var got: T? = null
        requester.getParams(true, object : OnGetCallback<T> {
            override fun onDataGet(params: T) { got = params }
            override fun onFail(msg: String) = throw AssertionError(msg)
        })
        // Null means "not yet", so a requester that delivers null waits until the timeout.
        waitFor { got != null }
        return got!!
    }

    fun release() {
        Gimbal.instance.destroy()
        // Lets work started by destroy finish before the next test starts.
        settle(50)
    }
}
