package com.lorrenia.photoalbum.filter

import android.content.Context
import com.lorrenia.photoalbum.MimeType
import com.lorrenia.photoalbum.R
import com.lorrenia.photoalbum.internal.entity.IncapableCause
import com.lorrenia.photoalbum.internal.entity.MediaItem
import java.io.File
import java.util.EnumSet

/**
 * Refuses a JPEG, PNG, GIF or MP4 item whose file is not of that type inside (the album takes a
 * file's type from its name): its first bytes must be the type's signature.
 */
class MediaTypeFilter : Filter() {

    override fun getSupportedTypes(): Set<MimeType> = EnumSet.of(MimeType.JPEG, MimeType.PNG, MimeType.GIF, MimeType.MP4)

    override fun filter(context: Context, item: MediaItem): IncapableCause? {
        if (!isAcceptable(context, item)) {
            return null
        }
        val head = ByteArray(12)
        val read = try {
            File(item.path ?: "").inputStream().use { it.read(head) }
        } catch (e: Exception) {
            -1
        }
        val matches = read == head.size && when (item.mimeType) {
            MimeType.JPEG.mimeTypeName -> head.startsWith(0xFF, 0xD8, 0xFF)
            MimeType.PNG.mimeTypeName -> head.startsWith(0x89, 'P'.code, 'N'.code, 'G'.code)
            MimeType.GIF.mimeTypeName -> head.startsWith('G'.code, 'I'.code, 'F'.code, '8'.code)
            // An MP4 file opens with a box whose type, at byte 4, is "ftyp".
            else -> String(head, 4, 4, Charsets.US_ASCII) == "ftyp"
        }
        return if (matches) null else IncapableCause(0, context.getString(R.string.photoalbum_error_file_type))
    }

    private fun ByteArray.startsWith(vararg bytes: Int) = bytes.withIndex().all { (i, b) -> this[i] == b.toByte() }
}
