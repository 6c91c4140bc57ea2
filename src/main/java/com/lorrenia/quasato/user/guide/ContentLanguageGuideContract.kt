/*
 * Defines the MVP pairing for the content-language step. The view shows languages with preselected
 * codes and toggles saving, and the presenter saves a selection and turns codes into display
 * names.
 */
package com.lorrenia.quasato.user.guide

import com.lorrenia.framework.fragment.mvp.BasePresenter
import com.lorrenia.framework.fragment.mvp.MvpView

abstract class ContentLanguageGuideContract {
    interface ContentLanguageGuideView : MvpView {
        fun showLanguages(languages: List<*>, selectCodeList: ArrayList<String>)
        fun setSaveEnabled(selected: Boolean)
    }

    abstract class ContentLanguageGuidePresenter : BasePresenter<ContentLanguageGuideView>() {
        override fun getViewClass(): Class<ContentLanguageGuideView> {
            return ContentLanguageGuideView::class.java
        }

        abstract fun saveSelection(codeLists: ArrayList<String>)
        abstract fun filterSelected(selectCodeList: ArrayList<String>): ArrayList<String>
    }
}
