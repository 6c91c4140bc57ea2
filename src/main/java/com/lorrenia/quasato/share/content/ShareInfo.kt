package com.lorrenia.quasato.share.content

import com.google.gson.annotations.SerializedName

/**
 * The share text of a picture (or the app's default one): title, link, picture, text and
 * hashtags. pictureId is set here, to tell whose content a cached copy is.
 */
class ShareInfo @JvmOverloads constructor(
    @SerializedName("title") var title: String? = null,
    @SerializedName("link") var link: String? = null,
    @SerializedName("image_url") var imageUrl: String? = null,
    @SerializedName("content") var content: String? = null,
    @SerializedName("hash_tag") var hashTag: String? = null
) {
    var pictureId: String? = null
}
