/*
 * Declares the MVP contract for the follow-friends screen: a marker View and an abstract Presenter
 * that fetches a first page by user id, fetches later pages by URL, and maps results into adapter
 * rows.
 */
package com.lorrenia.voicex.follow

import com.lorrenia.framework.fragment.mvp.BasePresenter
import com.lorrenia.framework.fragment.mvp.MvpView
import com.lorrenia.quasato.user.adapter.FollowFriendAdapter.FriendItem
import com.lorrenia.quasato.user.model.FollowListModel
import io.reactivex.Observable

class FollowContract {
    interface View : MvpView

    abstract class Presenter : BasePresenter<View>() {
        abstract fun fetchFriends(userId: String): Observable<FollowListModel>
        abstract fun fetchMoreFriends(postUrl: String): Observable<FollowListModel>
        abstract fun toUserList(followList: FollowListModel): ArrayList<FriendItem>
    }
}
