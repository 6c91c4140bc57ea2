package com.lorrenia.quasato.sing.bean

import com.google.gson.annotations.SerializedName

/**
 * The tabs of the collab page.
 */
class CollabTabBean {
    @SerializedName("tabs")
    var tabs: List<TabBean>? = null
}
