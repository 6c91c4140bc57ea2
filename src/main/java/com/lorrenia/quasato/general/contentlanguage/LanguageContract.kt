/*
 * Pairs the Presenter and View interfaces used by LanguageUpdatePresenter.
 */
package com.lorrenia.quasato.general.contentlanguage

import com.lorrenia.framework.fragment.BasePresenter
import com.lorrenia.framework.fragment.BaseView

interface LanguageContract {

    interface Presenter : BaseView<View>

    interface View : BasePresenter

}
