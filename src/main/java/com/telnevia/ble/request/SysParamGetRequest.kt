/*
 * System-parameter read: value takes the parent's default of zero, and isSet returns false.
 */
package com.telnevia.ble.request

class SysParamGetRequest(reqRespId: Int, paramId: Int): SysParamsRequest(reqRespId, paramId) {
    override fun isSet(): Boolean = false
}
