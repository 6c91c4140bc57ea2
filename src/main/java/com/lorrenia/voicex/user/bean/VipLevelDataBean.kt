/*
 * Gson model of VIP progress: current and next level with their experience thresholds, today's
 * experience, a privilege list and an optional exclusive-service user.
 */
package com.lorrenia.voicex.user.bean

import com.google.gson.annotations.SerializedName
import com.lorrenia.quasato.user.model.UserModel

class VipLevelDataBean {
    @SerializedName("level")
    var crtLevel = 0
    @SerializedName("crt_exp")
    var crtLevelExp = 0
    @SerializedName("next_level")
    var nextLevel = 0
    @SerializedName("next_level_exp")
    var nextLevelExp = 0
    @SerializedName("pre_level_exp")
    var preExp = 0
    @SerializedName("today_exp")
    var todayExp = 0
    @SerializedName("max_level")
    var maxLevel = 1
    @SerializedName("vip_privileges")
    var privilegeList: List<VipPrivilegeBean>? = null
    @SerializedName("show_exclusive_service")
    var isShowExclusiveService = false
    @SerializedName("exclusive_service_user_info")
    var exclusiveServiceUser: UserModel? = null
    @SerializedName("get_exp_guide")
    var expGuide: String? = null

    /**
     * True only on exact equality, so a level above maxLevel reads false, and the defaults 0 and 1
     * give false.
     */
    fun isMaxLevel(): Boolean {
        return crtLevel == maxLevel
    }
}
