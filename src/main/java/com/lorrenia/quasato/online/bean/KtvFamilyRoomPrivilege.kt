package com.lorrenia.quasato.online.bean

import com.google.gson.annotations.SerializedName

/**
 * A family room's privilege: the title of the doubled privilege and the state of its upper limit.
 */
class KtvFamilyRoomPrivilege {
    @JvmField
    @SerializedName("family")
    var family: Family? = null

    @JvmField
    @SerializedName("double_privilege_title")
    var doublePrivilegeTitle: String? = null

    @JvmField
    @SerializedName("upper_limit_status")
    var upperLimitStatus: KtvRoomUpperLimitStatus? = null

    /** The room's family: its cover and how many of its members are online. */
    class Family {
        @JvmField
        @SerializedName("cover_url")
        var coverUrl: String? = null

        @JvmField
        @SerializedName("online_count")
        var onlineCount: Int = 0
    }
}
