/*
 * Gson wrapper holding a nullable list of greeting items and a nullable callback string.
 */
package com.lorrenia.voicex.bean

import com.google.gson.annotations.SerializedName

class GreetingItemResponse {
    @SerializedName("items")
    var items: List<GreetingItem>? = null
    @SerializedName("callback")
    var callback: String? = null
}
