/*
 * Carries one user action to be checked: its type, code and token, optional soft blacklist and
 * whitelist arrays, and optional duration and level. Gson maps each property to a short JSON key
 * such as atype or soft_black.
 */
package com.lorrenia.quasato.growth.purse

import com.google.gson.annotations.SerializedName

class AntiCheatRequest(
    /**
     * 任务类型
     */
    @SerializedName("atype")
    var actionType: Int,
    /**
     * 动作code
     */
    @SerializedName("acode")
    var code: String,
    /**
     * 动作的token
     */
    @SerializedName("atoken")
    var token: String,
    /**
     * 软风控黑名单
     */
    @SerializedName("soft_black")
    var softBlack: Array<String>?,
    /**
     * 软风控白名单
     */
    @SerializedName("soft_white")
    var softWhite: Array<String>?,
    @SerializedName("durations")
    var durations: Int? = null,
    @SerializedName("level")
    var level: Int? = null,
) {


}
