package com.telnevia.basic.widget

import android.app.Activity
import android.content.Context
import android.util.AttributeSet
import android.view.View
import android.view.ViewGroup
import android.widget.FrameLayout
import android.widget.ImageView
import android.widget.TextView
import com.telnevia.basic.R

/**
 * Title bar with a back button (it closes the activity), a middle part that the subclass fills, an
 * end text button (hidden) and a bottom divider.
 */
abstract class TitleBar(context: Context, attrs: AttributeSet?) : FrameLayout(context, attrs) {
    private val layoutBar: View
    private val ivBack: ImageView
    private val tvEnd: TextView
    private val divider: View

    /**
     * Reads false both when the button is invisible and when it is gone.
     */
    var isBackVisible: Boolean
        get() = ivBack.visibility == View.VISIBLE
        set(value) {
            // INVISIBLE keeps the button's space, so the rest of the bar does not shift.
            ivBack.visibility = if (value) View.VISIBLE else View.INVISIBLE
        }

    init {
        View.inflate(context, R.layout.view_title_bar, this)
        layoutBar = findViewById(R.id.layoutBar)
        ivBack = findViewById(R.id.ivBack)
        tvEnd = findViewById(R.id.tvEnd)
        divider = findViewById(R.id.divider)
        // Closes only when the context is an Activity; in any other context the click does
        // nothing.
        ivBack.setOnClickListener { (context as? Activity)?.onBackPressed() }
        // Called from the constructor, so subclass properties are not yet initialised when
        // initContentView runs.
        initContentView(context, attrs, findViewById(R.id.contentContainer))
    }

    /**
     * Fills the middle of the bar; runs during construction.
     */
    abstract fun initContentView(context: Context, attrs: AttributeSet?, parent: ViewGroup)

    fun setBarHeight(height: Int) {
        // Reassigning the params makes the view lay out again; height is in pixels.
        layoutBar.layoutParams = layoutBar.layoutParams.apply { this.height = height }
    }

    fun setBarBackgroundColor(color: Int) {
        layoutBar.setBackgroundColor(color)
    }

    fun setDivicerVisible(visible: Boolean) {
        // GONE also frees the divider's space.
        divider.visibility = if (visible) View.VISIBLE else View.GONE
    }

    fun setEndTextColor(color: Int) {
        tvEnd.setTextColor(color)
    }
}
