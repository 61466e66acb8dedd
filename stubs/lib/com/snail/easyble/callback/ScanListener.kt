// Stand-in for the easyble library's ScanListener (not served by any registry).
package com.snail.easyble.callback

import com.snail.easyble.core.Device

interface ScanListener {
    fun onScanStart()

    fun onScanStop()

    fun onScanResult(device: Device)

    /** errorCode 0: location permission missing, 1: location service off, 2: scanner failed. */
    fun onScanError(errorCode: Int, errorMsg: String)
}
