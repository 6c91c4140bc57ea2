/*
 * Gson-mapped level-up payload: popup flag, avatar, upgrade text, user, icon, action text and
 * link, and a normal-level-up flag. Each field keeps its initializer when its key is absent.
 */
package com.lorrenia.quasato.user.level

import com.google.gson.annotations.SerializedName
import com.lorrenia.quasato.user.model.UserModel

class LevelUpInfoModel {
    @SerializedName("is_popup")
    var isPopup = false

    @SerializedName("level_up_avatar")
    var levelUpAvatar: String? = null

    @SerializedName("upgrade_desc")
    var upgradeDesc: String? = null

    @SerializedName("user")
    @JvmField
    var user: UserModel? = null

    @SerializedName("image")
    var iconUrl: String? = ""

    @SerializedName("description")
    var description: String = ""

    @SerializedName("action_text")
    var actionText: String = ""

    @SerializedName("action")
    var actionUrl: String = ""

    /**
     * Defaults to true, so a payload without "is_normal" reads as a normal level-up.
     */
    @SerializedName("is_normal")
    var isNormalLevelUp: Boolean = true
}
