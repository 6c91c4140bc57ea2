/*
 * Loads the followers of a given user for the fan list view and maps each entry into a
 * FollowFriendAdapter.FriendItem. getFanList fetches the first page through getFollowers and
 * RxCache's cache-then-network transformer, keyed per user. getMoreFanList fetches further pages
 * from a URL with only the network schedulers applied. The field mapping is the same as in
 * FolloweeListPresenter.
 */
package com.lorrenia.quasato.profile.presenter

import com.google.gson.reflect.TypeToken
import com.lorrenia.framework.utils.rx.RxCache
import com.lorrenia.quasato.profile.contract.FanListContract
import com.lorrenia.quasato.user.adapter.FollowFriendAdapter
import com.lorrenia.quasato.user.model.FollowListModel
import com.lorrenia.quasato.user.network.ApiServiceHolder
import io.reactivex.Observable

class FollowerListPresenter : FanListContract.FanListPresenter() {

    /**
     * Distinct from the "followee_" prefix so both lists of one user get separate cache entries,
     * e.g. "follower_42" and "followee_42".
     */
    private val prefix = "follower_"

    override fun getViewClass(): Class<*> {
        return FanListContract.FanListView::class.java
    }

    /**
     * Entries keep the order of model.userList; when that list is null the result is an empty
     * list.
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

    override fun getFanList(userID: String): Observable<FollowListModel> {
        return ApiServiceHolder.api.getFollowers(userID).compose(
            RxCache.cacheThenNetworkTransformer(
                prefix + userID,
                FollowerListTypeToken().type
            )
        )
            .compose(RxCache.applyNetworkSchedulers())
    }

    /**
     * Further pages skip the cache transformer, so only the first page can be served from the
     * cache.
     */
    override fun getMoreFanList(url: String): Observable<FollowListModel> {
        return ApiServiceHolder.api.getMoreFollowers(url)
            .compose(RxCache.applyNetworkSchedulers())
    }

    /**
     * Hands RxCache the runtime type FollowListModel, which a plain generic parameter would not
     * carry.
     */
    class FollowerListTypeToken : TypeToken<FollowListModel>()

}
