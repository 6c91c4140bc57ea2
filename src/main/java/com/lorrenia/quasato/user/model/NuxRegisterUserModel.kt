package com.lorrenia.quasato.user.model

import com.google.gson.annotations.SerializedName

/** What a third-party account already told about a newly registered user. */
class NuxRegisterUserModel {
    @SerializedName("user")
    var userModel: PreRegisterUserModel? = null
}
