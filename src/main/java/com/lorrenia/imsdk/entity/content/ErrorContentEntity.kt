package com.lorrenia.imsdk.entity.content

/**
 * A control from the server carrying one code (the error of a missive that was not delivered);
 * it travels as the code's decimal digits.
 */
@ContentType("error")
class ErrorContentEntity(val code: Long) : ContentEntity() {

    constructor(bytes: ByteArray) : this(String(bytes, Charsets.UTF_8).trim().toLongOrNull() ?: 0L)

    override fun encode(): ByteArray = code.toString().toByteArray(Charsets.UTF_8)

    companion object {
        @JvmField
        val CREATOR = BytesCreator { ErrorContentEntity(it) }
    }
}
