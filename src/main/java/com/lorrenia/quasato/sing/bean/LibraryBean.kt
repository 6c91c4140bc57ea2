package com.lorrenia.quasato.sing.bean

import com.google.gson.annotations.SerializedName

/**
 * A section of the song library: its name, its songs and the url of its next page.
 */
class LibraryBean {
    @SerializedName("name")
    var name: String? = null

    @SerializedName("songs")
    var songs: List<SongBean>? = null

    @SerializedName("callback")
    var callback: String? = null
}
