/*
 * Rejects video items whose duration falls outside a fixed window, returning a cause with a
 * localized message that names the limit that was crossed.
 */
package com.lorrenia.photoalbum.filter

import android.content.Context
import com.lorrenia.photoalbum.MimeType
import com.lorrenia.photoalbum.R
import com.lorrenia.photoalbum.internal.entity.IncapableCause
import com.lorrenia.photoalbum.internal.entity.MediaItem

class VideoDurationFilter : Filter() {
    private val minDuration: Long = 5000L
    /**
     * 10 * 60 * 1000 = 600000, the same scale as minDuration's 5000.
     */
    private val maxDuration: Long = 10 * 60 * 1000L

    override fun getSupportedTypes(): Set<MimeType> {
        return MimeType.ofVideo()
    }

    override fun filter(context: Context, item: MediaItem): IncapableCause? {
        if (!isAcceptable(context, item)) {
            return null
        } else if (item.duration < minDuration) {
            // The limit goes into the message divided by 1000, so 5000 becomes "5".
            return IncapableCause(0, context.getString(R.string.error_time_short_of_limit, (minDuration / 1000).toString()))
        } else if (item.duration > maxDuration) {
            // The limit goes into the message divided by 60000, so 600000 becomes "10".
            return IncapableCause(0, context.getString(R.string.error_time_over_limit, (maxDuration / (60 * 1000)).toString()))
        }
        return null
    }
}
