package com.telnevia.android.camera.widget

/**
 * Stitches panorama frames fed through offer, and reports progress to OnPanoListener and previews
 * to PanoPreviewListener.
 */
interface IPanoStitcher {

    companion object {

        const val AUTHORTITY_KEY_FEIYUON = "YOUR_FEIYUON_AUTH_KEY"
        const val AUTHORTITY_KEY_CAMERA = "YOUR_CAMERA_AUTH_KEY"
    }

    /**
     * 设置监听回调
     */
    fun setPanoStiticherListener(listener: OnPanoListener?)

    fun setPanoPreviewListener(panoPreviewListener: PanoPreviewListener?)

    /**
     * 检查是否已经开始拼接
     */
    fun isStart(): Boolean

    /**
     * 开始拼接
     */
    fun start()

    /**
     * @param isClear
     * 停止拼接，完成后是否清理缓存
     */
    fun stop(isClear: Boolean)

    /**
     * 为全景图像拼接库传入预览数据
     *
     * @param data    预览数据
     * @param pixelStride 预览数据单像素宽度
     * @param rowPadding 预览数据每行填充占位宽度
     * @param width   预览数据宽度
     * @param height  预览数据高度
     */
    fun offer(
            data: ByteArray?,
            pixelStride: Int,
            rowPadding: Int,
            width: Int,
            height: Int
    )

    /**
     * 让 JNI 静默拍照
     */
    fun takeSnapshotToJNI()

    /**
     * 全景手动模式拍照完成后，执行图片拼接
     */
    fun runStitcher()

    /**
     * The automatic-mode counterpart of runStitcher.
     */
    fun runStitcherForAuto()
}
