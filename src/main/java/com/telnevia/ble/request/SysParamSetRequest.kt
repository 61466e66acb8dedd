/*
 * System-parameter write carrying an Int value; isSet returns true.
 */
package com.telnevia.ble.request

class SysParamSetRequest(
    reqRespId: Int,
    paramId: Int,
    value: Int): SysParamsRequest(reqRespId, paramId, value) {
    override fun isSet(): Boolean = true
}
