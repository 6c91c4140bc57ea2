package com.lorrenia.quasato.familylib.bean

import com.google.gson.annotations.SerializedName

/** The family's title rules (the titles page's announcement) and the user's role (30 owner, 20 manager). */
class FamilyTitleAnnouncementBean {
    @SerializedName("announcement")
    var announcement: String? = null

    @SerializedName("self_role_id")
    var selfRoleId: Int? = null
}
