/*
 * A small dialog that shows the product image and a looping connecting animation. When the state
 * changes to a result, it shows a success or failure message and closes itself one second later.
 * The state setter drives all the view changes, and model chooses the image each time the dialog
 * is shown. The delayed close is removed in onDismiss, so a close still pending is dropped once
 * the dialog has been dismissed.
 */
package com.telnevia.gimbal.ui.dialog

import android.app.Activity
import android.graphics.Color
import android.graphics.drawable.AnimationDrawable
import android.os.Handler
import android.os.Looper
import android.view.View
import android.widget.ImageView
import android.widget.TextView

import androidx.core.content.ContextCompat

import com.telnevia.ble.entity.FYProduct
import com.telnevia.gimbal.R
import com.telnevia.gimbal.util.GimbalUtils
import com.snail.commons.entity.SolidDrawableBuilder
import com.snail.commons.utils.UiUtils
import com.snail.widget.dialog.BaseDialog

class ConnectingDialog(activity: Activity): BaseDialog(activity, R.layout.dialog_connecting) {

    private val ivProduct = view.findViewById<ImageView>(R.id.ivProduct)
    private val ivConnecting = view.findViewById<ImageView>(R.id.ivConnecting)
    private val tvResult = view.findViewById<TextView>(R.id.tvResult)

    private val handler = Handler(Looper.getMainLooper())
    /**
     * A single Runnable instance is kept so that removeCallbacks in onDismiss can match the posted
     * one.
     */
    private val dismissRunnable = Runnable { dismiss() }

    companion object {
        const val STATE_CONNECTING = 0
        const val STATE_CONNECTED = 1
        const val STATE_CONNECT_FAIL = 2
    }

    /**
     * Any value other than STATE_CONNECTING hides the animation, shows the result text and
     * schedules a close after 1000 ms. A value other than STATE_CONNECTED counts as failure. The
     * initial 0 does not run the setter, so the views start as the layout defines them.
     */
    var state = 0
        set(value) {
            if (value == STATE_CONNECTING) {
                tvResult.visibility = View.INVISIBLE
                ivConnecting.visibility = View.VISIBLE
            } else {
                tvResult.visibility = View.VISIBLE
                ivConnecting.visibility = View.INVISIBLE

                handler.postDelayed(dismissRunnable, 1000L)

                if (value == STATE_CONNECTED) {
                    tvResult.setText(R.string.connect_successfully)
                    tvResult.setTextColor(ContextCompat.getColor(context, R.color.text_color_blue))
                } else {
                    tvResult.setText(R.string.connect_failed)
                    tvResult.setTextColor(ContextCompat.getColor(context, R.color.colorError))
                }
            }
            field = value
        }

    /**
     * It is read only in onShow, so it must be set before show to take effect.
     */
    var model: FYProduct.Model = FYProduct.Model.VIMBLE2

    init {
        // The width is 90% of the shorter screen side and the height 80% of that width; for
        // example, a shorter side of 1080 gives 972x777.
        val w = (Math.min(UiUtils.getDisplayScreenWidth(), UiUtils.getDisplayScreenHeight()) * 0.9).toInt()
        setSize(w, (w * 0.8).toInt())

        val root = view.findViewById<View>(R.id.root)
        val builder = SolidDrawableBuilder()
        builder.setNormalColor(Color.WHITE)
        builder.round(UiUtils.dp2pxF(18F))
        root.background = builder.build()

        (ivConnecting.drawable as AnimationDrawable).start()

        // Back presses cannot close the dialog; it closes only through dismiss or the timed close
        // after a result.
        setCancelable(false)
    }

    override fun onShow() {
        ivProduct.setImageResource(GimbalUtils.getProductResId(model))
    }

    override fun onDismiss() {
        handler.removeCallbacks(dismissRunnable)
    }
}
