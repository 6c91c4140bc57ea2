/*
 * Holds an email check result: the address, a validity flag defaulting to false, an invalid code
 * and message, and an email token, all nullable.
 */
package com.lorrenia.quasato.user.model

import com.google.gson.annotations.SerializedName

class CheckEmailModel {
    @JvmField
    @SerializedName("email")
    var emailAddress: String? = null
    @JvmField
    @SerializedName("valid")
    var isValid: Boolean? = false
    @JvmField
    @SerializedName("invalid_code")
    var invalidCode: Int? = null
    @JvmField
    @SerializedName("invalid_message")
    var invalidMessage: String? = null
    @JvmField
    @SerializedName("email_token")
    var emailToken: String? = null
}
