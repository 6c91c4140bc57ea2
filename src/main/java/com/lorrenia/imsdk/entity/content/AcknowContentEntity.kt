package com.lorrenia.imsdk.entity.content

/**
 * The server's acknowledgement that a missive was delivered; the control's ids and stamp say
 * which one, so it carries no bytes of its own.
 */
@ContentType("acknow")
class AcknowContentEntity() : ContentEntity() {

    @Suppress("UNUSED_PARAMETER")
    constructor(bytes: ByteArray) : this()

    override fun encode(): ByteArray = ByteArray(0)

    companion object {
        @JvmField
        val CREATOR = BytesCreator { AcknowContentEntity(it) }
    }
}
