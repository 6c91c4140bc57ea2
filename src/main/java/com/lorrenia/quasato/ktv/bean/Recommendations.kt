/*
 * A title and url pair read from JSON.
 */
package com.lorrenia.quasato.ktv.bean

import com.google.gson.annotations.SerializedName

class Recommendations {
    @JvmField
    @SerializedName("title")
    var title: String? = null

    @JvmField
    @SerializedName("url")
    var url: String? = null
}
