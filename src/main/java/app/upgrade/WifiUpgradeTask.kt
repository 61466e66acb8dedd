/*
 * Base for upgrades over Wi-Fi. It holds the download URL, an active flag and a retry counter
 * reset on start. Timeout handlers log the error and retry while fewer than five attempts have
 * been made. Pause cancels the idle timeout, and resume rearms it for 15 seconds only in state 14.
 */
package app.upgrade

import android.util.Log
import com.telnevia.ble.callback.WifiUpgradeCallback
import com.telnevia.ble.entity.BleDevice
import com.telnevia.ble.entity.Firmware
import com.telnevia.ble.upgrade.Upgrader
import com.telnevia.ble.upgrade.WifiUpgrader

abstract class WifiUpgradeTask(
    device: BleDevice,
    val firmwareType: Firmware.Type,
    downloadUrl: String
) : BaseUpgrader<WifiUpgradeCallback>(device), WifiUpgrader {
    /**
     * Any ':80/' segment is replaced with '/', so the URL carries no explicit port 80.
     */
    var downloadUrl: String = downloadUrl.replace(":80/", "/")
    var active: Boolean = false

    var retryCount: Int = 0

    val timeoutTask = IdleTimeoutTask(this)
    val pollTask = WifiConnectTask(this)
    val requestTask = ResponseTimeoutTask(this)

    fun reportAndRetry(log: String, func: () -> Unit) {
        this.log(Log.ERROR, log)
        // func runs only on attempts 1-4. The fifth call fails the upgrade instead.
        if (sendSetRequest()) {
            func()
        }
    }

    override fun onStart() {
        active = false
        retryCount = 0
    }

    // 计一次尝试，满5次则升级失败；返回是否还能继续尝试
    fun sendSetRequest(): Boolean {
        // On the fifth increment the upgrade fails with FAIL_TYPE_NO_RESPONSE and false is
        // returned.
        retryCount++
        if (retryCount >= 5) {
            failUpgrade(Upgrader.FAIL_TYPE_NO_RESPONSE, "目标无应答")
        }
        return retryCount < 5
    }

    override fun pause() {
        workerHandler?.removeCallbacks(timeoutTask)
    }

    override fun resume() {
        if (state == 14) {
            // Only state 14 rearms the idle timeout on resume. Other states stay without it.
            workerHandler?.postDelayed(timeoutTask, 15000L)
        }
    }
}
