package com.lorrenia.quasato.sing.bean

import com.google.gson.annotations.SerializedName
import com.lorrenia.quasato.general.bean.Recordings

/**
 * A section of the song library: its name, what it holds (songs or recordings), its items and the
 * url of its next page.
 */
class LibraryBean {
    @SerializedName("name")
    var name: String? = null

    @SerializedName("container_type")
    var containerType: ContainerType? = null

    @SerializedName("songs", alternate = ["song_list"])
    var songs: List<SongBean>? = null

    @SerializedName("recordings")
    var recordings: List<Recordings>? = null

    @SerializedName("callback")
    var callback: String? = null
}
