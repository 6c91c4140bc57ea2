package com.lorrenia.quasato.ktv.bean

import com.google.gson.annotations.SerializedName

/**
 * The family of a room's owner, as the room page offers it: its id, and whether the page shows the
 * way into the family.
 */
class RoomOwnerFamilyInfo {
    @JvmField
    @SerializedName("family_id")
    var familyId: Long = 0

    @JvmField
    @SerializedName("family_entrance")
    var familyEntrance: Boolean = false
}
