/*
 * Adds a paramId to ParamsRequest; value is an Int that defaults to zero.
 */
package com.telnevia.ble.request

abstract class SysParamsRequest @JvmOverloads constructor(
    reqRespId: Int,
    val paramId: Int,
    value: Int = 0): ParamsRequest(reqRespId, value)
