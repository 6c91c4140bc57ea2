package com.lorrenia.livelib.bean

import com.google.gson.annotations.SerializedName

/**
 * One entry of the live room's drawer (share, links, the host's sound effects, effects, beauty and
 * filters, the shop, nobles, the admin list...): what it shows (name, its icon by address or by
 * resource, a new-flag until its guide is seen) and what a tap does (type; a link, opened by the
 * router with showStyle 0 or in the room with 1; a limited entry only shows limitTip).
 */
class LiveDrawerItemBean(
    @SerializedName("id") var id: Int = 0,
    @SerializedName("name") var name: String = "",
    @SerializedName("icon_url") var iconUrl: String = "",
    @SerializedName("link_url") var linkUrl: String = "",
    @SerializedName("type") var type: String = "",
    @SerializedName("show_style") var showStyle: Int = 0
) {
    @SerializedName("limit")
    var limit: Int = 0

    @SerializedName("limit_tip")
    var limitTip: String? = null

    @SerializedName("is_new")
    var isShowNew: Boolean = false

    /** The key under which the entry's guide is marked seen. */
    @SerializedName("guide_key")
    var updateGuideFlagKey: String? = null

    /** A local icon, used when there is no icon address. */
    var iconResId: Int = 0

    /** The picture shown while the icon loads or when it fails. */
    var defaultIcon: Int = 0

    companion object {
        /** A drawer entry of the app's own (no link), with a local icon. */
        @JvmStatic
        fun buildDefaultItem(name: String, iconResId: Int, type: String): LiveDrawerItemBean {
            val bean = LiveDrawerItemBean(-1, name, "", "", type, 0)
            bean.iconResId = iconResId
            return bean
        }
    }
}
