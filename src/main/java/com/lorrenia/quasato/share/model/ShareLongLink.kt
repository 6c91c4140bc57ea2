/*
 * Gson target for a response whose long_url value fills longUrl.
 */
package com.lorrenia.quasato.share.model

import com.google.gson.annotations.SerializedName

class ShareLongLink {
    @SerializedName("long_url")
    var longUrl: String? = null
}
