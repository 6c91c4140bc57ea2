package com.lorrenia.quasato.user.model

import com.google.gson.annotations.SerializedName

/** Body of a registration: its mode (phone, email, otp...) and the mode's credentials. */
class RegisterModel {
    @SerializedName("mode")
    var mode: String? = null

    @SerializedName("token")
    var token: String? = null

    @SerializedName("extra_token")
    var authServiceCode: String? = null

    @SerializedName("email")
    var emailAddress: String? = null

    @SerializedName("password")
    var password: String? = null

    @SerializedName("anon_device_id")
    var anonDeviceId: String? = null
}
