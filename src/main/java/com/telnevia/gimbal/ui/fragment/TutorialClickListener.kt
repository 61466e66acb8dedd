/*
 * Opens the tutorial route on click and passes the model name of the device given at construction
 * under the key "model".
 */
package com.telnevia.gimbal.ui.fragment

import android.view.View
import com.alibaba.android.arouter.launcher.ARouter
import com.telnevia.ble.entity.BleDevice

internal class TutorialClickListener(private val device: BleDevice) : View.OnClickListener {
    override fun onClick(v: View) {
        ARouter.getInstance()
            .build("/app/activity/tutorial")
            .withString("model", device.product.model.modelName)
            .navigation()
    }
}
