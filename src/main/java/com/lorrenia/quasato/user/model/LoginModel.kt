/*
 * Gson-mapped login fields under their JSON keys. mode must be given and the rest may be null.
 * anon_device_id can also be left out, since it defaults to null.
 */
package com.lorrenia.quasato.user.model

import com.google.gson.annotations.SerializedName

data class LoginModel(
        @SerializedName("mode") var loginMode: String,
        @SerializedName("email") var email: String?,
        @SerializedName("password") var password: String?,
        @SerializedName("token") var token: String?,
        @SerializedName("extra_token") var authServiceCode: String?,
        @SerializedName("anon_device_id")var anonDeviceId:String?=null
)
