package com.lorrenia.quasato.user.model

import com.google.gson.annotations.SerializedName

/** Whether the 18+ switch is offered to the user, and the user's nv type. */
class EighteenPlusSettingConfigModel {
    @SerializedName("is_nv_switch_visible")
    var isNvSwitchVisible: Boolean = false

    @SerializedName("nv_type")
    var nvType: Int = 0
}
