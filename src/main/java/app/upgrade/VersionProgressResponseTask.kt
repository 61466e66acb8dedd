/*
 * Forwards a progress reply to the callback as a value out of 100, taking the reply data as an
 * Int.
 */
package app.upgrade

import com.telnevia.ble.entity.ResponseEvent

internal class VersionProgressResponseTask(
    private val versionUpgrader: BoardVersionTask,
    private val response: ResponseEvent
) : Runnable {
    override fun run() {
        versionUpgrader.callback?.onProgress(
            response.data as Int,
            100
        )
    }
}
