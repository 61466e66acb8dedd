/*
 * Initializes the shared BLE manager with the application context and the path of the product
 * configuration asset, so reloading the configuration is this one call.
 */
package com.telnevia.gimbal.model

import android.app.Application
import android.content.Context
import com.telnevia.ble.BleManager

/**
 * 重新加载产品配置（assets 中的 gimbal-config.json）
 */
class GimbalConfigLoader {
    fun load(context: Context) {
        BleManager.instance.initialize(context.applicationContext as Application, "file:///android_asset/gimbal-config.json")
    }
}
