/*
 * Pairs a user auth object with a token, read from the JSON keys auth and token.
 */
package com.lorrenia.quasato.user.model

import com.google.gson.annotations.SerializedName

data class BindFaceBookModel(
        @JvmField
        @SerializedName("auth")
        var auth: UserAuth?,
        @JvmField
        @SerializedName("token")
        var token: String?
)
