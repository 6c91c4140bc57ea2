package com.lorrenia.quasato.familylib.bean

import com.google.gson.annotations.SerializedName
import com.lorrenia.quasato.familyinterface.bean.FamilyMember

/** A family's titles page: the members who hold a title, each title's rules, and the user's role (30 owner, 20 manager). */
class FamilyTitleInfoBean {
    @SerializedName("users")
    var users: List<FamilyMember>? = null

    @SerializedName("items")
    var items: List<FamilyTitleDescItemBean>? = null

    @SerializedName("self_role_id")
    var selfRoleId: Int? = null
}
