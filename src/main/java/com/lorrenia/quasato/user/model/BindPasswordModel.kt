/*
 * Pairs a user auth object with a password, read from the JSON keys auth and password.
 */
package com.lorrenia.quasato.user.model

import com.google.gson.annotations.SerializedName

data class BindPasswordModel(
        @JvmField
        @SerializedName("auth")
        var auth: UserAuth?,
        @JvmField
        @SerializedName("password")
        var password: String?
)
