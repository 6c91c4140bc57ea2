/*
 * Gson maps one album photo from the server's JSON fields onto these properties.
 */
package com.lorrenia.quasato.familylib.bean

import com.google.gson.annotations.SerializedName
import com.lorrenia.quasato.user.model.UserModel

/** One photo of a family album. */
class FamilyAlbumPhotoBean {
    @SerializedName("id") var id: String? = null
    @SerializedName("thumb") var thumb: String? = null
    @SerializedName("url") var url: String? = null
    @SerializedName("album_name") var albumName: String? = null
    @SerializedName("creator") var creator: UserModel? = null
    @SerializedName("create_time") var createTime: Long? = null
    /**
     * Nullable with a null default, so a missing can_delete field stays null rather than false.
     */
    @SerializedName("can_delete") var canDelete: Boolean? = null
}
