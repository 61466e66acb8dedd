/*
 * Adapts ResultParser results for the upgrader. Parsed bytes go to onResponse, and parse errors
 * are logged at error level.
 */
package app.upgrade

import android.util.Log
import app.ble.control.ResultParser

class UpgradeResultForwarder(private val upgrader: FirmwareUpgrader) : ResultParser.ResultListener<ByteArray> {
    override fun onSuccess(obj: ByteArray) {
        upgrader.onResponse(obj)
    }

    override fun onError(error: String) {
        upgrader.log(Log.ERROR, error)
    }
}
