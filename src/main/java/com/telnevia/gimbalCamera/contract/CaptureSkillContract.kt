/*
 * The view receives the list's load states and cells; the presenter fetches them and hands back
 * the cell behind a given row.
 */
package com.telnevia.gimbalCamera.contract

import com.telnevia.basic.mvp.IPresenter
import com.telnevia.data.remote.entity.SkillTutorial
import com.telnevia.gimbalCamera.ui.view.BaseNetListDataMvpView

/**
 * Pairs the shooting-skill list with its presenter.
 */
interface CaptureSkillContract {

    interface View : BaseNetListDataMvpView<List<SkillTutorial.Cell>>

    interface Presenter : IPresenter<View> {
        fun getSkills()

        /**
         * A null result leaves CaptureSkillActivity with no url, so it opens nothing.
         */
        fun getSkill(position: Int): SkillTutorial.Cell?
    }
}
