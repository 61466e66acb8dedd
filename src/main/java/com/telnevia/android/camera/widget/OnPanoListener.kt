package com.telnevia.android.camera.widget

/**
 * Callbacks for the stitching lifecycle. An error carries a numeric code and a message.
 */
interface OnPanoListener {
    /**
     * 开始拼接
     */
    fun onStart()

    /**
     * 已停止全景拍摄
     */
    fun onStop()

    /**
     * 图片拼接中
     */
    fun onComplete()

    /**
     * @param path
     * 文件存储成功
     */
    fun onSuccess(path: String)

    /**
     * @param code
     * 出错回调
     */
    fun onError(code: Int, msg: String)



}
