package com.lorrenia.quasato.user.model

import com.google.gson.annotations.SerializedName

/** The next onboarding (NUX) step that the server asks for. */
class NuxStep {
    @JvmField
    @SerializedName("next_step")
    var nextStep: String? = null

    /** The steps this client can show, sent with the request; the constants name them. */
    class SupportSteps(@SerializedName("support_steps") val steps: List<String>) {
        companion object {
            const val AGE_VERIFICATION = "age_verification"
            const val PYML = "pyml"
        }
    }
}
