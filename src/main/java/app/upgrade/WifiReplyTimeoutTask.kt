/*
 * On a reply timeout for the wifi-support query, reportAndRetry calls queryWifiSupport again.
 */
package app.upgrade

internal class WifiReplyTimeoutTask(val upgrader: FirmwareUpgradeTask) : Runnable {
    override fun run() {
        upgrader.reportAndRetry("是否支持wifi升级应答超时", upgrader::queryWifiSupport)
    }
}
