/*
 * Declares the friend-suggestion step: the presenter fetches recommended users and follows a batch
 * of them by id, returning observables for the caller to subscribe to, while the view adds nothing
 * to MvpView.
 */
package com.lorrenia.quasato.user.guide

import com.lorrenia.framework.fragment.mvp.BasePresenter
import com.lorrenia.framework.fragment.mvp.MvpView
import com.lorrenia.framework.network.converter.EmptyResponse
import com.lorrenia.quasato.user.model.RecommendFriendModel
import io.reactivex.Observable

abstract class FriendGuideContract {
    abstract class FriendGuidePresenter : BasePresenter<FriendGuideView>() {
        abstract fun getRecommendFriends(): Observable<RecommendFriendModel>
        abstract fun followUsers(targetIds: List<String>): Observable<EmptyResponse>
    }

    interface FriendGuideView : MvpView {

    }
}
