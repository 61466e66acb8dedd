package com.telnevia.ble.extensions.request

/**
 * 设置数据的回调接口
 */
interface OnSetCallback {

    /**
     * 成功回调
     */
    fun onSuccess()

    /**
     * 失败回调
     */
    fun onFail(msg: String)
}
