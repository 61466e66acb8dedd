/*
 * ARouter provider that supplies the class names of the home and tutorial activities.
 */
package com.telnevia.router.app

import com.alibaba.android.arouter.facade.template.IProvider

interface IAppModule : IProvider {
    val homeActivityClassName: String
    val tutorialActivityClassName: String
}
