/*
 * Reacts to the download-link timeout by passing a log message and a resend of the link to
 * reportAndRetry.
 */
package app.upgrade

internal class DownloadLinkTimeoutTask(private val versionUpgrader: BoardVersionTask) : Runnable {
    override fun run() {
        versionUpgrader.reportAndRetry("下载链接应答超时") {
            versionUpgrader.sendDownloadLink()
        }
    }
}
