package com.lorrenia.quasato.familylib.bean

import com.google.gson.annotations.SerializedName

/** A family chat group's party rooms (its party button's dialog). */
class GroupChatPartyRoomBean {
    @SerializedName("items")
    var items: List<FamilyRoomBean>? = null
}
