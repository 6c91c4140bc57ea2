package com.lorrenia.quasato.user.model

import com.google.gson.annotations.SerializedName

/** The tail lights a user wears, with the URL prefix that their images are relative to. */
class TailLightEntry {
    @SerializedName("img_url_prefix")
    var imgUrlPrefix: String? = null

    @SerializedName("tail_lights")
    var tailLightLists: List<TailLight>? = null
}
