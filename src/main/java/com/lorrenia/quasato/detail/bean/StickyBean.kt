package com.lorrenia.quasato.detail.bean

import com.google.gson.annotations.SerializedName

/** Whether a tweet is pinned (sticky) on its owner's profile. */
class StickyBean {
    @SerializedName("sticky")
    var sticky: Boolean? = null
}
