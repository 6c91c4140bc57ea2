package com.lorrenia.quasato.sing.bean

import com.google.gson.annotations.SerializedName
import com.lorrenia.quasato.general.bean.BannerBean
import com.lorrenia.quasato.general.bean.LabelBean
import com.lorrenia.quasato.trend.tabchannel.TabCategoryItem

/**
 * The sing page's library: its song selections, the labels and banner over them, the feed tabs
 * under them (sortable: the tabs announce a switch) and the signed-in user's song count.
 */
class LibrarySingRes {
    @SerializedName("selections")
    var selections: List<LibrarySingSelection>? = null

    @SerializedName("labels")
    var labels: List<LabelBean>? = null

    @SerializedName("banner")
    var banner: BannerBean? = null

    @SerializedName("tabs")
    var tabs: List<TabCategoryItem>? = null

    @SerializedName("sortable")
    var sortable: Boolean = false

    @SerializedName("my_song_count")
    var mySongCount: Int = 0

    class LibrarySingSelection {
        @SerializedName("selection_name")
        var selectionName: String? = null

        @SerializedName("url")
        var url: String? = null

        @SerializedName("page_size")
        var pageSize: Int = 0

        @SerializedName("songs")
        var songs: List<SongBean>? = null
    }
}
