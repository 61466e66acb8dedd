/*
 * Reads and writes a gimbal's adjustable settings through one mixed-parameter requester keyed by
 * string property names. The property list depends on whether the device supports the
 * shooting-scene property. If it does, the list holds the scene; otherwise it holds the four
 * follow-angle values; the four joystick reverse and speed values are added in both cases. get
 * runs when the view attaches and pushes the results to the view as a ShootingScene, a
 * FollowSetting and the two reverse flags, while keeping the two joystick speeds in fields. Both
 * public set overloads build a parameter map that sends those stored speeds back unchanged.
 */
package com.telnevia.gimbal.presenter

import com.telnevia.basic.mvp.BasePresenter
import com.telnevia.basic.mvp.IModel
import com.telnevia.ble.data.FollowSetting
import com.telnevia.ble.entity.FYProduct
import com.telnevia.ble.extensions.data.ShootingScene
import com.telnevia.ble.extensions.request.OnGetCallback
import com.telnevia.ble.extensions.request.OnSetCallback
import com.telnevia.ble.extensions.request.SettingRequester
import com.telnevia.ble.factory.ExtendedRequesterFactory
import com.telnevia.gimbal.contract.GimbalSettingsContract
import com.snail.commons.utils.Logger

class GimbalSettingsPresenter(view: GimbalSettingsContract.View) :
    BasePresenter<GimbalSettingsContract.View, IModel>(view, null),
    GimbalSettingsContract.Presenter {
    /**
     * These strings are the property names handed to the requester and also the keys of the maps
     * it returns and accepts.
     */
    companion object {
        private const val TAG = "GimbalScenePresenter"

        // 拍摄场景
        private const val JOYSTICK_COURSE_REVERSE = "joystickCourseIfReverse"
        private const val JOYSTICK_PITCH_REVERSE = "joystickPitchIfReverse"
        private const val JOYSTICK_COURSE_SPEED = "joystickCourseSpeed"
        private const val JOYSTICK_PITCH_SPEED = "joystickPitchSpeed"
        private const val SHOOTING_SCENE = "shootingScene"

        // 跟随角度
        private const val PITCH_FOLLOW_DEAD_AREA = "pitchFollowDeadArea"
        private const val COURSE_FOLLOW_DEAD_AREA = "courseFollowDeadArea"
        private const val PITCH_FOLLOW_SPEED = "pitchFollowSpeed"
        private const val COURSE_FOLLOW_SPEED = "courseFollowSpeed"
    }

    private var requester: SettingRequester<Map<String?, Any?>, Map<String?, Any?>>? = null
    /**
     * The joystick speeds last read by get, starting at 0. The view never supplies speeds, so
     * every set sends these values back.
     */
    private var courseSpeed = 0
    private var pitchSpeed = 0

    /**
     * Null unless the active device is connected, so supportShootingScene then looks up a property
     * taken from a null product.
     */
    private val product: FYProduct?
        get() {
            val bleDevice = device
            return if (bleDevice != null && bleDevice.isConnected) bleDevice.product else null
        }

    /**
     * Each read while requester is null builds a fresh requester from the current device, and it
     * returns null without a device. A scene-capable device gets 5 properties (the scene plus 4
     * joystick values); any other device gets 8 (4 follow values plus 4 joystick values).
     */
    private val requesterInternal: SettingRequester<Map<String?, Any?>, Map<String?, Any?>>?
        get() {
            if (device != null && requester == null) {
                val propList = ArrayList<String>()
                //是否支持创意场景
                if (supportShootingScene()) {
                    propList.add(SHOOTING_SCENE)
                } else {
                    //跟随角度
                    propList.add(PITCH_FOLLOW_DEAD_AREA)
                    propList.add(COURSE_FOLLOW_DEAD_AREA)
                    propList.add(PITCH_FOLLOW_SPEED)
                    propList.add(COURSE_FOLLOW_SPEED)
                }
                // 拍摄场景
                propList.add(JOYSTICK_COURSE_REVERSE)
                propList.add(JOYSTICK_COURSE_SPEED)
                propList.add(JOYSTICK_PITCH_REVERSE)
                propList.add(JOYSTICK_PITCH_SPEED)

                val factory = ExtendedRequesterFactory()
                // The generic cast is unchecked, so it cannot fail here; a wrong value type would
                // surface only when values are cast on read.
                @Suppress("UNCHECKED_CAST")
                return factory.getMixParamsRequester(device!!, propList) as SettingRequester<Map<String?, Any?>, Map<String?, Any?>>
            }
            return null
        }

    override fun supportShootingScene(): Boolean {
        // device!! follows the null check. The property argument comes from product and can
        // therefore be null when the device is not connected.
        return device != null && device!!.supportProperty(product?.propShootingScene)
    }

    protected override fun onAttachView() {
        get()
    }

    /**
     * Does nothing without a device or requester, so no loading indicator appears in that case.
     * The first argument to getParams is true only for devices whose protocolType is 2.
     */
    override fun get() {
        if (requesterInternal != null && device != null) {
            view?.showLoading()
            requesterInternal?.getParams(
                device?.product?.protocolType == 2,
                object : OnGetCallback<Map<String?, Any?>> {
                    override fun onDataGet(params: Map<String?, Any?>) {
                        view?.hideLoading()
                        view?.onGetSuccess()
//                        拍摄场景
                        val scene = params[SHOOTING_SCENE]
                        // A missing scene key skips only the scene update; the follow and joystick
                        // parsing below still runs.
                        if (scene != null) {
                            // Hard cast: a non-Int value throws here. ShootingScene is built from
                            // this single integer and exposes mode, dead area, speed and
                            // custom-mode support.
                            val shootingScene = ShootingScene(scene as Int)
                            Logger.d(
                                TAG, "get::" + "scene-mode: " + shootingScene.mode +
                                        ", scene-dead:" + shootingScene.deadArea +
                                        ", scene-speed:" + shootingScene.speed +
                                        ", scene-supportCustom:" + shootingScene.isSupportCustomMode
                            )
                            view?.updateParams(shootingScene)
                        }
                        //角度跟随
                        val pitchFollowDeadArea = params[PITCH_FOLLOW_DEAD_AREA]
                        val courseFollowDeadArea = params[COURSE_FOLLOW_DEAD_AREA]
                        val pitchFollowSpeed = params[PITCH_FOLLOW_SPEED]
                        val courseFollowSpeed = params[COURSE_FOLLOW_SPEED]
                        // The follow setting reaches the view only when all four values are
                        // present; if any one is missing, the whole update is skipped.
                        if (pitchFollowDeadArea != null && courseFollowDeadArea != null
                            && pitchFollowSpeed != null && courseFollowSpeed != null
                        ) {
                            Logger.d(
                                TAG, "get::" + "courseDeadArea: " + courseFollowDeadArea +
                                        ", courseFollowSpeed:" + courseFollowSpeed +
                                        ", pitchDeadArea:" + pitchFollowDeadArea +
                                        ", pitchFollowSpeed:" + pitchFollowSpeed
                            )
                            // FollowSetting takes the course dead area, course speed, pitch dead
                            // area and pitch speed, in that order, which differs from the order
                            // the keys are read.
                            view?.updateParams(
                                FollowSetting(
                                    courseFollowDeadArea as Int, courseFollowSpeed as Int,
                                    pitchFollowDeadArea as Int, pitchFollowSpeed as Int
                                )
                            )
                        }

                        // Soft casts: a missing or non-Int value becomes 0 instead of throwing, so
                        // a reply without JOYSTICK_COURSE_SPEED leaves courseSpeed at 0.
                        val courseReverse = params[JOYSTICK_COURSE_REVERSE] as? Int ?: 0
                        val pitchReverse = params[JOYSTICK_PITCH_REVERSE] as? Int ?: 0
                        courseSpeed = params[JOYSTICK_COURSE_SPEED] as? Int ?: 0
                        pitchSpeed = params[JOYSTICK_PITCH_SPEED] as? Int ?: 0
                        Logger.d(
                            TAG, "get::" + "courseReverse: " + courseReverse +
                                    ", pitchReverse:" + pitchReverse +
                                    ", courseSpeed:" + courseSpeed +
                                    ", pitchSpeed:" + pitchSpeed
                        )
                        // Only the reverse flags go to the view; the speeds stay in the fields for
                        // later set calls.
                        view?.updateParams(courseReverse, pitchReverse)
                    }


                    // On failure the stored speeds keep their previous values.
                    override fun onFail(msg: String) {
                        Logger.d(TAG, "onFail: $msg")
                        view?.hideLoading()
                        view?.showGetFailedPrompt()
                    }
                })
        }
    }

    /**
     * Silently does nothing without a device or requester. Only scene.mode is sent for the scene;
     * deadArea and speed appear only in the log.
     */
    override fun set(scene: ShootingScene, courseReverse: Int, pitchReverse: Int) {
        if (requesterInternal != null && device != null) {
            val params = HashMap<String?, Any?>()
            params[SHOOTING_SCENE] = scene.mode
            params[JOYSTICK_COURSE_REVERSE] = courseReverse
            params[JOYSTICK_PITCH_REVERSE] = pitchReverse
            // Writes back the speeds from the last get, so joystick speed is left as read, or sent
            // as 0 if no get has succeeded yet.
            params[JOYSTICK_COURSE_SPEED] = courseSpeed
            params[JOYSTICK_PITCH_SPEED] = pitchSpeed
            Logger.d(
                TAG, "set::" + "scene-mode: " + scene.mode +
                        ", scene-dead:" + scene.deadArea +
                        ", scene-speed:" + scene.speed +
                        ", courseReverse:" + courseReverse +
                        ", pitchReverse:" + pitchReverse
            )
            set(params)
        }
    }

    /**
     * The follow-angle variant: it sends the four follow keys plus the joystick keys, with no
     * scene key.
     */
    override fun set(followSetting: FollowSetting, courseReverse: Int, pitchReverse: Int) {
        if (requesterInternal != null && device != null) {
            val params = HashMap<String?, Any?>()
            params[PITCH_FOLLOW_DEAD_AREA] = followSetting.pitchDead
            params[COURSE_FOLLOW_DEAD_AREA] = followSetting.courseDead
            params[PITCH_FOLLOW_SPEED] = followSetting.pitchSpeed
            params[COURSE_FOLLOW_SPEED] = followSetting.courseSpeed
            params[JOYSTICK_COURSE_REVERSE] = courseReverse
            params[JOYSTICK_PITCH_REVERSE] = pitchReverse
            params[JOYSTICK_COURSE_SPEED] = courseSpeed
            params[JOYSTICK_PITCH_SPEED] = pitchSpeed
            Logger.d(
                TAG, "set::" + "pitchDead: " + followSetting.pitchDead +
                        ", courseDead:" + followSetting.courseDead +
                        ", pitchSpeed:" + followSetting.pitchSpeed +
                        ", courseSpeed:" + followSetting.courseSpeed +
                        ", courseReverse:" + courseReverse +
                        ", pitchReverse:" + pitchReverse
            )
            set(params)
        }
    }

    /**
     * Shared by both public overloads. It shows loading, and each callback hides it before showing
     * a success or failure prompt.
     */
    private fun set(params: Map<String?, Any?>) {
        view?.showLoading()
        requesterInternal?.setParams(params, object : OnSetCallback {
            override fun onSuccess() {
                view?.hideLoading()
                view?.showSetSuccessPrompt()
            }

            override fun onFail(msg: String) {
                Logger.d(TAG, "onFail: $msg")
                view?.hideLoading()
                view?.showSetFailedPrompt()
            }
        })
    }
}
