// Stand-in for the easyble library's ConnectionStateChangeListener (not served by any registry):
// the per-connection listener given to Ble.connect.
package com.snail.easyble.callback

import com.snail.easyble.core.Device

interface ConnectionStateChangeListener {
    fun onConnectionStateChanged(device: Device)

    fun onConnectFailed(device: Device?, error: Int)

    fun onConnectTimeout(device: Device, error: Int)
}
