package com.lorrenia.quasato.detail.bean

import com.google.gson.annotations.SerializedName

/** How many new family moments there are since the user last looked. */
class FamilyMomentUpdateBean {
    @SerializedName("update_num")
    var updateNum: Int = 0
}
