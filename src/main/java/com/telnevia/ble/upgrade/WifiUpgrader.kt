/*
 * Upgrader tied to WifiUpgradeCallback, adding pause and resume; TIMEOUT_TIMES is 5.
 */
package com.telnevia.ble.upgrade

import com.telnevia.ble.callback.WifiUpgradeCallback

interface WifiUpgrader: Upgrader<WifiUpgradeCallback> {

    companion object {

        const val TIMEOUT_TIMES: Int = 5

    }

    fun pause()

    fun resume()

}
