package com.lorrenia.photoalbum.internal.entity

import com.lorrenia.photoalbum.MimeType

/**
 * An image or video of the album: its file, type, size in bytes and duration in milliseconds.
 * Two items of the same file, type, size and duration are the same item.
 */
data class MediaItem(
    val path: String?,
    val mimeType: String?,
    val size: Long,
    val duration: Long
) {
    fun isGif(): Boolean = mimeType == MimeType.GIF.mimeTypeName

    fun isVideo(): Boolean = MimeType.isVideo(mimeType)
}
