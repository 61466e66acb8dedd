/*
 * Resends the download link through reportAndRetry when its reply times out.
 */
package app.upgrade

class DownloadTimeoutTask(private val owner: FirmwareUpgradeTask) : Runnable {
    override fun run() {
        owner.reportAndRetry("下载链接应答超时") { owner.sendDownloadLink() }
    }
}
