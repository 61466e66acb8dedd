/*
 * Gives an empty onResponseEvent, so subclasses override only the BLE events they need.
 */
package com.telnevia.ble.callback

import com.telnevia.ble.entity.ResponseEvent
import com.snail.easyble.core.SimpleEventObserver

open class SimpleBleEventObserver : SimpleEventObserver(), BleEventObserver {
    @Throws(CloneNotSupportedException::class)
    override fun onResponseEvent(event: ResponseEvent) {}
}
