package com.lorrenia.quasato.sing.bean

import com.google.gson.annotations.SerializedName

/**
 * The sing page's library: its song selections.
 */
class LibrarySingRes {
    @SerializedName("selections")
    var selections: List<LibrarySingSelection>? = null

    class LibrarySingSelection {
        @SerializedName("selection_name")
        var selectionName: String? = null

        @SerializedName("page_size")
        var pageSize: Int = 0

        @SerializedName("songs")
        var songs: List<SongBean>? = null
    }
}
