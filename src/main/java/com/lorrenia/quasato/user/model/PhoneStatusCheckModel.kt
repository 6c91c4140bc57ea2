package com.lorrenia.quasato.user.model

import com.google.gson.annotations.SerializedName

/** Whether a phone number is registered already. */
class PhoneStatusCheckModel {
    @SerializedName("is_registered")
    var isRegistered: Boolean = false
}
