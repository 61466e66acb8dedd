/*
 * Frames a subclass layout inside a shared dialog shell with a title bar, back and close icons, an
 * optional text button with a loading indicator, and a rounded themed background. Each time the
 * dialog is shown, it starts an orientation listener, reads the current rotation and sizes the
 * content. Later rotation changes resize and rotate the content again while autoRotation is true,
 * and the listener stops on dismiss. Subclasses report their content height through
 * getSubviewHeight, and updateSize turns it into the container height, capped by the screen size.
 */
package com.telnevia.basic.ui.dialog.styleable

import android.app.Activity
import android.graphics.Color
import android.os.Bundle
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.RelativeLayout
import android.widget.TextView

import androidx.annotation.CallSuper
import androidx.annotation.LayoutRes
import androidx.annotation.StringRes
import androidx.core.content.ContextCompat

import com.telnevia.basic.R
import com.telnevia.basic.model.OrientationListener
import com.telnevia.basic.model.entity.Theme
import com.snail.commons.entity.SolidDrawableBuilder
import com.snail.commons.utils.UiUtils
import com.wang.avi.AVLoadingIndicatorView

import kotlin.jvm.JvmOverloads
import kotlin.math.max

/**
 * resid is the subclass layout, inflated into the container; the outer layout is always
 * dialog_simple.
 */
abstract class SimpleDialog @JvmOverloads constructor(activity: Activity, @LayoutRes resid: Int, private val titleBarVisible: Boolean, parameter: Bundle? = null) : AbstractDialog(activity, R.layout.dialog_simple, parameter) {
    protected val tvTitle = view.findViewById<TextView>(R.id.tvTitle)

    private val layoutContent = view.findViewById<RelativeLayout>(R.id.layoutContent)

    private val layoutTitle = view.findViewById<RelativeLayout>(R.id.layoutTitle)

    private val layoutBgView = view.findViewById<LinearLayout>(R.id.layoutBgView)

    private val ivClose = view.findViewById<ImageView>(R.id.ivClose)

    private val ivBack = view.findViewById<ImageView>(R.id.ivBack)

    private val tvEnd = view.findViewById<TextView>(R.id.tvEnd)

    private val loadingIndicator: AVLoadingIndicatorView = view.findViewById(R.id.indicator)

    protected val contentContainer: ViewGroup = view.findViewById(R.id.container)

    private var orientationListener: OrientationListener? = null

    /**
     * Rotation in degrees as reported by OrientationListener; only 0 and 180 count as portrait.
     */
    private var currentRotation = 0

    /**
     * When false, rotation changes after showing are ignored; the rotation read in onShow still
     * applies.
     */
    var autoRotation = true

    init {
        View.inflate(activity, resid, contentContainer)
        layoutTitle.visibility = if (titleBarVisible) View.VISIBLE else View.GONE
        // Back reopens the previous dialog and delivers any pending result, while close only
        // dismisses this one.
        ivBack.setOnClickListener { showPrevious() }
        ivClose.setOnClickListener { dismiss() }
        tvEnd.visibility = View.GONE
        loadingIndicator.visibility = View.GONE
    }

    /**
     * Height in pixels of the subclass content for the given orientation, before the title bar and
     * padding are added.
     */
    protected abstract fun getSubviewHeight(portrait: Boolean): Int

    override fun loadTheme() {
        super.loadTheme()
        // BLACK only sets the background; WHITE also swaps the close icon and darkens the back
        // icon and title so they stay visible on white.
        theme?.let {
            when (it) {
                Theme.BLACK -> {
                    val background = SolidDrawableBuilder()
                    background.setNormalColor(ContextCompat.getColor(activity, R.color.dialog_bg))
                    background.round(UiUtils.dp2pxF(10f))
                    layoutBgView.background = background.build()
                    layoutBgView.background = background.build()
                }
                Theme.WHITE -> {
                    val background = SolidDrawableBuilder()
                    background.setNormalColor(Color.WHITE)
                    background.round(UiUtils.dp2pxF(10f))
                    layoutBgView.background = background.build()
                    ivBack.setColorFilter(ContextCompat.getColor(activity, R.color.text_color))
                    ivClose.setImageResource(R.drawable.close_light_grag)
                    tvTitle.setTextColor(ContextCompat.getColor(activity, R.color.text_color))
                }
            }
        }
    }

