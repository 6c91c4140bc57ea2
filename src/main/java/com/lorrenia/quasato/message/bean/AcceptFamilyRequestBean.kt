package com.lorrenia.quasato.message.bean

import com.google.gson.annotations.SerializedName

/**
 * Body of the answer to a family join request: type 1 accepts, 0 refuses.
 */
class AcceptFamilyRequestBean {
    @SerializedName("user_id")
    var userId: String? = null

    @SerializedName("family_id")
    var familyId: Int = 0

    @SerializedName("type")
    var type: Int = 0
}
