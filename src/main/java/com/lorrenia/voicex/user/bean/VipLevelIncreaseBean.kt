/*
 * Gson data class for a level-increase payload carrying the new level, its privileges, a callback
 * string and a message id.
 */
package com.lorrenia.voicex.user.bean

import com.google.gson.annotations.SerializedName

data class VipLevelIncreaseBean(
    @SerializedName("level")
    var crtLevel: Int = 0,
    @SerializedName("privilege_list")
    var datas: List<VipPrivilegeBean>? = null,
    @SerializedName("call_back")
    var callBack: String? = null,
    @SerializedName("msg_id")
    var msgId: Int = 0
)
