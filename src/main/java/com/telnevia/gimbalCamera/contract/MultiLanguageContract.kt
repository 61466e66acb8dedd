package com.telnevia.gimbalCamera.contract

import android.content.Context
import com.telnevia.basic.mvp.IPresenter
import com.telnevia.basic.mvp.IView
import com.telnevia.gimbalCamera.model.entity.LocaleItem
import com.snail.commons.entity.CheckableItem

/**
 * Pairs the language list with its presenter; loadData must run before the view's ON_CREATE.
 */
interface MultiLanguageContract {

    interface View : IView {
        /**
         * The activity also wires taps on this list: each tap checks its row and saves that row's
         * locale.
         */
        fun setAdapterData(list: ArrayList<CheckableItem<LocaleItem>>)
    }

    interface Presenter : IPresenter<View> {
        fun loadData(context: Context)

        /**
         * Saves the locale, null for the system's, and rebuilds the home screen in it.
         */
        fun save(locale: String?)
    }
}
