package com.lorrenia.quasato.contentclassify.category.model

import com.google.gson.annotations.SerializedName

/**
 * An entry of the "create" menu (sing, album, camera, ...): its id, name, icon and the link it
 * opens; [default] marks the entry picked first.
 */
data class CreateEntranceModel(
    @SerializedName("id") var id: Long? = null,
    @SerializedName("name") var name: String? = null,
    @SerializedName("image_url") var imageUrl: String? = null,
    @SerializedName("jump_url") var jumpUrl: String? = null,
    @SerializedName("default") var default: Boolean? = false
)
