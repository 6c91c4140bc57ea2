package com.lorrenia.quasato.message.model.system

import com.google.gson.annotations.SerializedName
import com.lorrenia.quasato.user.model.UserModel

/**
 * A request of [user] to join the family [familyId], or the answer to one ([type]).
 */
class MessageFamilyApplicationModel {
    @SerializedName("user")
    var user: UserModel? = null

    @SerializedName("family_id")
    var familyId: Int? = null

    @SerializedName("type")
    var type: Int = 0

    @SerializedName("update_time")
    var updateTime: Long = 0
}
