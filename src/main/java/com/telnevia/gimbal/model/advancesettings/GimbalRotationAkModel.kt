/*
 * Reads and writes automatic rotation settings for one device, using four parameter keys, one of
 * which is the wait duration after taking a photo. The requester is created when the model is
 * constructed and is bound to that device and that fixed key list for the model's lifetime.
 * getParams converts the requester's map into an AutoRotation with photoExp filled, and setParams
 * writes all four fields back.
 */
package com.telnevia.gimbal.model.advancesettings

import com.telnevia.basic.interfaces.TagProvider
import com.telnevia.ble.entity.BleDevice
import com.telnevia.ble.extensions.request.OnGetCallback
import com.telnevia.ble.extensions.request.OnSetCallback
import com.telnevia.ble.factory.ExtendedRequesterFactory
import com.telnevia.gimbal.contract.advancesettings.GimbalRotationAkContract
import com.telnevia.gimbal.model.entity.AutoRotation
import com.snail.commons.utils.Logger

class GimbalRotationAkModel(
    device: BleDevice
) : GimbalRotationAkContract.Model, TagProvider {
    companion object {
        private const val COURSE_DELAY_PHOTOGRAPHY_SPEED = "courseDelayPhotographySpeed"
        private const val PITCH_DELAY_PHOTOGRAPHY_SPEED = "pitchDelayPhotographySpeed"
        private const val TIMING_TAKE_PHOTO = "timingTakePhoto"
        private const val TAKE_PHOTO_WAIT_DUTATION = "takePhotoWaitDutation"
    }

    /**
     * Built eagerly at construction, so every get and set on this model goes to the device given
     * to the constructor.
     */
    private val requester = ExtendedRequesterFactory().getMixParamsRequester(
        device, mutableListOf(
            COURSE_DELAY_PHOTOGRAPHY_SPEED,
            PITCH_DELAY_PHOTOGRAPHY_SPEED,
            TIMING_TAKE_PHOTO,
            TAKE_PHOTO_WAIT_DUTATION
        )
    )

    override fun getParams(refresh: Boolean, callback: OnGetCallback<AutoRotation>?) {
        requester.getParams(refresh, object : OnGetCallback<Map<String, Any>> {
            override fun onDataGet(params: Map<String, Any>) {
                val course = (params[COURSE_DELAY_PHOTOGRAPHY_SPEED] as? Int) ?: 0
                val pitch = (params[PITCH_DELAY_PHOTOGRAPHY_SPEED] as? Int) ?: 0
                val photoInterval = (params[TIMING_TAKE_PHOTO] as? Int) ?: 0
                // Like the other three keys, a missing or non-Int wait duration becomes 0 rather
                // than failing the read.
                val photoExp = (params[TAKE_PHOTO_WAIT_DUTATION] as? Int) ?: 0
                callback?.onDataGet(
                    AutoRotation(
                        course,
                        pitch,
                        photoInterval,
                        photoExp
                    )
                )
            }

            override fun onFail(msg: String) {
                Logger.e(logTag(), msg)
                callback?.onFail(msg)
            }
        })
    }

    /**
     * Maps photoExp to the wait-duration key and sends all four values in one request.
     */
    override fun setParams(params: AutoRotation, callback: OnSetCallback?) {
        val map = HashMap<String, Any>()
        map[COURSE_DELAY_PHOTOGRAPHY_SPEED] = params.course
        map[PITCH_DELAY_PHOTOGRAPHY_SPEED] = params.pitch
        map[TIMING_TAKE_PHOTO] = params.photoInterval
        map[TAKE_PHOTO_WAIT_DUTATION] = params.photoExp
        requester.setParams(map, callback)
    }

    /**
     * Does nothing; the requester is not released here.
     */
    override fun destory() {
    }
}
