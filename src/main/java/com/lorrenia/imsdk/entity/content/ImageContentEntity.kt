package com.lorrenia.imsdk.entity.content

/**
 * An image missive: the picture at localUrl is uploaded first, and the missive carries the address
 * of the upload (its UTF-8 bytes).
 */
@ContentType("image")
class ImageContentEntity(localUrl: String?, mediaUrl: String?) : MediaContentEntity(localUrl, mediaUrl) {

    constructor(bytes: ByteArray) : this(null, String(bytes, Charsets.UTF_8))

    override fun encode(): ByteArray = (mediaUrl ?: "").toByteArray(Charsets.UTF_8)

    companion object {
        @JvmField
        val CREATOR = BytesCreator { ImageContentEntity(it) }
    }
}
