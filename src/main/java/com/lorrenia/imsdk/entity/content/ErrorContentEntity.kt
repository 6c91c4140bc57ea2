package com.lorrenia.imsdk.entity.content

/**
 * A control from the server carrying one code (the error of a missive that was not delivered);
 * it travels as the code's decimal digits, then, after a space, the text that the app may show.
 */
@ContentType("error")
class ErrorContentEntity(val code: Long, val text: String? = null) : ContentEntity() {

    constructor(bytes: ByteArray) : this(String(bytes, Charsets.UTF_8).trim())

    private constructor(wire: String) : this(wire.substringBefore(' ').toLongOrNull() ?: 0L,
            wire.substringAfter(' ', "").ifEmpty { null })

    override fun encode(): ByteArray = (if (text == null) "$code" else "$code $text").toByteArray(Charsets.UTF_8)

    companion object {
        @JvmField
        val CREATOR = BytesCreator { ErrorContentEntity(it) }
    }
}
