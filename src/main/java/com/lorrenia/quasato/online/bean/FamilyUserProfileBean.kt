package com.lorrenia.quasato.online.bean

import com.google.gson.annotations.SerializedName
import com.lorrenia.quasato.familyinterface.bean.FamilyInfoBean

/**
 * A user's profile read for the family room page (the same endpoint as the user profile): the
 * family that the user is in, with the user's role there.
 */
class FamilyUserProfileBean {
    @SerializedName("family_group")
    var familyGroup: FamilyGroup? = null

    class FamilyGroup {
        @SerializedName("family_info")
        var familyInfo: FamilyInfoBean? = null
    }
}
