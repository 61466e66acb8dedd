/*
 * A dialog for choosing between phone and Bluetooth SCO audio input, which drives a
 * BtScoController. It loads two holders from the layout, one for each source. Tapping the
 * Bluetooth row starts SCO, but the highlight changes only when the controller reports success.
 * Tapping the phone row highlights it at once and stops SCO. updateViews(Boolean) posts the chosen
 * source on the module event bus and recolours every holder, so the broadcast and the highlight
 * always agree. Public helpers let callers start, stop or query SCO without opening the dialog.
 */
package com.telnevia.android.camera.bluemic

import android.app.Activity
import android.graphics.Color
import android.view.View
import android.widget.ImageView
import android.widget.TextView
import com.telnevia.android.camera.InternalCameraModule
import com.telnevia.android.camera.R
import com.telnevia.android.camera.dialog.SelectableDialog
import com.telnevia.android.camera.entity.EventData
import com.snail.commons.utils.ToastUtils

class ChooseVoiceSrcDialog(activity: Activity) : SelectableDialog<ChooseVoiceSrcDialog.Holder>(activity, R.layout.dialog_voice_phone_bt) {
    private val controller = BtScoController(activity)

    init {
        // Success moves the highlight to Bluetooth, while a failure only shows a toast and leaves
        // the current highlight as it is.
        controller.callback = object : BtScoController.OperateCallback {
            override fun onSuccess() {
                updateViews(true)
            }

            override fun onFail(e: String) {
                ToastUtils.showShort(R.string.bt_sco_switch_fail)
            }
        }
        // The dialog starts with the phone source shown and broadcast, whatever the real SCO state
        // is; updateViews() can bring it back in line.
        updateViews(false)
    }

    override fun loadHolders() {
        // The first argument marks the row: false is the phone and true is Bluetooth, and
        // updateViews matches on this flag.
        holderList.add(Holder(false, view.findViewById<View>(R.id.layoutVoicePhone), view.findViewById<TextView>(R.id.tvVoicePhone), view.findViewById<ImageView>(R.id.ivVoicePhone)))
        holderList.add(Holder(true, view.findViewById<View>(R.id.layoutVoiceBt), view.findViewById<TextView>(R.id.tvVoiceBt), view.findViewById<ImageView>(R.id.ivVoiceBt)))
    }

    inner class Holder(val isVoiceBt: Boolean, private val layoutView: View, val tv: TextView, val iv: ImageView) : SelectableDialog.Holder(layoutView) {

        init {
            this.layout.setOnClickListener {
                if (isVoiceBt) {
                    controller.start()
                } else {
                    updateViews(false)
                    controller.stop()
                }
                // The dialog closes right after the tap, before the asynchronous SCO start has
                // finished, so the result arrives later through the controller callback.
                dismiss()
            }
        }

        override val layout: View
            get() = layoutView
    }

    internal fun updateViews(isVoiceBt: Boolean) {
        InternalCameraModule.instance.eventBus.post(
                EventData("com.feiyu.current_voice_src",
                        isVoiceBt))
        // The holder whose flag matches gets selectColor and selectedFrame, and every other holder
        // is reset to white and normalFrame.
        for (holder in holderList) {
            if (holder.isVoiceBt == isVoiceBt) {
                holder.iv.setColorFilter(selectColor)
                holder.tv.setTextColor(selectColor)
                holder.layout.background = selectedFrame
            } else {
                holder.iv.setColorFilter(Color.WHITE)
                holder.tv.setTextColor(Color.WHITE)
                holder.layout.background = normalFrame
            }
        }
    }

    /**
     * Skips the start when SCO is unavailable off-call, which avoids the failure toast that
     * start() would otherwise cause.
     */
    fun startBluetoothSco() {
        if (controller.isSupport()) {
            controller.start()
        }
    }

    /**
     * Syncs the highlight and the bus event with the actual SCO state.
     */
    fun updateViews() {
        updateViews(controller.isBluetoothScoOn())
    }

    fun isBluetoothScoAvailable(): Boolean {
       return controller.isSupport()
    }

    fun isBluetoothScoOn(): Boolean {
        return controller.isBluetoothScoOn()
    }

    fun stopBluetoothSco() {
        InternalCameraModule.instance.eventBus.post(
                EventData("com.feiyu.current_voice_src",
                        false))
        updateViews(false)
        controller.stop()
    }
}
