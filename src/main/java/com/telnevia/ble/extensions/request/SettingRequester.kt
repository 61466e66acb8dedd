package com.telnevia.ble.extensions.request

/**
 * 通过此接口便可将设置项与 get，set 请求链接起来
 */
interface SettingRequester<GP, P> {

    /**
     * 获取参数
     */
    fun getParams(refresh: Boolean, callback: OnGetCallback<GP>?)

    /**
     * 设置参数
     */
    fun setParams(params: P, callback: OnSetCallback?)
}
