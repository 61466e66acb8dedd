/*
 * Parameter request whose isSet returns true, marking it as a write.
 */
package com.telnevia.ble.request

class SetRequest @JvmOverloads constructor(reqRespId: Int, value: Any = Any()): ParamsRequest(reqRespId, value) {
    override fun isSet(): Boolean = true
}
