/*
 * Defines the MVP contract for a friend-recommendation screen. View2 receives the list of
 * FindFriendModel entries to show, and Presenter, bound to View2 through BasePresenter, declares
 * loading, icon loading and refresh.
 */
package com.lorrenia.quasato.connect

import android.graphics.drawable.Drawable
import com.lorrenia.framework.fragment.mvp.BasePresenter
import com.lorrenia.framework.fragment.mvp.MvpView
import com.lorrenia.framework.network.kit.ApiSubscriber
import com.lorrenia.quasato.user.adapter.FindFriendAdapter
import com.lorrenia.quasato.user.model.RecommendFriendModel

interface RecommendContract {
    interface View2 : MvpView {
        fun showRecommendFriends(friendsModel: List<FindFriendAdapter.FindFriendModel>)
    }

    abstract class Presenter : BasePresenter<View2>() {
        /**
         * The result is delivered through the given ApiSubscriber, not as a return value.
         */
        abstract fun loadRecommendFriends(fromType: Int, callback: ApiSubscriber<RecommendFriendModel>)
        abstract fun loadIcons(names: Array<String>, icons: Array<Drawable>)
        abstract fun refresh()
    }
}
