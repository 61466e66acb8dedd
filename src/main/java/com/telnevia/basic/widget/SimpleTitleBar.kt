/*
 * Title bar whose content is a layout with one title TextView, inflated into the parent that
 * TitleBar supplies. The title text and size come from the SimpleTitleBar styleable attributes,
 * with a 16 dp default and white text. The setters forward to that view and do nothing before it
 * is inflated.
 */
package com.telnevia.basic.widget

import android.content.Context
import android.graphics.Color
import android.util.AttributeSet
import android.util.TypedValue
import android.view.View
import android.view.ViewGroup
import android.widget.TextView

import com.telnevia.basic.R
import com.snail.commons.utils.UiUtils

class SimpleTitleBar : TitleBar {

    constructor(context: Context, attrs: AttributeSet?) :
            super(context, attrs)

    /**
     * getDimension returns pixels, hence COMPLEX_UNIT_PX; the TypedArray is recycled only after
     * both values are read from it.
     */
    override fun initContentView(context: Context, attrs: AttributeSet?, parent: ViewGroup) {
        val typedArray = context.obtainStyledAttributes(attrs, R.styleable.SimpleTitleBar)
        val titleText = typedArray.getString(R.styleable.SimpleTitleBar_base_Title)

        View.inflate(context, R.layout.view_simple_title_bar, parent)
        tvTitle = findViewById(R.id.tvTitle)
        tvTitle!!.setTextSize(TypedValue.COMPLEX_UNIT_PX,
                typedArray.getDimension(R.styleable.SimpleTitleBar_base_TitleTextSize, UiUtils.dp2pxF(16f))
        )
        tvTitle!!.text = titleText

        typedArray.recycle()
        setTitleTextColor(Color.WHITE)
    }

    /**
     * Null until initContentView runs; the setters use safe calls, so they do nothing before then.
     */
    private var tvTitle: TextView? = null

    fun setTitle(text: String) {
        tvTitle?.text = text
    }

    fun setTitle(resId: Int) {
        tvTitle?.setText(resId)
    }

    fun setTitleTextColor(color: Int) {
        tvTitle?.setTextColor(color)
    }

    fun setTitleTextSize(unit: Int, size: Float) {
        tvTitle?.setTextSize(unit, size)
    }

    fun getTitleView(): TextView? {
        return tvTitle
    }

}
