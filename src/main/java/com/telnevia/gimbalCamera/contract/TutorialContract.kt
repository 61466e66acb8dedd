package com.telnevia.gimbalCamera.contract

import com.telnevia.basic.mvp.IPresenter
import com.telnevia.data.remote.entity.SkillTutorial
import com.telnevia.gimbalCamera.ui.view.BaseNetListDataMvpView

/**
 * Pairs the tutorial list of one product with its presenter.
 */
interface TutorialContract {

    interface View : BaseNetListDataMvpView<List<SkillTutorial.Cell>>

    interface Presenter : IPresenter<View> {
        fun getTutorials(product: String)

        /**
         * A null cell opens no page, since the list passes its url straight to openUrl.
         */
        fun getTutorial(position: Int): SkillTutorial.Cell?
    }
}
