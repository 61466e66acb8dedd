/*
 * Contract for attaching event listening to a given FragmentActivity.
 */
package com.telnevia.gimbal.model

import androidx.fragment.app.FragmentActivity

interface IGimbalEventListener {
    fun listen(activity: FragmentActivity)
}
