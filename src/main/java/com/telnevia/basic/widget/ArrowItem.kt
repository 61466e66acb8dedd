/*
 * A white row with an optional icon, a title, a value text, a message-count badge, a "new" marker,
 * a trailing arrow and top and bottom dividers. The constructor reads the ArrowItem styleable
 * attributes, inflates item_with_arrow into this FrameLayout and applies the values. The setters
 * then change single parts at run time. All child views are looked up in the only constructor, so
 * every lateinit field is set before any setter can run.
 */
package com.telnevia.basic.widget

import android.content.Context
import android.graphics.Color
import android.util.AttributeSet
import android.view.View
import android.widget.FrameLayout
import android.widget.ImageView
import android.widget.TextView
import com.telnevia.basic.R

class ArrowItem : FrameLayout {

    private lateinit var topDivider:View

    private lateinit var bottomDivider:View

    private lateinit var ivIcon:ImageView

    private lateinit var ivArrow:ImageView

    private lateinit var tvContent:TextView

    private lateinit var tvValue:TextView

    private lateinit var tvMsgNum:TextView

    private lateinit var newView:View

    /**
     * By default the top divider and badge are hidden, while the bottom divider, icon and arrow
     * are shown; newView keeps whatever visibility the layout gives it.
     */
    constructor(context: Context,attrs: AttributeSet?) : super(context, attrs) {
        val ta = context.obtainStyledAttributes(attrs, R.styleable.ArrowItem)
        val isTopDividerVisible = ta.getBoolean(R.styleable.ArrowItem_base_TopDividerVisible, false)
        val isBottomDividerVisible = ta.getBoolean(R.styleable.ArrowItem_base_BottomDividerVisible, true)
        val isIconVisible = ta.getBoolean(R.styleable.ArrowItem_base_IconVisible, true)
        val isArrowVisible = ta.getBoolean(R.styleable.ArrowItem_base_ArrowVisible, true)
        val isMsgNumVisible = ta.getBoolean(R.styleable.ArrowItem_base_MsgNumVisible, false)
        val content = ta.getString(R.styleable.ArrowItem_base_Content)
        val value = ta.getString(R.styleable.ArrowItem_base_Value)
        val icon = ta.getDrawable(R.styleable.ArrowItem_base_Icon)
        // -1 means "not set", so the layout's own height is kept unless the attribute is given.
        val contentHeight = ta.getDimensionPixelSize(R.styleable.ArrowItem_base_ContentHeight, -1)
        val padding = ta.getDimensionPixelSize(R.styleable.ArrowItem_base_IconPadding, 0)
        ta.recycle()
        // With this as the root the layout is attached as a child, so the views below are found
        // inside this item.
        val rootLayout = View.inflate(context, R.layout.item_with_arrow, this)
        val rootView = rootLayout.findViewById<View>(R.id.root)
        ivIcon = rootLayout.findViewById(R.id.ivIcon)
        ivArrow = rootLayout.findViewById(R.id.ivArrow)
        // The arrow is always tinted light grey, whatever drawable the layout uses.
        ivArrow.setColorFilter(Color.LTGRAY)
        tvContent = rootLayout.findViewById(R.id.tvContent)
        tvValue = rootLayout.findViewById(R.id.tvValue)
        newView = rootLayout.findViewById(R.id.newView)
        topDivider = rootLayout.findViewById(R.id.topDivider)
        bottomDivider = rootLayout.findViewById(R.id.bottomDivider)
        tvMsgNum = rootLayout.findViewById(R.id.tvMsgNum)
        ivIcon.setPadding(padding, padding, padding, padding)
        // Hidden dividers, badge and arrow use INVISIBLE and still take up space; only the icon
        // (GONE) gives its space back.
        topDivider.visibility = if(isTopDividerVisible) View.VISIBLE else View.INVISIBLE
        bottomDivider.visibility = if(isBottomDividerVisible) View.VISIBLE else View.INVISIBLE
        tvMsgNum.visibility = if(isMsgNumVisible) View.VISIBLE else View.INVISIBLE
        ivArrow.visibility = if(isArrowVisible) View.VISIBLE else View.INVISIBLE
        ivIcon.setImageDrawable(icon)
        ivIcon.visibility = if(isIconVisible) View.VISIBLE else View.GONE
        tvContent.text = content
        tvValue.text = value
        // The check accepts 0, so a height of 0 collapses the row. A positive value such as 48dp
        // in pixels sets both the layout height and the minimum height.
        if (contentHeight >= 0) {
            val lp = rootView.layoutParams
            lp.height = contentHeight
            rootView.minimumHeight = contentHeight
            rootView.layoutParams = lp
        }
        // This is set after super applies the XML attributes, so it replaces any background given
        // in XML.
        setBackgroundColor(Color.WHITE)
    }

    fun setTopDividerVisible(visible:Boolean) {
        topDivider.visibility = if(visible) View.VISIBLE else View.INVISIBLE
    }

    fun setBottomDividerVisible(visible:Boolean) {
        bottomDivider.visibility = if(visible) View.VISIBLE else View.INVISIBLE
    }

    fun setMsgNumVisible(visible:Boolean) {
        tvMsgNum.visibility = if(visible) View.VISIBLE else View.INVISIBLE
    }

    fun setArrowVisible(visible:Boolean) {
        ivArrow.visibility = if(visible) View.VISIBLE else View.INVISIBLE
    }

    fun setNewViewVisible(visible: Boolean) {
        newView.visibility = if(visible) VISIBLE else INVISIBLE
    }

    /**
     * This sets only the text; the badge stays hidden until setMsgNumVisible(true) is called.
     */
    fun setMsgNum(num:Int) {
        tvMsgNum.text = num.toString()
    }

    fun setIconVisible(visible:Boolean) {
        ivIcon.visibility = if(visible) View.VISIBLE else View.GONE
    }

    fun setTitle(text:String) {
        tvContent.text = text
    }

    /**
     * resId must be a string resource; setText(int) looks it up, unlike the String overload.
     */
    fun setTitle(resId:Int) {
        tvContent.setText(resId)
    }

    fun setValue(text:String) {
        tvValue.text = text
    }

    fun setValue(resId:Int) {
        tvValue.setText(resId)
    }
}
