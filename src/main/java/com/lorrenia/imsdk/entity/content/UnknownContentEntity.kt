package com.lorrenia.imsdk.entity.content

/**
 * Content whose type no registered class handles; its bytes are kept unread.
 */
class UnknownContentEntity(val bytes: ByteArray) : ContentEntity() {

    override fun encode(): ByteArray = bytes

    companion object {
        @JvmField
        val CREATOR = BytesCreator { UnknownContentEntity(it) }
    }
}
