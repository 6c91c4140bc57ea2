/*
 * Presenter that loads a user's friend list over the network, fetches further pages from a given
 * URL, and flattens the returned model into adapter rows. The first page goes through RxCache with
 * a per-user key while later pages skip the cache, and both get RxCache's network schedulers.
 */
package com.lorrenia.voicex.follow.impl

import com.google.gson.reflect.TypeToken
import com.lorrenia.framework.utils.rx.RxCache
import com.lorrenia.quasato.profile.contract.FollowListContract
import com.lorrenia.quasato.user.adapter.FollowFriendAdapter.FriendItem
import com.lorrenia.quasato.user.model.FollowListModel
import com.lorrenia.quasato.user.network.ApiServiceHolder
import com.lorrenia.voicex.follow.FollowContract
import io.reactivex.Observable

class FollowFriendsPresenter : FollowContract.Presenter() {
    /**
     * Named TypeToken subclass, so the generic FollowListModel type can be handed to the cache as
     * a runtime Type.
     */
    class FollowListType : TypeToken<FollowListModel>()

    private val prefix = "follow_friends_"

    override fun toUserList(model: FollowListModel): ArrayList<FriendItem> {
        val list = ArrayList<FriendItem>()
        // A null userList yields an empty list; otherwise there is one row per user, in the
        // model's order.
        model.userList?.forEach { user ->
            val item = FriendItem()
                .apply {
                    this.userId = user.userID
                    userName = user.stageName
                    avatarUrl = user.avatar
                    isFollowing = user.isFollow
                    verifiedInfo = user.verifiedInfoModel
                    nameLevel = user.vipLevel
                    userLevel = user.userLevel
                    isNoble = user.isNoble
                    isNobleVisible = user.isNobleVisiable
                    noblePrivilege = user.nobleUserModel
                    nameHigh = user.userNameColorModel
                    portraitPendantInfo = user.portraitPendantInfo
                    family = user.family
                    room = user.room
                }
            list.add(item)
        }
        return list
    }

    override fun fetchFriends(userID: String): Observable<FollowListModel> {
        // userID is not sent to getFriends(); it only forms the cache key, e.g.
        // "follow_friends_42" for user 42, so each user's first page is cached apart.
        return ApiServiceHolder.api.getFriends()
            .compose(RxCache.cacheThenNetworkTransformer(prefix + userID, FollowListType().type))
            .compose(RxCache.applyNetworkSchedulers())
    }

    override fun fetchMoreFriends(url: String): Observable<FollowListModel> {
        return ApiServiceHolder.api.getMoreFriends(url)
            .compose(RxCache.applyNetworkSchedulers())
    }

    override fun getViewClass(): Class<*> {
        return FollowListContract.FollowListView::class.java
    }
}
