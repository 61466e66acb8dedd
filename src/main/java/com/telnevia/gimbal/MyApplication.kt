/*
 * Starts the router and then the gimbal singleton when the app process is created.
 */
package com.telnevia.gimbal

import com.alibaba.android.arouter.launcher.ARouter
import com.telnevia.basic.BaseApplication
import com.snail.commons.utils.isRunInDebug

class MyApplication : BaseApplication() {
    override fun onCreate() {
        super.onCreate()
        // Router logging and debug mode are set before ARouter.init, which needs them in place
        // first.
        if (isRunInDebug()) {
            ARouter.openLog()
            ARouter.openDebug()
        }
        ARouter.init(this)
        ARouter.getInstance().inject(this)
        Gimbal.instance.init(this)
    }
}
