package com.lorrenia.quasato.sing.bean

import com.google.gson.annotations.SerializedName

/**
 * What a library section holds: songs or recordings.
 */
enum class ContainerType {
    @SerializedName("song")
    SONG,

    @SerializedName("record")
    RECORD
}
