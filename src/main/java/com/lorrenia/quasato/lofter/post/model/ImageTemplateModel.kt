package com.lorrenia.quasato.lofter.post.model

import com.google.gson.annotations.SerializedName

/**
 * A sticker template for pictures: its id and image.
 */
class ImageTemplateModel {
    @SerializedName("id")
    var id: String? = null

    @SerializedName("url")
    var url: String? = null
}
