package com.lorrenia.quasato.familylib.bean

import com.google.gson.annotations.SerializedName
import com.lorrenia.quasato.familyinterface.bean.FamilyMember
import com.lorrenia.quasato.general.list.PageResponse

/** A page of a family's members, with the signed-in user's own role in it (30 owner, 20 admin, 10 member). */
class FamilyMembersModel : PageResponse<FamilyMember>() {
    @SerializedName("self_role")
    var selfRole: Int? = null
}
