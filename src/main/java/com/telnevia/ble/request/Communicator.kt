/*
 * Exposes builders for general and system-parameter requests, a notification toggle, a push
 * requester, and the current device, which may be null.
 */
package com.telnevia.ble.request

import com.telnevia.ble.entity.BleDevice

interface Communicator {

    fun obtainGeneralRequestBuilder(): GeneralParamsRequesterBuilder

    fun obtainSysParamRequestBuilder(): SysParamsRequesterBuilder

    fun toggleNormalNotification(enable: Boolean)

    val device: BleDevice?

    val pushRequester: PushRequester
}
