/*
 * Carries the disliked recording's ID, posted by dislikeRecording.
 */
package com.lorrenia.quasato.recording

class RecordingDislikeEvent(private val recordingId: String)
