package com.lorrenia.photoalbum.filter

import android.content.Context
import com.lorrenia.photoalbum.MimeType
import com.lorrenia.photoalbum.internal.entity.IncapableCause
import com.lorrenia.photoalbum.internal.entity.MediaItem

/**
 * A rule on which items may be picked; it looks only at items of its supported types.
 */
abstract class Filter {
    protected abstract fun getSupportedTypes(): Set<MimeType>

    /**
     * Null when the item may be picked, else why not.
     */
    abstract fun filter(context: Context, item: MediaItem): IncapableCause?

    protected fun isAcceptable(context: Context, item: MediaItem): Boolean =
        getSupportedTypes().any { it.mimeTypeName == item.mimeType }
}
