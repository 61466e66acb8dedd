package com.telnevia.ble.extensions.request

/**
 * 获取数据的回调接口
 */
interface OnGetCallback<in P> {
    /**
     * 数据接收回调
     */
    fun onDataGet(params: P)

    /**
     * 获取失败回调
     */
    fun onFail(msg: String)
}
