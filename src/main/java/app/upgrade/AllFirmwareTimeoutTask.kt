/*
 * Reacts to the finish-reply timeout by logging and resending the finish command.
 */
package app.upgrade

internal class AllFirmwareTimeoutTask(private val upgrader: FirmwareUpgrader2) : Runnable {

    override fun run() {
        upgrader.logWithRetry("全部固件发送结束应答超时") { upgrader.sendFinishCommand() }
    }
}
