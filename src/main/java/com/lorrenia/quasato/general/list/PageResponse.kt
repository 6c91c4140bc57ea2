/*
 * A page of items mapped by Gson; a null or empty callback means no further page follows.
 */
package com.lorrenia.quasato.general.list

import com.google.gson.annotations.SerializedName

open class PageResponse<T> {

    @JvmField
    @SerializedName("callback")
    var callback: String? = null

    @JvmField
    @SerializedName("items")
    var items: List<T>? = null
}
