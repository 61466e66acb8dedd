/*
 * Callable object that, when invoked, calls AppHolder.finishAllWithout with the home activity
 * class name of the IAppModule found at /app/module, or null if that lookup yields no IAppModule.
 */
package com.telnevia.gimbal.ui.activity

import com.alibaba.android.arouter.launcher.ARouter
import com.telnevia.router.app.IAppModule
import com.snail.commons.AppHolder

//强制更新及更新结果界面从Router获取首页信息
object ForceUpdateNavigation : () -> Unit {

    override fun invoke() {
        AppHolder.finishAllWithout((ARouter.getInstance().build("/app/module")
            .navigation() as? IAppModule)
            ?.homeActivityClassName)
    }

}
