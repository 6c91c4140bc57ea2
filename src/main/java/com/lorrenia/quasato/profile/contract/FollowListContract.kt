/*
 * Follow-list counterpart of FanListContract: an empty view, Observables of FollowListModel for
 * the first page and later pages per user id, and convertToUsers to build FollowFriendAdapter
 * items from a loaded model.
 */
package com.lorrenia.quasato.profile.contract

import com.lorrenia.framework.fragment.mvp.BasePresenter
import com.lorrenia.framework.fragment.mvp.MvpView
import com.lorrenia.quasato.user.adapter.FollowFriendAdapter
import com.lorrenia.quasato.user.model.FollowListModel
import io.reactivex.Observable
import java.util.ArrayList

class FollowListContract {

    interface FollowListView : MvpView

    abstract class FollowListPresenter : BasePresenter<FollowListView>() {
        abstract fun getFollowList(userId: String): Observable<FollowListModel>
        abstract fun convertToUsers(model: FollowListModel): ArrayList<FollowFriendAdapter.FriendItem>
        abstract fun getMoreFollowList(userId: String): Observable<FollowListModel>
    }

}
