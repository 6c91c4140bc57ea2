/*
 * Holds a user's experience, the experience needed for the next level and a description, all
 * filled by Gson from JSON.
 */
package com.lorrenia.quasato.user.level

import com.google.gson.annotations.SerializedName

class UserExperienceModel {

    @SerializedName("exp")
    var exp: Long = 0
        private set

    @SerializedName("next_exp")
    var nextExp: Long = 0
        private set

    @SerializedName("description")
    var description: String? = null
        private set

}
