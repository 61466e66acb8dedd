/*
 * Stops the shared Ble scan whenever the attached view is clicked.
 */
package com.telnevia.gimbal.ui.fragment

import android.view.View
import com.snail.easyble.core.Ble

internal object StopScanClickListener : View.OnClickListener {
    override fun onClick(v: View) {
        Ble.getInstance().stopScan()
    }
}
