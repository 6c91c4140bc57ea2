package com.lorrenia.quasato.share.model

import com.google.gson.annotations.SerializedName

/**
 * The short form of a share link.
 */
class ShareShortLink {
    @SerializedName("short_link")
    var shortLink: String? = null
}
