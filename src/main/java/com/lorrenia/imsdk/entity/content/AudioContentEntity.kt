package com.lorrenia.imsdk.entity.content

/**
 * A voice missive: the recording at localUrl is uploaded first, and the missive carries its length
 * in seconds and the address of the upload ("duration:address", UTF-8).
 */
@ContentType("audio")
class AudioContentEntity(localUrl: String?, mediaUrl: String?, val duration: Int) : MediaContentEntity(localUrl, mediaUrl) {

    constructor(bytes: ByteArray) : this(null, String(bytes, Charsets.UTF_8).substringAfter(':'),
            String(bytes, Charsets.UTF_8).substringBefore(':').toIntOrNull() ?: 0)

    override fun encode(): ByteArray = "$duration:${mediaUrl ?: ""}".toByteArray(Charsets.UTF_8)

    companion object {
        @JvmField
        val CREATOR = BytesCreator { AudioContentEntity(it) }
    }
}
