package com.lorrenia.quasato.live.bean

import com.google.gson.annotations.SerializedName
import com.lorrenia.quasato.user.model.UserModel

/**
 * One page of a ranking: the ranked users in order, and whether more pages follow.
 */
class RankResp {
    @SerializedName("users")
    var users: List<UserModel>? = null

    @SerializedName("has_more")
    var hasMore: Boolean = false
}
