package com.lorrenia.quasato.ktv.bean.feed

import com.google.gson.annotations.SerializedName

/**
 * The menu block of the party feed: a row of entries, each a link or (menu type 1) a quick join.
 */
class PartyFeedMenuBean : BasePartyFeedBean() {
    @JvmField
    @SerializedName("menu_list")
    var menuList: List<MenuBean>? = null

    class MenuBean {
        @JvmField
        @SerializedName("menu_type")
        var menuType: Int = 0

        @JvmField
        @SerializedName("menu_name")
        var menuName: String? = null

        @JvmField
        @SerializedName("icon")
        var icon: String? = null

        @JvmField
        @SerializedName("deep_link")
        var deepLink: String? = null
    }
}
