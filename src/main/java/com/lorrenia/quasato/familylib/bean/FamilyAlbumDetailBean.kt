package com.lorrenia.quasato.familylib.bean

import com.google.gson.annotations.SerializedName
import com.lorrenia.quasato.user.model.UserModel

/** An album with a page of its photos (callback: the next page's address) and what the user may do with it. */
class FamilyAlbumDetailBean {
    @SerializedName("name") var name: String? = null
    @SerializedName("description") var description: String? = null
    @SerializedName("privacy") var visibility: String? = null
    @SerializedName("count") var count: Int = 0
    @SerializedName("creator") var creator: UserModel? = null
    @SerializedName("can_upload") var canUpload: Boolean? = null
    @SerializedName("can_modify") var canModify: Boolean? = null
    @SerializedName("items") var items: List<FamilyAlbumPhotoBean>? = null
    @SerializedName("callback") var callback: String? = null
}
