/*
 * Holds guide-task settings that Gson fills from JSON. Each guide_* key maps to its own TaskInfo,
 * and created_on and is_closed sit beside them. Private setters mean outside code only reads these
 * values, while Gson writes the fields through reflection.
 */
package com.lorrenia.quasato.growth.purse

import com.google.gson.annotations.SerializedName

class PurseGuideConfig {
    /**
     * Every property is nullable and starts as null, so a key missing from the JSON leaves that
     * task null and readers must check for it.
     */
    @SerializedName("guide_register")
    var guideRegister: TaskInfo? = null
        private set
    @SerializedName("guide_invited_code")
    var guideInvitedCode: TaskInfo? = null
        private set
    @SerializedName("guide_push")
    var guidePush: TaskInfo? = null
        private set
    @SerializedName("guide_sing")
    var guideSing: TaskInfo? = null
        private set
    @SerializedName("guide_view")
    var guideView: TaskInfo? = null
        private set
    @SerializedName("guide_share")
    var guideShare: TaskInfo? = null
        private set
    @SerializedName("guide_ktv")
    var guideKtv: TaskInfo? = null
        private set
    @SerializedName("guide_comment")
    var guideComment: TaskInfo? = null
        private set
    @SerializedName("guide_invite")
    var guideInvite: TaskInfo? = null
        private set

    @SerializedName("created_on")
    var createdOn: Long? = null
        private set
    @SerializedName("is_closed")
    var isClosed: Boolean? = null //所有的Growth活动都结束了
        private set
}
