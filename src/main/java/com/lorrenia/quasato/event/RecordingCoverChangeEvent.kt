/*
 * Pairs a recording id with its new cover url, both nullable.
 */
package com.lorrenia.quasato.event

data class RecordingCoverChangeEvent(
        @JvmField val recordingId: String?,
        @JvmField val coverUrl: String?
)
