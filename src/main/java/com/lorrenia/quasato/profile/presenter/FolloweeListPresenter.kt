/*
 * Loads the users that a given user follows and turns each entry into a
 * FollowFriendAdapter.FriendItem for the follow list view. The first page comes from getFollowees
 * wrapped in RxCache's cache-then-network transformer under a per-user key. Later pages come from
 * getMoreFollowees by URL without the cache step. Both are moved onto RxCache's network
 * schedulers.
 */
package com.lorrenia.quasato.profile.presenter

import com.google.gson.reflect.TypeToken
import com.lorrenia.framework.utils.rx.RxCache
import com.lorrenia.quasato.profile.contract.FollowListContract
import com.lorrenia.quasato.user.adapter.FollowFriendAdapter
import com.lorrenia.quasato.user.model.FollowListModel
import com.lorrenia.quasato.user.network.ApiServiceHolder
import io.reactivex.Observable

class FolloweeListPresenter : FollowListContract.FollowListPresenter() {
    /**
     * Cache key prefix; for user "42" the first page is stored under "followee_42", apart from the
     * follower list of the same user.
     */
    private val prefix = "followee_"

    override fun getViewClass(): Class<*> {
        return FollowListContract.FollowListView::class.java
    }

    /**
     * Copies the fields one to one in server order; a null userList gives an empty list rather
     * than null.
     */
    override fun convertToUsers(model: FollowListModel): ArrayList<FollowFriendAdapter.FriendItem> {
        val users = ArrayList<FollowFriendAdapter.FriendItem>()
        model.userList?.forEach {
            users.add(FollowFriendAdapter.FriendItem().apply {
                userId = it.userID
                userName = it.stageName
                avatarUrl = it.avatar
                isFollowing = it.isFollow
                verifiedInfo = it.verifiedInfoModel
                nameLevel = it.vipLevel
                userLevel = it.userLevel
                isNoble = it.isNoble
                isNobleVisible = it.isNobleVisiable
                noblePrivilege = it.nobleUserModel
                nameHigh = it.userNameColorModel
                portraitPendantInfo = it.portraitPendantInfo
                family = it.family
                room = it.room
                isFriend = it.isFriend()
            })
        }
        return users
    }

    override fun getFollowList(userID: String): Observable<FollowListModel> {
        return ApiServiceHolder.api.getFollowees(userID).compose(
            RxCache.cacheThenNetworkTransformer(
                prefix + userID,
                FolloweeListTypeToken().type
            )
        )
            .compose(RxCache.applyNetworkSchedulers())
    }

    /**
     * Only the first page is cached; follow-up pages are always fetched from the network by the
     * URL the caller passes in.
     */
    override fun getMoreFollowList(url: String): Observable<FollowListModel> {
        return ApiServiceHolder.api.getMoreFollowees(url)
            .compose(RxCache.applyNetworkSchedulers())
    }

    /**
     * Subclassing TypeToken keeps FollowListModel as a runtime type for RxCache, which generic
     * erasure would otherwise lose.
     */
    class FolloweeListTypeToken : TypeToken<FollowListModel>()
}
