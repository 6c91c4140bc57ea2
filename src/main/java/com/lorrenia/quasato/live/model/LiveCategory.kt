package com.lorrenia.quasato.live.model

import com.google.gson.annotations.SerializedName

/** A tab of the live hall: a category of lives, by its id and name. */
class LiveCategory(
    @SerializedName("id") @JvmField var id: Int = 0,
    @SerializedName("name") @JvmField var name: String? = null
)
