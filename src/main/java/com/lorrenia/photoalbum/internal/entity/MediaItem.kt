package com.lorrenia.photoalbum.internal.entity

/**
 * An image or video of the album: its file, type, size in bytes and duration in milliseconds.
 */
class MediaItem(
    val path: String?,
    val mimeType: String?,
    val size: Long,
    val duration: Long
)
