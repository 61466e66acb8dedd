/*
 * Shows a titled list of skill tutorials for the product model passed in the intent. The presenter
 * loads the tutorials, and toRows turns each cell into its title, which may be null, for display.
 * The row click listener is set before loading starts, and a tapped row asks the presenter for the
 * tutorial at that position and opens its url.
 */
package com.telnevia.gimbalCamera.ui.activity

import android.os.Bundle
import com.alibaba.android.arouter.facade.annotation.Route
import com.telnevia.data.remote.entity.SkillTutorial
import com.telnevia.gimbalCamera.R
import com.telnevia.gimbalCamera.contract.TutorialContract
import com.telnevia.gimbalCamera.presenter.TutorialPresenter

/**
 * The tutorials of the product named by the extra "model"; a row opens its page.
 */
@Route(path = "/app/activity/tutorial")
class TutorialActivity : BaseNetListActivity<List<SkillTutorial.Cell>, TutorialContract.View, TutorialContract.Presenter>(),
    TutorialContract.View {

    override fun createPresenter(): TutorialContract.Presenter {
        return TutorialPresenter(this)
    }

    override fun getTitleResId(): Int {
        return R.string.tutorial
    }

    override fun toRows(data: List<SkillTutorial.Cell>): List<String?> {
        return data.map { it.title }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // The row position indexes the presenter's tutorial list; a missing entry gives null, and
        // that null url is handed to openUrl as is.
        uiHolder.lv.setOnItemClickListener { _, _, position, _ -> openUrl(presenter.getTutorial(position)?.url) }
        // A missing "model" extra becomes an empty string instead of stopping the load.
        presenter.getTutorials(intent.getStringExtra("model") ?: "")
    }
}
