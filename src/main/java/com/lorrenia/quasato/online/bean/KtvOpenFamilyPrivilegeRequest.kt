package com.lorrenia.quasato.online.bean

import com.google.gson.annotations.SerializedName

/**
 * The body that opens a family room's privilege.
 */
class KtvOpenFamilyPrivilegeRequest {
    @SerializedName("room_id")
    var roomId: String? = null
}
