package com.lorrenia.quasato.online.bean

import com.google.gson.annotations.SerializedName
import com.lorrenia.quasato.user.model.BaseUserModel

/**
 * A red packet's grabs: who took how much gold, and the luckiest.
 */
class RpGrabResponseBean {
    @JvmField
    @SerializedName("data")
    var data: RpDataBean? = null

    class RpDataBean {
        @JvmField
        @SerializedName("user_list")
        var userList: List<RpUserListBean>? = null

        class RpUserListBean {
            @JvmField
            @SerializedName("user_info")
            var user_info: RpUserInfo? = null

            @JvmField
            @SerializedName("gold")
            var gold: Int? = null

            @JvmField
            @SerializedName("best")
            var best: Boolean? = null
        }

        /** The grabbing user, under the name that the packet shows. */
        class RpUserInfo : BaseUserModel() {
            @JvmField
            @SerializedName("name")
            var name: String? = null
        }
    }
}
