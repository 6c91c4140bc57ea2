package com.lorrenia.quasato.user.guide

import com.lorrenia.framework.fragment.mvp.BasePresenter
import com.lorrenia.framework.fragment.mvp.MvpView

/**
 * Contract of the onboarding step that finds friends among the phone's contacts: the presenter
 * builds the list (people you may know, then contacts on the app) and acts on an invite or follow
 * tap; the view shows the list.
 */
abstract class NuxLanguageContract {

    interface View : MvpView {
        /** Nothing to show: the step is skipped. */
        fun showEmpty()

        /** refresh: the list starts over from the top. */
        fun showList(models: MutableList<Any>, refresh: Boolean)

        /** One row changed (a user was followed). */
        fun showResult(models: Any)

        /** The contacts are read: the presenter may load the rest. */
        fun hideLoading()
    }

    abstract class Presenter : BasePresenter<View>() {
        /** Invites the contact with this number by SMS. */
        abstract fun handlePhone(phone: String)

        /** Follows the user. */
        abstract fun handleUser(userId: String)

        /** Reads the contacts once the permission is granted. */
        abstract fun requestLanguages()

        abstract fun loadData()
    }
}
