/*
 * Gson model for the family invite entry and its list-days value; both may be null and are
 * read-only outside the class.
 */
package com.lorrenia.chatlib.inbox

import com.google.gson.annotations.SerializedName
import com.lorrenia.chatlib.bean.invite.FamilyInviteEntrance

class FamilyInviteInfo {
    @SerializedName("family_invite")
    var familyInvite: FamilyInviteEntrance? = null
        private set

    @SerializedName("family_invite_list_days")
    var familyInviteListDays: String? = null
        private set
}
