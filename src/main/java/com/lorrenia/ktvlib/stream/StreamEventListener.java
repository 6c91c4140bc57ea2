/*
 * Merges the playback and reporter callbacks into one type, so a single object can receive both.
 */
package com.lorrenia.ktvlib.stream;

public interface StreamEventListener extends PlaybackController.PlaybackListener, StreamReporter.ReporterListener {
}
