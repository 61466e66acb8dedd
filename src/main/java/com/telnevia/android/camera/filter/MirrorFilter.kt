package com.telnevia.android.camera.filter

import android.content.res.Resources
import com.telnevia.android.camera.gl.GLUtil

/**
 * 镜像滤镜
 */
class MirrorFilter(vertexShader: String, fragmentShader: String) :
    GPUImageFilter(vertexShader, fragmentShader) {

    companion object {

        const val ORIENTATION_TOP = 0 //0度
        const val ORIENTATION_RIGHT = 270 //270度
        const val ORIENTATION_LEFT = 90 //90度
        const val ORIENTATION_BOTTOM = 180 //180度

        /**
         * @param srcOrientation: 原图片方向
         */
        fun getInstance(resources: Resources, srcOrientation: Int): MirrorFilter {
            // Each orientation selects the shader named for the opposite side, for example 180
            // selects the left shader. Any value other than 90, 180 or 270 uses right_mirror.frag.
            var fragmentShaderName: String = when (srcOrientation) {
                ORIENTATION_BOTTOM -> "left_mirror.frag"
                ORIENTATION_LEFT -> "bottom_mirror.frag"
                ORIENTATION_RIGHT -> "top_mirror.frag"
                else -> "right_mirror.frag"
            }
            val vertexShader = GLUtil.loadFromAssetsFile("vertex.glsl", resources)
            return MirrorFilter(vertexShader, GLUtil.loadFromAssetsFile(fragmentShaderName, resources))
        }


        /**
         * @param showOrientation  显示图片需要旋转的角度
         * @param deviceOrientation  设备方向
         */
        fun getInstance(
            resources: Resources,
            showOrientation: Int,
            deviceOrientation: Int
        ): MirrorFilter {
            // Kotlin's % keeps the sign of the dividend. For example, (90 - 270) % 360 is -180,
            // so 360 is added and the remainder taken again to bring it into 0..359.
            return getInstance(resources, ((showOrientation - deviceOrientation) % 360 + 360) % 360)
        }
    }
}
