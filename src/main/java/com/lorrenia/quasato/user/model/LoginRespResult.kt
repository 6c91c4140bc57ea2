package com.lorrenia.quasato.user.model

import com.google.gson.annotations.SerializedName

/** Reply to a login, registration or anonymous login. */
class LoginRespResult {
    @JvmField
    @SerializedName("auth")
    var userAuth: UserAuth? = null

    @JvmField
    @SerializedName("anonymous_config")
    var anonymousConfig: AnonymousConfig? = null

    /** The onboarding step to open after login, if any. */
    @JvmField
    @SerializedName("next_step")
    var nextStep: String? = null
}
