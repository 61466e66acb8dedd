/*
 * On a start-reply timeout, reportAndRetry reports it and calls sendStartUpgrade again.
 */
package app.upgrade

internal class StartReplyTimeoutTask(val upgrader: FirmwareUpgradeTask) : Runnable {
    override fun run() {
        upgrader.reportAndRetry("开始应答超时", upgrader::sendStartUpgrade)
    }
}
