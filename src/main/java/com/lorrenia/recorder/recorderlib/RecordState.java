/*
 * Enumerates the states of a recording session: initial setup, download, ready, pending,
 * recording, paused and finished.
 */
package com.lorrenia.recorder.recorderlib;

public enum RecordState {
    INIT, DOWNLOADING, READY, PENDING_RECORD, RECORDING, PAUSE, FINISH
}
