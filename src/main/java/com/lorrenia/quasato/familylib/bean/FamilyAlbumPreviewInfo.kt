package com.lorrenia.quasato.familylib.bean

import com.google.gson.annotations.SerializedName

/** A page of a family's albums, with whether the user may create one and the albums' help text. */
class FamilyAlbumPreviewInfo {
    @SerializedName("items") var items: List<FamilyAlbumInfo>? = null
    @SerializedName("callback") var callback: String? = null
    @SerializedName("show_create_button") var showCreateButton: Boolean = false
    @SerializedName("help") var help: String? = null
    @SerializedName("album_count") var albumCount: Int = 0
}
