/*
 * Fills in a CameraFragment's dependencies when ARouter injects it: it looks up the serialization
 * service and sets the fragment's gimbalModule to the IGimbalModule service that ARouter's
 * navigation returns.
 */
package com.telnevia.android.camera

import com.alibaba.android.arouter.facade.service.SerializationService
import com.alibaba.android.arouter.facade.template.ISyringe
import com.alibaba.android.arouter.launcher.ARouter
import com.telnevia.router.gimbal.IGimbalModule

// ARouter looks this class up by name when injecting CameraFragment
class `CameraFragment$$ARouter$$Autowired` : ISyringe {

    private var serializationService: SerializationService? = null

    /**
     * The target is cast without a check, so passing anything other than a CameraFragment throws
     * ClassCastException.
     */
    override fun inject(target: Any?) {

        serializationService = ARouter.getInstance().navigation(SerializationService::class.java)

        (target as CameraFragment).gimbalModule = ARouter.getInstance().navigation(IGimbalModule::class.java)

    }

}
