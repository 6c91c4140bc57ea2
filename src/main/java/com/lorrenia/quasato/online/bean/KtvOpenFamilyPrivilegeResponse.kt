package com.lorrenia.quasato.online.bean

import com.google.gson.annotations.SerializedName
import com.lorrenia.live.model.GiftPropsInfo
import com.lorrenia.quasato.familyinterface.bean.FamilyInfoBean

/**
 * The answer to opening a family room's privilege (the wrapper's error code tells the outcome): the
 * prop that the opening plays in the room and the family.
 */
class KtvOpenFamilyPrivilegeResponse {
    @JvmField
    @SerializedName("prop_info")
    var propInfo: GiftPropsInfo? = null

    @JvmField
    @SerializedName("family")
    var family: FamilyInfoBean? = null
}
