/*
 * Gson data class for one VIP privilege entry; level arrives as a string, and isEnable defaults to
 * false when the key is absent.
 */
package com.lorrenia.voicex.user.bean

import com.google.gson.annotations.SerializedName

data class VipPrivilegeBean(
    @SerializedName("privilege_icon")
    var icon: String? = null,
    @SerializedName("privilege_name")
    var name: String? = null,
    @SerializedName("privilege_level")
    var level: String? = null,
    @SerializedName("deep_link")
    var deepLink: String? = null,
    @SerializedName("is_enable")
    var isEnable: Boolean = false,
)
