/*
 * Carries one shooting scene's mode code plus optional speed and deadArea values, where -1 means
 * unset.
 */
package com.telnevia.ble.extensions.data

/**
 * 拍摄场景类型，表明了多轴软件的拍摄场景
 */
class ShootingScene(val mode: Int) {

    companion object {
        // 默认模式
        const val MODE_DEFAULT = 0

        // 丝滑跟随模式
        const val MODE_SMOOTH = 1

        // 运动防抖模式
        const val MODE_MOTION = 2

        // 自定义 3 轴配置
        const val MODE_CUSTOM = 3
    }

    /**
     * Starts false, and only code inside this module can change it.
     */
    var isSupportCustomMode = false
        internal set

    /**
     * 三轴更新频率，-1为无效值。
     */
    var speed = -1

    /**
     * 转向延时，-1为无效值。
     */
    var deadArea = -1

}
