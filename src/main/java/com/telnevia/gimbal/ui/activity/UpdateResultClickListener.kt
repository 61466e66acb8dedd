/*
 * Click listener singleton doing the same as ForceUpdateNavigation: it passes the home activity
 * class name from the IAppModule at /app/module, or null, to AppHolder.finishAllWithout.
 */
package com.telnevia.gimbal.ui.activity

import android.view.View
import com.alibaba.android.arouter.launcher.ARouter
import com.telnevia.router.app.IAppModule
import com.snail.commons.AppHolder

object UpdateResultClickListener:View.OnClickListener{
    override fun onClick(v:View?){
        AppHolder.finishAllWithout((ARouter.getInstance().build("/app/module")
            .navigation() as? IAppModule)
            ?.homeActivityClassName)
    }

}
