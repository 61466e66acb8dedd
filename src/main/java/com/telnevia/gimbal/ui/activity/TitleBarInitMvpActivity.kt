/*
 * Base MVP activity that gives its subclasses one shared title bar style to apply to their own
 * SimpleTitleBar.
 */
package com.telnevia.gimbal.ui.activity

import android.graphics.Color
import android.util.TypedValue
import androidx.core.content.ContextCompat
import com.telnevia.basic.mvp.BaseMvpActivity
import com.telnevia.basic.mvp.IPresenter
import com.telnevia.basic.mvp.IView
import com.telnevia.basic.widget.SimpleTitleBar
import com.telnevia.gimbal.R
import com.snail.commons.utils.UiUtils

abstract class TitleBarInitMvpActivity<V:IView,P:IPresenter<V>> : BaseMvpActivity<V,P>(){

    /**
     * 初始化标题栏
     */
    fun initTitleBar(titleBar: SimpleTitleBar){
        // Produces a 46dp transparent bar with no divider, an 18sp title and blue end text taken
        // from this activity's resources.
        titleBar.apply{
            setBarHeight(UiUtils.dp2px(46f))
            setBarBackgroundColor(Color.TRANSPARENT)
            setDivicerVisible(false)
            setTitleTextSize(TypedValue.COMPLEX_UNIT_SP,18f)
            setEndTextColor(ContextCompat.getColor(this@TitleBarInitMvpActivity,R.color.text_color_blue))
        }
    }
}
