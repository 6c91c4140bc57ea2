package com.lorrenia.quasato.user.model

import com.google.gson.annotations.SerializedName

/** Settings that the server hands to a new anonymous session. */
class AnonymousConfig {
    @SerializedName("show_lang_selector")
    var isShowLangSelector: Boolean? = null
}
