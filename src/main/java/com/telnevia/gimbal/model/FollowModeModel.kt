/*
 * Declares a follow-mode model with a readable and writable mode and a callback for mode changes,
 * gimbal state and set results.
 */
package com.telnevia.gimbal.model

import com.telnevia.ble.data.GimbalState

interface FollowModeModel : SimpleLifecycle {

    var mode: Int

    fun setCallback(callback: FollowModeCallback)

    interface FollowModeCallback {

        fun onModeChange(mode: Int)

        fun onGimbaleState(state: GimbalState)

        fun onModeSetResult(result: Boolean)
    }
}
