/*
 * Registers the camera module at ARouter path /camera/module. init does nothing, and
 * cameraActivityClassName returns CameraActivity's fully qualified class name.
 */
package com.telnevia.android.camera

import android.content.Context
import com.alibaba.android.arouter.facade.annotation.Route
import com.telnevia.router.camera.ICameraModule

@Route(path = "/camera/module")
class CameraModule : ICameraModule {
    override fun init(context: Context?) {
    }

    override val cameraActivityClassName: String = CameraActivity::class.java.name
}
