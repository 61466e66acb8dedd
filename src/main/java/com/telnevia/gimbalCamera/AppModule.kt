package com.telnevia.gimbalCamera

import android.content.Context
import com.alibaba.android.arouter.facade.annotation.Route
import com.telnevia.gimbalCamera.ui.activity.HomeActivity
import com.telnevia.gimbalCamera.ui.activity.TutorialActivity
import com.telnevia.router.app.IAppModule

/**
 * Lets the other modules reach the app's screens by class name through this route path.
 */
@Route(path = "/app/module")
class AppModule : IAppModule {
    /**
     * Nothing needs setting up for this module.
     */
    override fun init(context: Context?) {
    }

    override val homeActivityClassName: String
        get() = HomeActivity::class.java.name

    override val tutorialActivityClassName: String
        get() = TutorialActivity::class.java.name
}
