/*
 * Backs the friend step with two network calls whose observables are returned unsubscribed, each
 * passed through RxCache's pass-through transformer.
 */
package com.lorrenia.quasato.user.guide

import com.lorrenia.framework.network.converter.EmptyResponse
import com.lorrenia.framework.preferences.AppPreferences
import com.lorrenia.framework.utils.rx.RxCache
import com.lorrenia.quasato.user.UserManager
import com.lorrenia.quasato.user.UserPreferences
import com.lorrenia.quasato.user.model.RecommendFriendModel
import com.lorrenia.quasato.user.network.ApiServiceHolder
import io.reactivex.Observable

class FriendGuidePresenterImpl : FriendGuideContract.FriendGuidePresenter() {

    override fun getRecommendFriends(): Observable<RecommendFriendModel> {
        // The user flag and content language are read from preferences each time this is called.
        return ApiServiceHolder.api.getPYMKList("nux", 1, UserPreferences.isNvUser, AppPreferences.contentLanguageCode, true).compose(RxCache.passThroughTransformer())
    }

    override fun followUsers(targetIds: List<String>): Observable<EmptyResponse> {
        // With no current user the id is sent as an empty string.
        return ApiServiceHolder.api.multiFollow(UserManager.getCurrentUserId()
                ?: "", targetIds).compose(RxCache.passThroughTransformer())
    }

    override fun getViewClass(): Class<FriendGuideContract.FriendGuideView> {
        return FriendGuideContract.FriendGuideView::class.java
    }

}
