package com.telnevia.ble.callback

/**
 * 固件升级回调。
 */
abstract class UpgradeCallback {
    /**
     * 准备阶段
     */
    abstract fun onPrepare()

    /**
     * 可以开始升级操作了
     */
    abstract fun onStart()

    /**
     * 升级失败
     * @param type 失败的类型
     * @param error 失败描述
     */
    abstract fun onFailed(type: Int, error: String?)

    /**
     * 升级完成
     */
    abstract fun onSuccess()

    /**
     * 收尾阶段
     */
    abstract fun onFinishing(progress: Int)

    /**
     * 取消升级
     */
    abstract fun onCancel()

    /**
     * Optional hooks with empty bodies, so subclasses only override what they use.
     */
    open fun onLog(priority: Int, log: String) {
    }

    /**
     * Receives BLE connection state changes during upgrade; ignored unless overridden.
     */
    open fun onBleConnectionStateChange(state: Int) {
    }
}
