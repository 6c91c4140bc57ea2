/*
 * One recommended user as Gson reads it from RecommendFriendModel's users list: identity, the
 * reason line, verification, badge, VIP and user levels, follow state and noble decorations.
 * Primitive fields fall back to 0 or false when the server leaves them out, and object and string
 * fields stay null.
 */
package com.lorrenia.quasato.user.model

import com.google.gson.annotations.SerializedName

/** A user recommended to follow, with the reason shown for it. */
class RecommendFriendItem {
    @JvmField
    @SerializedName("id")
    var userId: String? = null

    @JvmField
    @SerializedName("stage_name")
    var userName: String? = null

    @JvmField
    @SerializedName("profile_image")
    var avatarUrl: String? = null

    @JvmField
    @SerializedName("reason")
    var reason: String? = null

    @JvmField
    @SerializedName("v_info")
    var verifiedInfo: VerifiedInfoModel? = null

    @JvmField
    @SerializedName("badge_level")
    var badgeLevel: Int = 0

    @JvmField
    @SerializedName("badge_type")
    var badgeType: Int = 0

    @JvmField
    @SerializedName("source")
    var source: String? = null

    @JvmField
    @SerializedName("is_follow")
    var isFollow: Boolean = false

    @JvmField
    @SerializedName("vip_level")
    var vipLevel: Int = 0

    @JvmField
    @SerializedName("user_level")
    var userLevel: Int = 0

    /** The noble's badge, whether it shows, the name's colour and the avatar's pendant. */
    @JvmField
    @SerializedName("is_noble")
    var isNoble: Boolean = false

    /**
     * This is a separate key from is_noble, so a noble can arrive with it false and still carry
     * noble privileges. Both fields default to false when their keys are missing.
     */
    @JvmField
    @SerializedName("is_noble_visiable")
    var isNobleVisiable: Boolean = false

    @JvmField
    @SerializedName("noble_privilege")
    var nobleUserModel: NobleUserModel? = null

    @JvmField
    @SerializedName("name_high")
    var userNameColorModel: UserNameColorModel? = null

    @JvmField
    @SerializedName("portrait_pendant_info")
    var portraitPendantInfo: PortraitPendantInfo? = null
}
