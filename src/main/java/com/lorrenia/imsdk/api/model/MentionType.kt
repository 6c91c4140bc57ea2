/*
 * Gson maps the JSON values "0", "1" and "2" onto these constants.
 */
package com.lorrenia.imsdk.api.model

import com.google.gson.annotations.SerializedName

enum class MentionType {
    @SerializedName(value = "0") NOP,
    @SerializedName(value = "1") ALL,
    @SerializedName(value = "2") USR
}
