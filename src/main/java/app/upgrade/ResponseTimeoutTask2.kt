/*
 * Reacts to the start-reply timeout by logging and resending the start command.
 */
package app.upgrade

internal class ResponseTimeoutTask2(private val upgrader: FirmwareUpgrader2) : Runnable {

    override fun run() {
        upgrader.logWithRetry("开始应答超时") { upgrader.sendStartCommand() }
    }

}
