package com.lorrenia.quasato.user.model

import com.google.gson.annotations.SerializedName

/** The deferred deep link that the server matched to this install. */
class DeepLink {
    @JvmField
    @SerializedName("deep_link")
    var deepLink: String? = null
}
