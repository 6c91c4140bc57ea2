/*
 * MVP contract for a user's fan list. The view declares no methods, so the presenter hands the
 * first page and later pages back as Observables of FollowListModel, which convertToUsers turns
 * into FollowFriendAdapter items.
 */
package com.lorrenia.quasato.profile.contract

import com.lorrenia.framework.fragment.mvp.BasePresenter
import com.lorrenia.framework.fragment.mvp.MvpView
import com.lorrenia.quasato.user.adapter.FollowFriendAdapter
import com.lorrenia.quasato.user.model.FollowListModel
import io.reactivex.Observable
import java.util.ArrayList

class FanListContract {

    interface FanListView : MvpView

    abstract class FanListPresenter : BasePresenter<FanListView>() {
        abstract fun getFanList(userId: String): Observable<FollowListModel>
        abstract fun convertToUsers(model: FollowListModel): ArrayList<FollowFriendAdapter.FriendItem>
        abstract fun getMoreFanList(userId: String): Observable<FollowListModel>
    }
}
