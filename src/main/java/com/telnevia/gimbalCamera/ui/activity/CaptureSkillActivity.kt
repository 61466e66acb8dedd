/*
 * Lists shooting-skill titles from the server on the shared list screen. A tap asks the presenter
 * for that row's cell and opens its url in the browser. The fetch starts after the base class has
 * built the list holder.
 */
package com.telnevia.gimbalCamera.ui.activity

import android.os.Bundle
import com.telnevia.data.remote.entity.SkillTutorial
import com.telnevia.gimbalCamera.R
import com.telnevia.gimbalCamera.contract.CaptureSkillContract
import com.telnevia.gimbalCamera.presenter.CaptureSkillPresenter

/**
 * The shooting skills; a row opens its page.
 */
class CaptureSkillActivity :
    BaseNetListActivity<List<SkillTutorial.Cell>, CaptureSkillContract.View, CaptureSkillContract.Presenter>(),
    CaptureSkillContract.View {

    override fun createPresenter(): CaptureSkillContract.Presenter {
        return CaptureSkillPresenter(this)
    }

    override fun getTitleResId(): Int {
        return R.string.capture_skill
    }

    /**
     * Rows keep the cells' order, so a clicked position maps straight back through getSkill.
     */
    override fun toRows(data: List<SkillTutorial.Cell>): List<String?> {
        return data.map { it.title }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // This must follow super.onCreate, which creates uiHolder.
        uiHolder.lv.setOnItemClickListener { _, _, position, _ -> openUrl(presenter.getSkill(position)?.url) }
        presenter.getSkills()
    }
}
