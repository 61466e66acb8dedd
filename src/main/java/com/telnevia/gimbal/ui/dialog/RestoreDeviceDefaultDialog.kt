/*
 * A confirmation dialog that restores a BLE device's default settings. On OK it sends a single set
 * request through the device's communicator, swaps the confirm buttons for a loading indicator,
 * and waits a fixed 2000 ms. It then clears the manager's cache for the device, shows the done
 * text and posts a restore event on the Gimbal event bus. The dialog closes 1000 ms after that,
 * about 3 s after OK.
 */
package com.telnevia.gimbal.ui.dialog

import android.app.Activity
import android.graphics.Color
import android.view.View

import com.telnevia.ble.BleManager
import com.telnevia.ble.entity.BleDevice
import com.telnevia.ble.request.SetRequest
import com.telnevia.gimbal.Gimbal
import com.telnevia.gimbal.R
import com.snail.commons.entity.SolidDrawableBuilder
import com.snail.commons.utils.UiUtils
import com.snail.widget.dialog.BaseDialog
import com.wang.avi.AVLoadingIndicatorView

class RestoreDeviceDefaultDialog(device: BleDevice, activity: Activity):
        BaseDialog(activity, R.layout.dialog_restore_default_settings) {

    init {
        // The width is 80% of the shorter screen side, and the height is a fixed 180dp.
        setSize((Math.min(UiUtils.getDisplayScreenWidth(), UiUtils.getDisplayScreenHeight()) * 0.8).toInt(),
                UiUtils.dp2px(180F))
        val builder = SolidDrawableBuilder()
        builder.setNormalColor(Color.WHITE)
        builder.round(UiUtils.dp2pxF(10F))
        view.background = builder.build()

        val indicator = view.findViewById<AVLoadingIndicatorView>(R.id.indicator)
        val layoutConfirm = view.findViewById<View>(R.id.layoutConfirm)
        val tvResetOk = view.findViewById<View>(R.id.tvResetOk)

        view.findViewById<View>(R.id.tvCancel).setOnClickListener { dismiss() }

        view.findViewById<View>(R.id.tvOk).run {
            setOnClickListener {
                // After confirming, the dialog can no longer be cancelled, so the timed steps
                // below run until the dialog dismisses itself.
                setCancelable(false)
                val builder = BleManager.instance.getCommunicator(device).obtainGeneralRequestBuilder()
                // 56: restore default settings parameter
                builder.addRequest(SetRequest(56))
                builder.buildAndExecSet()
                layoutConfirm.visibility = View.GONE
                indicator.visibility = View.VISIBLE
                indicator.show()
                // The follow-up runs on a timer posted to the dialog's view and does not wait on
                // any result from the request.
                view.postDelayed({
                    // The cache is cleared before the event is posted, so listeners that react to
                    // the event run after the clear.
                    BleManager.instance.clearCache(device)
                    tvResetOk.visibility = View.VISIBLE
                    indicator.visibility = View.GONE
                    Gimbal.instance.eventBus.post("com.telnevia.gimbal.RESTORE_DEFAULT_SETTINGS")
                    view.postDelayed({
                        dismiss()
                    }, 1000L)
                }, 2000L)
            }
        }

    }
}
