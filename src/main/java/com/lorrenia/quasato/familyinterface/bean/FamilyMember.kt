/*
 * Holds one family member as Gson parses it: role, title, user, and an exp count read into
 * weekExp, which stays 0 when absent.
 */
package com.lorrenia.quasato.familyinterface.bean

import com.google.gson.annotations.SerializedName
import com.lorrenia.quasato.user.model.FamilyTitle
import com.lorrenia.quasato.user.model.UserModel

class FamilyMember {
    @SerializedName("role")
    var role: FamilyInfoBean.RoleBean? = null

    @SerializedName("exp")
    var weekExp = 0

    @SerializedName("title")
    var title: FamilyTitle? = null

    @SerializedName("user")
    var user: UserModel? = null

}
