/*
 * Lists the three mode-key click types, each row showing its configured function number. Tapping a
 * row opens ModeKeyItemConfigActivity with the row index as "item" and the cached function id as
 * "func". The presenter calls the three update methods, which store the id and rewrite the row
 * text. The index order of itemViewIds, itemNames and funcIds must therefore agree with the
 * ModeKeyConfigContract item constants and with the title order used in ModeKeyItemConfigActivity.
 */
package com.telnevia.gimbal.ui.activity.advancesettings

import android.content.Intent
import android.os.Bundle
import android.widget.TextView
import com.telnevia.basic.widget.SimpleTitleBar
import com.telnevia.gimbal.R
import com.telnevia.gimbal.contract.advancesettings.ModeKeyConfigContract
import com.telnevia.gimbal.presenter.advancesettings.ModeKeyConfigPresenter

/**
 * 模式键配置：双击、三击、四击各自的功能，点击进入该项的配置页面
 */
class ModeKeyConfigActivity : GimbalParamsActivity<ModeKeyConfigContract.View, ModeKeyConfigContract.Presenter>(), ModeKeyConfigContract.View {
    private val itemViewIds = intArrayOf(R.id.tvDoubleClick, R.id.tvTripleClick, R.id.tvQuadrupleClick)
    private val itemNames = intArrayOf(R.string.mode_key_double_click, R.string.mode_key_triple_click, R.string.mode_key_quadruple_click)
    /**
     * Each entry stays -1 until the presenter reports that item, so tapping a row earlier passes
     * -1 as "func".
     */
    private val funcIds = intArrayOf(-1, -1, -1)

    override fun createPresenter(): ModeKeyConfigContract.Presenter {
        return ModeKeyConfigPresenter(this)
    }

    override fun getLayoutResId(): Int {
        return R.layout.activity_mode_key_config
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        initTitleBar(findViewById<SimpleTitleBar>(R.id.titleBar).apply { setTitle(R.string.mode_key) })
        itemViewIds.forEachIndexed { item, id ->
            findViewById<TextView>(id).setOnClickListener {
                // funcIds is read at click time, so the latest reported function is passed on.
                startActivity(Intent(this, ModeKeyItemConfigActivity::class.java).putExtra("item", item).putExtra("func", funcIds[item]))
            }
        }
    }

    private fun update(item: Int, funcId: Int) {
        funcIds[item] = funcId
        // For example, the triple-click item with funcId 3 shows the triple-click name, a colon,
        // and R.string.function formatted with 3.
        findViewById<TextView>(itemViewIds[item]).text = "${getString(itemNames[item])}: ${getString(R.string.function, funcId)}"
    }

    override fun updateDoubleClickFunc(funcId: Int) {
        update(ModeKeyConfigContract.ITEM_DOUBLE_CLICK, funcId)
    }

    override fun updateTripleClickFunc(funcId: Int) {
        update(ModeKeyConfigContract.ITEM_TRIPLE_CLICK, funcId)
    }

    override fun updateQuadrupleClickFunc(funcId: Int) {
        update(ModeKeyConfigContract.ITEM_QUADRUPLE_CLICK, funcId)
    }
}
