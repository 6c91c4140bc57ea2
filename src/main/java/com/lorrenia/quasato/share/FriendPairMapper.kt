/*
 * Wraps ShareHelper.partitionFriends as an RxJava Function so a friend list can be split into a
 * Pair of two lists inside an Rx map.
 */
package com.lorrenia.quasato.share

import androidx.core.util.Pair
import com.lorrenia.quasato.share.model.FriendModel
import io.reactivex.functions.Function

/**
 * 把 FriendModel 列表切分为两组
 */
object FriendPairMapper : Function<List<FriendModel>, Pair<List<FriendModel>, List<FriendModel>>> {
    override fun apply(t: List<FriendModel>): Pair<List<FriendModel>, List<FriendModel>> =
        ShareHelper.partitionFriends(t)
}
