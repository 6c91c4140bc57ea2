/*
 * Reports a click on a media item to two analytics sinks, EventLogger and Firebase Analytics. It
 * builds the same fields twice, once as a map for EventLogger and once as a Bundle for Firebase,
 * so both events carry the same data. Any exception thrown while building or logging is caught and
 * dropped, so the caller's click handling goes on.
 */
package com.lorrenia.photoalbum

import android.content.Context
import android.os.Bundle
import com.google.firebase.analytics.FirebaseAnalytics
import com.lorrenia.framework.log.EventLogger
import com.lorrenia.photoalbum.internal.entity.MediaItem

object TmpAlbumTracker {
    fun trackClick(context: Context, item: MediaItem) {
        try {
            val params = HashMap<String, Any>()
            val bundle = Bundle()
            // Empty or null strings and non-positive numbers are left out of both payloads instead
            // of being sent as blanks or zeros; for example, a size of 0 adds no "size" key.
            if (!item.mimeType.isNullOrEmpty()) {
                params["mimeType"] = item.mimeType!!
                bundle.putString("mimeType", item.mimeType!!)
            }
            if (!item.path.isNullOrEmpty()) {
                params["path"] = item.path!!
                bundle.putString("path", item.path!!)
            }
            if (item.size > 0) {
                params["size"] = item.size
                bundle.putLong("size", item.size)
            }
            if (item.duration > 0) {
                params["duration"] = item.duration
                bundle.putLong("duration", item.duration)
            }
            // Logs under category "tmp_album" and action "click", passing null for the two middle
            // arguments.
            EventLogger.getInstance().logEvent("tmp_album", "click", null, null, params)
            // Uses one combined event name because Firebase takes only a name and a Bundle.
            FirebaseAnalytics.getInstance(context).logEvent("tmp_album_click", bundle)
        } catch (e: Exception) {

        }
    }
}
