package com.lorrenia.quasato.user.model

import com.google.gson.annotations.SerializedName

/**
 * What the server knows of a phone number: whether it is a valid number, whether an account has
 * it, whether it can register here, and whether its account has a password or came from Facebook.
 */
class PhoneStatusCheckModel {
    @SerializedName("valid")
    var valid: Boolean? = null

    @SerializedName("is_registered")
    var register: Boolean? = null

    @SerializedName("register_support")
    var phoneRegisterSupport: Boolean? = null

    @SerializedName("has_password")
    var password: Boolean? = null

    @SerializedName("facebook")
    var facebook: Boolean? = null
}
