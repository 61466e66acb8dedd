package com.telnevia.gimbalCamera.ui.activity

import android.os.Bundle
import android.widget.ArrayAdapter
import android.widget.FrameLayout
import com.alibaba.android.arouter.facade.annotation.Route
import com.telnevia.basic.mvp.BaseMvpActivity
import com.telnevia.basic.widget.SimpleTitleBar
import com.telnevia.data.remote.entity.SkillTutorial
import com.telnevia.gimbalCamera.R
import com.telnevia.gimbalCamera.contract.TutorialContract
import com.telnevia.gimbalCamera.presenter.TutorialPresenter
import com.telnevia.gimbalCamera.ui.view.ServerDataUiHolder

/**
 * The tutorials of the product named by the extra "model"; a row opens its page.
 */
@Route(path = "/app/activity/tutorial")
class TutorialActivity : BaseMvpActivity<TutorialContract.View, TutorialContract.Presenter>(), TutorialContract.View {
    private lateinit var uiHolder: ServerDataUiHolder

    override fun createPresenter(): TutorialContract.Presenter {
        return TutorialPresenter(this)
    }

    override fun getLayoutResId(): Int {
        return R.layout.activity_net_list
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        findViewById<SimpleTitleBar>(R.id.titleBar).setTitle(R.string.tutorial)
        uiHolder = ServerDataUiHolder(findViewById<FrameLayout>(R.id.container))
        uiHolder.lv.setOnItemClickListener { _, _, position, _ -> openUrl(presenter.getTutorial(position)?.url) }
        presenter.getTutorials(intent.getStringExtra("model") ?: "")
    }

    override fun showLoading() {
        uiHolder.showLoading()
    }

    override fun hideLoading() {
    }

    override fun showNoNetwork() {
        uiHolder.showNoNetwork()
    }

    override fun showNoDataAvailable() {
        uiHolder.showNoData()
    }

    override fun showDataLoaded(data: List<SkillTutorial.Cell>) {
        uiHolder.lv.adapter = ArrayAdapter(this, android.R.layout.simple_list_item_1, data.map { it.title })
        uiHolder.showDataLoaded()
    }
}
