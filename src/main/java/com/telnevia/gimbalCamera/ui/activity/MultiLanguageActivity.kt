/*
 * Shows the languages with a check mark and applies the tapped one. The presenter loads the items
 * and calls setAdapterData, which builds the adapter and the click handler. A tap checks the row
 * and passes its locale to save.
 */
package com.telnevia.gimbalCamera.ui.activity

import android.os.Bundle
import android.widget.ListView
import com.telnevia.basic.mvp.BaseMvpActivity
import com.telnevia.gimbalCamera.R
import com.telnevia.gimbalCamera.contract.MultiLanguageContract
import com.telnevia.gimbalCamera.model.entity.LocaleItem
import com.telnevia.gimbalCamera.presenter.MultiLanguagePresenter
import com.telnevia.gimbalCamera.ui.adapter.MultiLanguageListAdapter
import com.snail.commons.entity.CheckableItem

/**
 * The language list; a tap chooses the language and applies it.
 */
class MultiLanguageActivity : BaseMvpActivity<MultiLanguageContract.View, MultiLanguageContract.Presenter>(),
    MultiLanguageContract.View {

    override fun createPresenter(): MultiLanguageContract.Presenter {
        return MultiLanguagePresenter(this)
    }

    override fun getLayoutResId(): Int {
        return R.layout.activity_multi_language
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // The list is built only when the presenter calls setAdapterData, not here.
        presenter.loadData(this)
    }

    override fun setAdapterData(list: ArrayList<CheckableItem<LocaleItem>>) {
        val lv = findViewById<ListView>(R.id.lv)
        val adapter = MultiLanguageListAdapter(this, list)
        lv.adapter = adapter
        lv.setOnItemClickListener { _, _, position, _ ->
            adapter.check(position)
            presenter.save(adapter.checkedItem?.data?.locale)
        }
    }

    override fun showLoading() {
    }

    override fun hideLoading() {
    }
}
