/*
 * Starts a track-delay run for the selected item. Item 0 sets the stored time-lapse duration and
 * continues in the duration callback. Any other item toggles plain video recording.
 */
package com.telnevia.android.camera

import com.telnevia.basic.util.getMMKV

internal class CameraFragmentTrackDelayStartAction(
    val fragment: CameraFragment,
    private val currentItem: Int
) : () -> Unit {
    override fun invoke() {
        perform()
    }

    private fun perform() {
        if (currentItem == 0) {
            // An unset mode defaults to 11. Only mode 10 counts as time lapse, so item 0 in any
            // other mode does nothing. The duration defaults to 1.
            val type = getMMKV().decodeInt("mmkv_camera_video_mode_selected", 11)
            val isTimeLapse = type == 10
            if (isTimeLapse) {
                fragment.delayPathService?.setDuration(getMMKV().decodeInt("mmkv_camera_time_lapse_duration", 1),CameraFragmentTrackDelaySetDurationCallback(this))
            }
        } else {
            fragment.startOrStopVideo()
        }
    }

}
