/*
 * Parameter request whose isSet returns false, marking it as a read.
 */
package com.telnevia.ble.request

class GetRequest @JvmOverloads constructor(reqRespId: Int, value: Any = Any()): ParamsRequest(reqRespId, value) {
    override fun isSet(): Boolean = false
}
