package com.lorrenia.quasato.online.bean

import com.google.gson.annotations.SerializedName

/**
 * A room's notice that this app version lacks what the room needs: its message, and whether the
 * notice links to the upgrade.
 */
class AppUpgradeInfoBean {
    @JvmField
    @SerializedName("upgrade_msg")
    var upgrade_msg: String? = null

    @JvmField
    @SerializedName("is_link")
    var is_link: Boolean? = null
}
