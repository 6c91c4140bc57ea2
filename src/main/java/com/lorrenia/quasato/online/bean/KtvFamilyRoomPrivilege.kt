package com.lorrenia.quasato.online.bean

import com.google.gson.annotations.SerializedName

/**
 * A family room's privilege: the title of the doubled privilege and the state of its upper limit.
 */
class KtvFamilyRoomPrivilege {
    @JvmField
    @SerializedName("double_privilege_title")
    var doublePrivilegeTitle: String? = null

    @JvmField
    @SerializedName("upper_limit_status")
    var upperLimitStatus: KtvRoomUpperLimitStatus? = null
}
