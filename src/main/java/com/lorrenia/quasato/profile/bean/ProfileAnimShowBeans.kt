/*
 * Gson flags for showing the VIP animation on one's own profile and on others'; each is null when
 * absent.
 */
package com.lorrenia.quasato.profile.bean

import com.google.gson.annotations.SerializedName

data class ProfileAnimShowBeans(@SerializedName("is_self_show_vip_anim") val self: Boolean?, @SerializedName("is_other_show_vip_anim") val other: Boolean?)
