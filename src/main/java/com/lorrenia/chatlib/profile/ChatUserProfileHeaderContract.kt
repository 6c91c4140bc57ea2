/*
 * Defines the header's contract: the presenter takes a bound user and follow requests, and answers
 * through showUser and setFollowing.
 */
package com.lorrenia.chatlib.profile

import com.lorrenia.framework.fragment.mvp.BasePresenter
import com.lorrenia.framework.fragment.mvp.MvpView
import com.lorrenia.quasato.chatinterfacelib.bean.ChatUserBean

class ChatUserProfileHeaderContract {
    interface HeaderView: MvpView {
        fun showUser(userBean: ChatUserBean)

        fun setFollowing(following: Boolean)
    }
    abstract class Presenter : BasePresenter<HeaderView>() {
        abstract fun bindUser(userBean: ChatUserBean?)
        abstract fun followUser(imId: String)
    }
}
