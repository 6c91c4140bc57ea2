/*
 * Holds one level privilege as Gson reads it from JSON, where each field keeps its empty-string or
 * false default when its key is absent.
 */
package com.lorrenia.quasato.user.level

import com.google.gson.annotations.SerializedName

class LevelPrivilege {
    @SerializedName("description")
    val description: String = ""

    @SerializedName("image")
    val imageUrl: String = ""

    @SerializedName("is_unlock")
    val isUnlocked: Boolean = false

    @SerializedName("title")
    val title: String = ""

    @SerializedName("link")
    val link: String = ""
}
