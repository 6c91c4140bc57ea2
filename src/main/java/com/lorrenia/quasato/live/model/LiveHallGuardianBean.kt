package com.lorrenia.quasato.live.model

import com.google.gson.annotations.SerializedName
import com.lorrenia.quasato.user.model.VerifiedInfoModel

/**
 * A live's guardian as the live hall's card shows it: the guard's price figures and its first
 * angel (who guards the host, for how long, at what price).
 */
class LiveHallGuardianBean {
    @JvmField
    @SerializedName("current")
    var current: Int = 0

    @JvmField
    @SerializedName("discount")
    var discount: Int = 0

    @JvmField
    @SerializedName("increment")
    var increment: Int = 0

    @JvmField
    @SerializedName("angels")
    var angels: MutableList<Angles>? = null

    class Angles {
        @JvmField
        @SerializedName("duration")
        var duration: String? = null

        @JvmField
        @SerializedName("id")
        var id: String? = null

        @JvmField
        @SerializedName("profile_image")
        var profile_image: String? = null

        @JvmField
        @SerializedName("stage_name")
        var stage_name: String? = null

        @JvmField
        @SerializedName("v_info")
        var verifiedInfo: VerifiedInfoModel? = null

        @JvmField
        @SerializedName("is_vip")
        var is_vip: Boolean = false

        @JvmField
        @SerializedName("price")
        var price: String? = null
    }
}
