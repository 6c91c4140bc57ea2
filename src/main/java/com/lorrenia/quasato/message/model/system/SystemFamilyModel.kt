package com.lorrenia.quasato.message.model.system

import com.google.gson.annotations.SerializedName

/**
 * One page of family system messages; [next] is the address of the next page.
 */
class SystemFamilyModel {
    @SerializedName("list")
    var list: List<MessageFamilyApplicationModel>? = null

    @SerializedName("next")
    var next: String? = null
}
