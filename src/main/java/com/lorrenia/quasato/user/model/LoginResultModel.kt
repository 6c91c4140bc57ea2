package com.lorrenia.quasato.user.model

/** A finished login: the logged-in user. */
class LoginResultModel {
    @JvmField
    var user: UserModel? = null
}
