package com.lorrenia.quasato.chatinterfacelib.bean

import com.google.gson.annotations.SerializedName

/**
 * The text that a family's chat group offers a newcomer to say (shown in a guide over the input).
 */
class FamilyChatTextBean {
    @SerializedName("guide_text")
    var guideText: String? = null
}
