/*
 * Extends progress-reporting upgrade callbacks with WiFi connection requests and timeout
 * notification.
 */
package com.telnevia.ble.callback

abstract class WifiUpgradeCallback: ProgressUpgradeCallback() {
    /**
     * 需要连接WiFi
     */
    abstract fun onNeedConnectWifi()

    /**
     * WiFi连接超时
     */
    abstract fun onWifiConnectTimeout()

}
