package com.quasato.lorrenia.capturelib.storage

import android.webkit.MimeTypeMap
import java.util.Locale

/**
 * What kind of media a file is, from its name: the capture pages take JPEG, PNG and GIF pictures
 * and MP4 videos.
 */
object MediaTypeChecker {

    private val supportedTypes = setOf("image/jpeg", "image/png", "image/gif", "video/mp4")

    /** Whether the capture pages can take the file at path. */
    fun isSupported(path: String): Boolean = mimeType(path) in supportedTypes

    /** Whether the file at path is a video. */
    fun isVideo(path: String): Boolean = mimeType(path)?.startsWith("video/") == true

    private fun mimeType(path: String): String? {
        val extension = path.substringAfterLast('/').substringAfterLast('.', "").lowercase(Locale.ROOT)
        if (extension.isEmpty()) return null
        return MimeTypeMap.getSingleton().getMimeTypeFromExtension(extension) ?: when (extension) {
            "jpg", "jpeg" -> "image/jpeg"
            "png" -> "image/png"
            "gif" -> "image/gif"
            "mp4" -> "video/mp4"
            else -> null
        }
    }
}
