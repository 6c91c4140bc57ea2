package com.lorrenia.quasato.playdetail.bean

import com.google.gson.annotations.SerializedName
import com.lorrenia.quasato.user.model.UserModel

/**
 * A place of a recording's gift ranking: the giver and the gifts' worth; [isDefault] marks an
 * empty place (which invites a gift).
 */
class GiftRankBean {
    @SerializedName("user")
    var userModel: UserModel? = null

    @SerializedName("coins")
    var coins: Long = 0

    @SerializedName("is_default")
    var isDefault: Boolean = false
}
