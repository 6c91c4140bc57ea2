/*
 * Posted twice per change: notified false before the request, true after.
 */
package com.lorrenia.quasato.recording

class RecordingFavoriteEvent(private val recordingId: String?, private val favorite: Boolean, private val notified: Boolean)
