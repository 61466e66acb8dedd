package com.telnevia.ble.callback

/**
 * Adds progress reporting to the firmware upgrade callback; subclasses implement onProgress.
 */
abstract class ProgressUpgradeCallback : UpgradeCallback() {
    /**
     * 进度更新
     * @param progress 当前进度
     * @param total 总的进度
     */
    abstract fun onProgress(progress: Int, total: Int)
}
