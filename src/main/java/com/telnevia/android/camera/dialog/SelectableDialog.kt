/*
 * Base for dialogs built from selectable item holders: it clears the dim, gives the root a
 * translucent rounded background, builds white and accent outline frames for normal and selected
 * items, then has subclasses fill holderList.
 */
package com.telnevia.android.camera.dialog

import android.app.Activity
import android.graphics.Color
import android.graphics.drawable.Drawable
import android.view.View

import androidx.core.content.ContextCompat

import com.telnevia.android.camera.R
import com.snail.commons.utils.ImageUtils
import com.snail.commons.utils.UiUtils
import com.snail.widget.dialog.BaseDialog

/**
 * 可选择的 Dialog 基类。
 */
abstract class SelectableDialog<T : SelectableDialog.Holder>(activity: Activity, redId: Int) : BaseDialog(activity, redId) {

    open class Holder(open val layout: View) { }

    abstract fun loadHolders()

    val holderList = ArrayList<T>()

    var currentRotation: Int = -1

    val selectColor = ContextCompat.getColor(context, R.color.text_color_blue)

    var normalFrame: Drawable? = null
    var selectedFrame: Drawable? = null

    init {
        super.setDimAmount(0.0f)
        view.background = ImageUtils.createDrawable(0x4D000000,
                0, Color.TRANSPARENT, UiUtils.dp2px(8f))

        normalFrame = ImageUtils.createDrawable(Color.TRANSPARENT,
                UiUtils.dp2px(1f), Color.WHITE, UiUtils.dp2px(8f))
        selectedFrame = ImageUtils.createDrawable(Color.TRANSPARENT,
                UiUtils.dp2px(1f), selectColor, UiUtils.dp2px(8f))

        // Runs from the base constructor before subclass property initializers, so implementations
        // may use holderList and the frames but not their own fields.
        loadHolders()
    }

    fun rotate(rotation: Int) {
        // currentRotation starts at -1, so the first call applies any other angle; repeating the
        // same angle does nothing.
        if (rotation != currentRotation) {
            currentRotation = rotation
            holderList.forEach { holder ->
                holder.layout.rotation = rotation.toFloat()
            }
        }
    }
}
