/*
 * Reads and writes a gimbal's automatic rotation settings through one mixed-parameter
 * SettingRequester, and chooses which keys that requester asks for from the device model.
 * getRequester builds the requester on first use and caches it, so the first device passed in
 * fixes the key list and every later call reuses that requester. getParams turns the returned map
 * into an AutoRotation, and setParams flattens an AutoRotation back into a map.
 */
package com.telnevia.gimbal.model.advancesettings

import com.telnevia.ble.entity.BleDevice
import com.telnevia.ble.entity.FYProduct
import com.telnevia.ble.extensions.request.OnGetCallback
import com.telnevia.ble.extensions.request.OnSetCallback
import com.telnevia.ble.extensions.request.SettingRequester
import com.telnevia.ble.factory.ExtendedRequesterFactory
import com.telnevia.gimbal.contract.advancesettings.GimbalRotationContract
import com.telnevia.gimbal.model.entity.AutoRotation
import com.snail.commons.utils.Logger

/**
 * 通用型云台
 */
class GeneralRotationModel : GimbalRotationContract.Model {
    /**
     * Parameter names passed to the requester, both as the list of keys to fetch and as the keys
     * of the get and set maps.
     */
    companion object {
        private const val COURSE_DELAY_PHOTOGRAPHY_SPEED = "courseDelayPhotographySpeed"
        private const val PITCH_DELAY_PHOTOGRAPHY_SPEED = "pitchDelayPhotographySpeed"
        private const val TIMING_TAKE_PHOTO = "timingTakePhoto"
    }

    private val requesterFactory = ExtendedRequesterFactory()

    private var requester: SettingRequester<Map<String, Any>, Map<String, Any>>? = null

    /**
     * For example, a G5 gives rotation type 1, so the cached requester is built with only the
     * course key; an A1000 gives 0 and adds the pitch and timed-photo keys.
     */
    private fun getRequester(device: BleDevice): SettingRequester<Map<String, Any>, Map<String, Any>> {
        if (requester == null) {
            val list = ArrayList<String>()
            list.add(COURSE_DELAY_PHOTOGRAPHY_SPEED)
            // 1: course only, 0: adds pitch and timed photo, otherwise adds pitch
            when (matchDeviceRotation(device)) {
                0 -> {
                    list.add(PITCH_DELAY_PHOTOGRAPHY_SPEED)
                    list.add(TIMING_TAKE_PHOTO)

                }
                2 -> {
                    list.add(PITCH_DELAY_PHOTOGRAPHY_SPEED)
                }
            }
            requester = requesterFactory.getMixParamsRequester(device, list)
        }
        return requester!!
    }

    /**
     * Maps the product model to a rotation type: A1000, A2000 and G6_PLUS give 0, WG2 and G5 give
     * 1, and every other model gives 2.
     */
    override fun matchDeviceRotation(device: BleDevice): Int {
        val product = device.product
        return when (product.model) {
            FYProduct.Model.A1000, FYProduct.Model.A2000, FYProduct.Model.G6_PLUS -> {
                0
            }
            FYProduct.Model.WG2, FYProduct.Model.G5 -> {
                1
            }
            else -> {
                2
            }
        }
    }

    override fun getParams(
        device: BleDevice,
        refresh: Boolean,
        callback: OnGetCallback<AutoRotation>?
    ) {
        getRequester(device).getParams(refresh, object : OnGetCallback<Map<String, Any>> {
            override fun onDataGet(params: Map<String, Any>) {
                // A key that is missing or does not hold an Int reads as 0, so a type 1 device
                // yields AutoRotation(course, 0, 0).
                val course = (params[COURSE_DELAY_PHOTOGRAPHY_SPEED] as? Int) ?: 0
                val pitch = (params[PITCH_DELAY_PHOTOGRAPHY_SPEED] as? Int) ?: 0
                val photoInterval = (params[TIMING_TAKE_PHOTO] as? Int) ?: 0
                callback?.onDataGet(AutoRotation(course, pitch, photoInterval))
            }

            override fun onFail(msg: String) {
                Logger.e(javaClass.simpleName, msg)
                callback?.onFail(msg)
            }
        })
    }

    override fun setParams(device: BleDevice, params: AutoRotation, callback: OnSetCallback?) {
        // Puts all three keys, whatever rotation type the requester was built for.
        val map = HashMap<String, Any>()
        map[COURSE_DELAY_PHOTOGRAPHY_SPEED] = params.course
        map[PITCH_DELAY_PHOTOGRAPHY_SPEED] = params.pitch
        map[TIMING_TAKE_PHOTO] = params.photoInterval
        getRequester(device).setParams(map, callback)
    }

    /**
     * Does nothing, so the cached requester stays in place for later calls.
     */
    override fun destory() {
    }

}
