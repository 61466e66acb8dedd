/*
 * Fills MyApplication's @Autowired field when ARouter injects into it, by setting gimbalModule to
 * the IGimbalModule provider that the router resolves.
 */
package com.telnevia.android.camera

import com.alibaba.android.arouter.facade.service.SerializationService
import com.alibaba.android.arouter.facade.template.ISyringe
import com.alibaba.android.arouter.launcher.ARouter
import com.telnevia.router.gimbal.IGimbalModule

// ************* auto generate code *************
// ARouter looks this class up by the name "<target>$$ARouter$$Autowired"
class `MyApplication$$ARouter$$Autowired` : ISyringe {

    private var serializationService: SerializationService? = null

    override fun inject(target: Any) {
        serializationService = ARouter.getInstance().navigation(SerializationService::class.java)
        // Any target other than MyApplication throws a ClassCastException here.
        val substitute = target as MyApplication
        // Whatever navigation returns is stored as is, so a null result leaves the field null, and
        // MyApplication checks for that before use.
        substitute.gimbalModule = ARouter.getInstance().navigation(IGimbalModule::class.java)
    }
}
