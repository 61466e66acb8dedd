/*
 * Application entry point: it starts ARouter, injects the gimbal module, turns on router logging
 * and debug mode for debug builds, and then initialises that module if one was resolved.
 */
package com.telnevia.android.camera

import com.alibaba.android.arouter.facade.annotation.Autowired
import com.alibaba.android.arouter.launcher.ARouter
import com.telnevia.basic.BaseApplication
import com.telnevia.router.gimbal.IGimbalModule
import com.snail.commons.utils.isRunInDebug

import kotlin.jvm.JvmField

class MyApplication : BaseApplication() {

    @JvmField
    @Autowired
    var gimbalModule: IGimbalModule? = null

    override fun onCreate() {
        super.onCreate()
        ARouter.init(this)
        // Must come after init, because injection resolves gimbalModule through the router.
        ARouter.getInstance().inject(this)
        if (isRunInDebug()) { //ARouter 调试模式
            ARouter.openLog()
            ARouter.openDebug()
        }

        // Skipped when injection left the field null.
        gimbalModule?.initGimbalModule(this)
    }
}
