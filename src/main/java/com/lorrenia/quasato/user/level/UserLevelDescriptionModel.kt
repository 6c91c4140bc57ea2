/*
 * Holds a level title and its description text, both filled by Gson from JSON.
 */
package com.lorrenia.quasato.user.level

import com.google.gson.annotations.SerializedName

class UserLevelDescriptionModel {

    @SerializedName("title")
    var title: String? = null
        private set

    @SerializedName("descriptions")
    var descriptions: String? = null
        private set

}
