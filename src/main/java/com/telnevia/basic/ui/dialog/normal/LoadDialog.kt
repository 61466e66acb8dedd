/*
 * Modal loading dialog: a 160dp square with a white rounded background, a blue progress indicator
 * and an optional message line. Both setText overloads hide the message whenever the text ends up
 * empty, so it starts hidden until a caller sets text. Because it inherits from AutoDismissDialog,
 * an overridden autoDismissController is enabled on show and disabled on dismiss or cancel.
 * Through Rotatable, rotate turns the whole content view to the requested angle, skipping calls
 * that repeat the last angle applied.
 */
package com.telnevia.basic.ui.dialog.normal

import android.app.Activity
import android.graphics.Color
import android.text.TextUtils
import android.view.View
import android.widget.TextView
import androidx.core.content.ContextCompat
import com.telnevia.basic.R
import com.telnevia.basic.interfaces.Rotatable
import com.telnevia.basic.ui.dialog.AutoDismissDialog
import com.snail.commons.entity.SolidDrawableBuilder
import com.snail.commons.utils.UiUtils
import com.wang.avi.AVLoadingIndicatorView

/**
 * 加载Dialog
 */
open class LoadDialog(activity: Activity) : AutoDismissDialog(activity, R.layout.dialog_load), Rotatable {

    private val indicator: AVLoadingIndicatorView = getView().findViewById(R.id.indicator)
    private val tvMsg: TextView = getView().findViewById(R.id.tvMsg)
    /**
     * Starts at -1, so the first rotate call, even rotate(0), always writes the view's rotation.
     */
    private var currentRotation = -1

    init {
        setSize(UiUtils.dp2px(160f), UiUtils.dp2px(160f))
        setIndicatorColor(ContextCompat.getColor(activity, R.color.text_color_blue))
        indicator.show()
        val builder = SolidDrawableBuilder()
        builder.setNormalColor(Color.WHITE)
        // Corner radius matches setBackgroundColor, which rebuilds the same shape with a different
        // fill.
        builder.round(UiUtils.dp2pxF(8f))
        getView().background = builder.build()
        isCancelable = false
        // Empty text leaves the message GONE, so only the indicator shows until setText is called
        // with content.
        setText("")
    }

    /**
     * 设置背景
     */
    fun setBackgroundColor(color: Int) {
        val builder = SolidDrawableBuilder()
        builder.setNormalColor(color)
        builder.round(UiUtils.dp2pxF(8f))
        getView().background = builder.build()
    }

    /**
     * 设置提示文本，文本为空时隐藏
     */
    fun setText(resId: Int) {
        tvMsg.setText(resId)
        // Checks the text the TextView now holds, not resId, so a resource that resolves to an
        // empty string also hides the message.
        tvMsg.visibility = if (TextUtils.isEmpty(tvMsg.text.toString())) View.GONE else View.VISIBLE
    }

    /**
     * 设置提示文本，文本为空时隐藏
     */
    fun setText(text: CharSequence) {
        tvMsg.text = text
        tvMsg.visibility = if (TextUtils.isEmpty(tvMsg.text.toString())) View.GONE else View.VISIBLE
    }

    /**
     * 设置文本颜色
     */
    fun setTextColor(color: Int) {
        tvMsg.setTextColor(color)
    }

    /**
     * 设置indicator颜色
     */
    fun setIndicatorColor(color: Int) {
        indicator.setIndicatorColor(color)
    }

    /**
     * 设置indicator显示
     */
    fun setIndicator(indicatorName: String) {
        indicator.setIndicator(indicatorName)
    }

    /**
     * 旋转交互框
     *
     * @param rotation 目标方向
     */
    override fun rotate(rotation: Int) {
        // Example: rotate(90) twice sets rotation to 90f once; a later rotate(0) resets it.
        if (rotation != currentRotation) {
            currentRotation = rotation
            getView().rotation = rotation.toFloat()
        }
    }
}
