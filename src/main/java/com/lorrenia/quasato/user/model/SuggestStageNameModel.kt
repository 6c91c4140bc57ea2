package com.lorrenia.quasato.user.model

import com.google.gson.annotations.SerializedName

/** Whether a stage name is free, with the reason and other names to pick from when it is not. */
class SuggestStageNameModel {
    @SerializedName("is_valid")
    var isValid: Boolean? = null

    @SerializedName("suggest_stage_names")
    var suggestStageNameList: List<String>? = null

    /** Why the name is not free, shown under the name field. */
    @SerializedName("message")
    var message: String? = null
}
