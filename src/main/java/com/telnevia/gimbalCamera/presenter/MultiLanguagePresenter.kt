/*
 * Builds the language choices for the settings list and marks as checked the one matching the code
 * stored under locale_info in MMKV. A new choice is saved to that same key. Saving closes every
 * activity except HomeActivity and recreates HomeActivity if it exists.
 */
package com.telnevia.gimbalCamera.presenter

import android.content.Context
import androidx.lifecycle.LifecycleOwner
import com.telnevia.basic.mvp.BasePresenter
import com.telnevia.basic.mvp.IModel
import com.telnevia.basic.util.getMMKV
import com.telnevia.gimbalCamera.R
import com.telnevia.gimbalCamera.contract.MultiLanguageContract
import com.telnevia.gimbalCamera.model.entity.LocaleItem
import com.telnevia.gimbalCamera.ui.activity.HomeActivity
import com.snail.commons.AppHolder
import com.snail.commons.entity.CheckableItem

class MultiLanguagePresenter(view: MultiLanguageContract.View?) : BasePresenter<MultiLanguageContract.View, IModel>(view, null), MultiLanguageContract.Presenter {
    /**
     * Filled by loadData and handed to the view in onCreate. It is never cleared, so each extra
     * loadData call appends another full set.
     */
    private val locales = ArrayList<CheckableItem<LocaleItem>>()
    override fun loadData(context: Context) {
        val locale = getMMKV().decodeString("locale_info")
        // The follow-system entry carries a null code and is checked when no code is stored, which
        // matches save(null) removing the key; with de-DE stored, for example, only the Deutsch
        // entry is checked.
        locales.add(CheckableItem(LocaleItem(context.getString(R.string.follow_sys), null), locale == null))
        locales.add(CheckableItem(LocaleItem("简体中文", "zh-CN"), "zh-CN" == locale))
        locales.add(CheckableItem(LocaleItem("繁體中文", "zh-TW"), "zh-TW" == locale))
        locales.add(CheckableItem(LocaleItem("English", "en-"), "en-" == locale))
        locales.add(CheckableItem(LocaleItem("Deutsch", "de-DE"), "de-DE" == locale))
        locales.add(CheckableItem(LocaleItem("Polski", "pl-PL"), "pl-PL" == locale))
        locales.add(CheckableItem(LocaleItem("Français", "fr-FR"), "fr-FR" == locale))
        locales.add(CheckableItem(LocaleItem("P\u0443\u0441\u0441\u043a\u0438\u0439", "ru-RU"), "ru-RU" == locale))
        locales.add(CheckableItem(LocaleItem("日本語", "ja-JP"), "ja-JP" == locale))
        locales.add(CheckableItem(LocaleItem("Italiano", "it-IT"), "it-IT" == locale))
        locales.add(CheckableItem(LocaleItem("Español", "es-ES"), "es-ES" == locale))
        locales.add(CheckableItem(LocaleItem("Português", "pt-PT"), "pt-PT" == locale))
        locales.add(CheckableItem(LocaleItem("한국어", "ko-KR"), "ko-KR" == locale))
        locales.add(CheckableItem(LocaleItem("Čeština", "cs-CZ"), "cs-CZ" == locale))
    }

    override fun onCreate(owner: LifecycleOwner) {
        super.onCreate(owner)
        view?.setAdapterData(locales)
    }

    override fun save(locale: String?) {
        if (locale == null) {
            getMMKV().removeValueForKey("locale_info")
        } else {
            getMMKV().encode("locale_info", locale)
        }
        AppHolder.finishAllWithout(HomeActivity::class.java.name)
        val activity = AppHolder.getActivity(HomeActivity::class.java.name)
        // If HomeActivity is not running, no activity is recreated.
        activity?.recreate()
    }
}