    override fun onDismiss() {
        super.onDismiss()
        // The listener is kept and restarted on the next show rather than recreated.
        orientationListener?.stop()
    }

    protected fun hideCloseIcon() {
        ivClose.visibility = View.INVISIBLE
    }

    /**
     * The button stays hidden, as init leaves it, until this is called.
     */
    protected fun setTitleBarEndButton(@StringRes resid: Int, listener: View.OnClickListener) {
        tvEnd.visibility = View.VISIBLE
        tvEnd.setText(resid)
        tvEnd.setOnClickListener(listener)
    }

    protected fun setTitleBarEndLoadingVisible(visible: Boolean) {
        if (visible) {
            loadingIndicator.visibility = View.VISIBLE
            loadingIndicator.show()
        } else {
            loadingIndicator.visibility = View.GONE
            loadingIndicator.hide()
        }
    }

    protected fun setTitleBarEndButtonVisible(visible: Boolean) {
        if (visible) {
            tvEnd.visibility = View.VISIBLE
        } else {
            tvEnd.visibility = View.GONE
        }
    }

    fun setTitle(@StringRes resid: Int) {
        tvTitle.setText(resid)
    }

    fun setTitle(title: CharSequence) {
        tvTitle.text = title
    }

    protected fun isPortrait(): Boolean {
        return currentRotation == 0 || currentRotation == 180
    }

    override fun onShow() {
        // Created only once; later shows reuse the same listener.
        if (orientationListener == null) {
            orientationListener = object : OrientationListener(activity) {
                override fun onOrientationChanged(orientation: Int) {
                    if (autoRotation && orientation != currentRotation) {
                        currentRotation = orientation
                        updateSize()
                    }
                }
            }
        }
        orientationListener!!.start()
        // Read after start so the first sizing uses the current orientation instead of waiting for
        // a change event.
        currentRotation = orientationListener!!.currentOrientation
        updateSize()
        super.onShow()
    }

    @CallSuper
    protected open fun updateSize() {
        // extra height for the title bar (when shown) and the surrounding padding
        val height = if (titleBarVisible) {
            getSubviewHeight(isPortrait()) + UiUtils.dp2px(76f)
        } else {
            getSubviewHeight(isPortrait()) + UiUtils.dp2px(32f)
        }
        // The cap is 80% of the longer screen side in portrait and the shorter side in landscape.
        // On a 1080x1920 screen in portrait, a 1600px content height is clipped to 1536px, and the
        // width becomes 918px.
        val maxHeight = if (isPortrait()) {
            (max(UiUtils.getDisplayScreenWidth(), UiUtils.getDisplayScreenHeight()) * 0.8).toInt()
        } else {
            Math.min(UiUtils.getDisplayScreenWidth(), UiUtils.getDisplayScreenHeight())
        }
        val containerHeight = if (height > maxHeight) {
            maxHeight
        } else {
            height
        }
        val containerLp = layoutContent.layoutParams
        containerLp.height = containerHeight
        containerLp.width = (UiUtils.getDisplayScreenWidth() * 0.85).toInt()
        // In landscape the dialog height is set to the screen width, to match the content that is
        // rotated below.
        if (isPortrait()) {
            setSize(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT)
        } else {
            setSize(ViewGroup.LayoutParams.MATCH_PARENT, UiUtils.getDisplayScreenWidth())
        }
        layoutContent.layoutParams = containerLp
        // Only the content box is rotated, by the current angle; the window itself keeps its
        // orientation.
        layoutContent.rotation = currentRotation.toFloat()
    }
}
