package com.lorrenia.imsdk.entity.content

/**
 * A control from the server carrying one code; it travels as the code's decimal digits.
 */
@ContentType("farewell")
class FarewellContentEntity(val code: Long) : ContentEntity() {

    constructor(bytes: ByteArray) : this(String(bytes, Charsets.UTF_8).trim().toLongOrNull() ?: 0L)

    override fun encode(): ByteArray = code.toString().toByteArray(Charsets.UTF_8)

    companion object {
        @JvmField
        val CREATOR = BytesCreator { FarewellContentEntity(it) }
    }
}
