/*
 * Walks each given folder recursively and keeps the files whose lowercased extension maps to one
 * of the requested types and whose length is above zero. collect fills a single map keyed by
 * canonical path, so a file that is reached twice (a folder listed twice, or one folder inside
 * another) is kept once. load then sorts the map's values by last-modified time and builds one
 * item per file. It reads a duration through MediaMetadataRetriever only for video types; pictures
 * get 0.
 */
package com.lorrenia.photoalbum.internal.loader

import android.media.MediaMetadataRetriever
import com.lorrenia.photoalbum.MimeType
import com.lorrenia.photoalbum.internal.entity.MediaItem
import java.io.File
import java.util.Locale

/**
 * Finds the pictures and videos in the album's folders (and their subfolders, hidden ones left
 * out), newest first. A file's type comes from its extension.
 */
internal object AlbumMediaLoader {

    /**
     * The given folder is depth 0 and a subfolder is entered only while depth < 4, so folders down
     * to depth 4 are listed and anything nested deeper is ignored.
     */
    private const val MAX_DEPTH = 4

    /**
     * Keys are lowercase because collect lowercases the extension before the lookup, so "IMG.JPG"
     * matches "jpg". A file whose extension is missing here is skipped, whatever mimeTypes asks
     * for.
     */
    private val typesByExtension = mapOf(
        "jpg" to MimeType.JPEG, "jpeg" to MimeType.JPEG, "png" to MimeType.PNG, "gif" to MimeType.GIF,
        "bmp" to MimeType.BMP, "webp" to MimeType.WEBP, "mpeg" to MimeType.MPEG, "mpg" to MimeType.MPEG,
        "mp4" to MimeType.MP4, "mov" to MimeType.QUICKTIME, "3gp" to MimeType.THREEGPP,
        "mkv" to MimeType.MKV, "webm" to MimeType.WEBM, "avi" to MimeType.AVI
    )

    fun load(folders: List<File>, mimeTypes: Set<MimeType>): List<MediaItem> {
        // A second find of the same canonical path overwrites the pair but keeps its first
        // position.
        val files = LinkedHashMap<String, Pair<File, MimeType>>()
        folders.forEach { collect(it, mimeTypes, files, 0) }
        // The sort is stable, so files with equal modification times keep the order in which they
        // were found.
        return files.values
            .sortedByDescending { it.first.lastModified() }
            .map { (file, type) ->
                MediaItem(file.absolutePath, type.mimeTypeName, file.length(),
                    if (MimeType.isVideo(type.mimeTypeName)) duration(file) else 0L)
            }
    }

    private fun collect(dir: File, mimeTypes: Set<MimeType>, files: MutableMap<String, Pair<File, MimeType>>, depth: Int) {
        // listFiles gives null when dir is not a readable directory; such a folder then adds
        // nothing.
        dir.listFiles()?.forEach { file ->
            if (file.name.startsWith(".")) {
                return@forEach
            }
            if (file.isDirectory) {
                if (depth < MAX_DEPTH) {
                    collect(file, mimeTypes, files, depth + 1)
                }
            } else {
                val type = typesByExtension[file.extension.lowercase(Locale.ROOT)]
                // Empty files are left out even when their type is wanted.
                if (type != null && type in mimeTypes && file.length() > 0) {
                    files[file.canonicalPath] = file to type
                }
            }
        }
    }

    /**
     * The video's length in milliseconds; 0 when it can't be read.
     */
    private fun duration(file: File): Long {
        val retriever = MediaMetadataRetriever()
        return try {
            retriever.setDataSource(file.absolutePath)
            // A missing or non-numeric duration entry yields 0, like a read failure.
            retriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_DURATION)?.toLongOrNull() ?: 0L
        } catch (e: Exception) {
            0L
        } finally {
            try {
                // A failure while releasing is swallowed, so the value already computed in the try
                // or catch is still returned.
                retriever.release()
            } catch (e: Exception) {
            }
        }
    }
}
