/*
 * Reacts to the board-version timeout by passing a log message and a re-query to reportAndRetry.
 */
package app.upgrade

internal class VersionQueryTimeoutTask(private val versionUpgrader: BoardVersionTask) : Runnable {
    override fun run() {
        versionUpgrader.reportAndRetry("蓝牙板版本号应答超时") {
            versionUpgrader.s2c_queryBoardVersion()
        }
    }
}
