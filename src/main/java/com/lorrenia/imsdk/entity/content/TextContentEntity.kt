package com.lorrenia.imsdk.entity.content

/**
 * A text missive: the text travels as its UTF-8 bytes.
 */
@ContentType("text")
class TextContentEntity(val text: String) : ContentEntity() {

    constructor(bytes: ByteArray) : this(String(bytes, Charsets.UTF_8))

    override fun encode(): ByteArray = text.toByteArray(Charsets.UTF_8)

    companion object {
        @JvmField
        val CREATOR = BytesCreator { TextContentEntity(it) }
    }
}
