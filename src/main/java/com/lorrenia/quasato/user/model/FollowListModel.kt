/*
 * Models one page of a follow list as Gson fills it from JSON: a callback string and a list of
 * FollowUserModel entries. Each entry carries a user's display data plus a follow_status code.
 * isFollow prefers an explicit is_follow value and falls back to that code, while isFriend reads
 * only the code.
 */
package com.lorrenia.quasato.user.model

import com.google.gson.annotations.SerializedName

class FollowListModel {
    @SerializedName(value = "callback")
    var callback: String? = null
    @SerializedName(value = "user_list")
    var userList: MutableList<FollowUserModel>? = null

    class FollowUserModel {
        /** The server's is_follow; an item without it counts as followed by its followState. */
        @SerializedName(value = "is_follow")
        private var isFollowValue : Boolean? = null
        /**
         * Returns the stored is_follow when present, otherwise whether followState is 1 or 3. For
         * example, a missing is_follow with followState 3 gives true and with 2 gives false.
         * Assigning a value stores it, and it then overrides followState.
         */
        var isFollow : Boolean
            get() = isFollowValue ?: isFollowShip()
            set(value) { isFollowValue = value }

        @SerializedName(value = "follow_status")
        var followState: Int = 0

        @SerializedName(value = "profile_image")
        var avatar: String? = null

        @SerializedName(value = "family")
        var family: Family? = null

        @SerializedName(value = "is_noble")
        var isNoble : Boolean? = false

        @SerializedName(value = "is_noble_visiable")
        var isNobleVisiable : Boolean? = false

        @SerializedName(value = "noble_privilege")
        var nobleUserModel: NobleUserModel? = null
        @SerializedName(value = "stage_name")
        var stageName: String? = null
        @SerializedName(value = "user_level")
        var userLevel: Int = 0
        @SerializedName(value = "vip_level")
        var vipLevel: Int = 0
        @SerializedName(value = "isVerified")
        var isVerified: Boolean = false
        @SerializedName(value = "id")
        var userID: String? = null
        @SerializedName(value = "portrait_pendant_info")
        var portraitPendantInfo: PortraitPendantInfo? = null
        @SerializedName(value = "room")
        var room: UserRoomModel? = null
        @SerializedName(value = "v_info")
        var verifiedInfoModel: VerifiedInfoModel? = null
        @SerializedName(value = "name_high")
        var userNameColorModel: UserNameColorModel? = null

        private fun isFollowShip(): Boolean {
            return followState == 1 || followState == 3
        }

        /**
         * Checks only followState, so a user with is_follow set true but followState 1 is still
         * not a friend.
         */
        fun isFriend(): Boolean {
            return followState == 3
        }
    }
}
