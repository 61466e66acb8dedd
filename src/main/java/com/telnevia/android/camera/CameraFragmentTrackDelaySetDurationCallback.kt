/*
 * Handles the result of setting the time-lapse duration. On success it waits one second and then
 * starts delayPathService, showing a toast if the start fails. On failure it shows a time-setting
 * toast.
 */
package com.telnevia.android.camera

import com.snail.commons.utils.Logger
import com.snail.commons.utils.ToastUtils

internal class CameraFragmentTrackDelaySetDurationCallback(private val action: CameraFragmentTrackDelayStartAction) : (Boolean) -> Unit {
    override fun invoke(success: Boolean) {
        if (success) {
            Logger.e("TRACK_DELAY", "  delayPathService?.setDuration== == ==  $success")
            // This blocks whatever thread delivers the callback for a full second before start is
            // called.
            Thread.sleep(1000)
            action.fragment.delayPathService?.start {
                if (!it) {
                    ToastUtils.showShort(action.fragment.getString(R.string.tv_delay_start_failed))
                }
            }
        } else {
            ToastUtils.showShort(action.fragment.getString(R.string.tv_time_setting_failed))
        }
    }

}
