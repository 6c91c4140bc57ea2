/*
 * Gson maps the JSON strings "single" and "group" onto these constants.
 */
package com.lorrenia.imsdk.api.model

import com.google.gson.annotations.SerializedName

enum class SessionType {
    @SerializedName(value = "single") SINGLE,
    @SerializedName(value = "group") GROUP
}
