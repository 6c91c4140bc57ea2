/*
 * Base for Gson page results: subclasses choose the JSON key for items, and all share "callback".
 */
package com.lorrenia.imsdk.api.model

import com.google.gson.annotations.SerializedName

abstract class PaginationModel<T> {

    @JvmField
    @SerializedName(value = "callback")
    var callback: String? = null

    abstract val items: List<T>?
}
