/*
 * Gson-mapped entry in a group's live list, carrying a user id, stage name, avatar image, online
 * count and deeplink.
 */
package com.lorrenia.chatlib.bean

import com.google.gson.annotations.SerializedName

class GroupLiveItemMdel {

    @SerializedName("user_id")
    var userId: String? = null

    @JvmField
    @SerializedName("stage_name")
    var stageName: String = ""

    @JvmField
    @SerializedName("profile_image")
    var avatar: String = ""

    @SerializedName("online_count")
    var onLineCount: Int? = null

    @SerializedName("deeplink")
    var deeplink: String? = null
}
