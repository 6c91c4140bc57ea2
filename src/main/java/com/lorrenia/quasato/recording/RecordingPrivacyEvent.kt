/*
 * Carries the recording ID and the raw public flag after a visibility change.
 */
package com.lorrenia.quasato.recording

class RecordingPrivacyEvent(private val recordingId: String, private val publicFlag: Boolean)
