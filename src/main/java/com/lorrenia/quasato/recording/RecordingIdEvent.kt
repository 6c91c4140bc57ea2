/*
 * Signals a deleted recording, posted only after a successful delete response.
 */
package com.lorrenia.quasato.recording

class RecordingIdEvent(val recordingId: String)
