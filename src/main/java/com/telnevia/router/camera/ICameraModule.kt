/*
 * ARouter provider that supplies the camera activity's class name as a String.
 */
package com.telnevia.router.camera

import com.alibaba.android.arouter.facade.template.IProvider

interface ICameraModule : IProvider {
    val cameraActivityClassName: String
}
