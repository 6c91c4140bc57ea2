/*
 * Rejects JPEG, PNG or GIF items whose size exceeds a limit given to the constructor, returning a
 * cause that carries the caller's tip text.
 */
package com.lorrenia.photoalbum.filter

import android.content.Context
import com.lorrenia.photoalbum.MimeType
import com.lorrenia.photoalbum.internal.entity.IncapableCause
import com.lorrenia.photoalbum.internal.entity.MediaItem
import java.util.EnumSet

class ImageSizeFilter(private val maxSize: Int, private val mCauseTips: String) : Filter() {
    override fun getSupportedTypes(): Set<MimeType> {
        return EnumSet.of(MimeType.JPEG, MimeType.PNG, MimeType.GIF)
    }

    override fun filter(context: Context, item: MediaItem): IncapableCause? {
        // Items this filter doesn't apply to, as judged by isAcceptable, pass with a null result.
        if (!isAcceptable(context, item)) {
            return null
        } else if (item.size > maxSize) {
            return IncapableCause(0, mCauseTips)
        }
        return null
    }
}
