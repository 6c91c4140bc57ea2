package com.lorrenia.quasato.general.event;

/**
 * Posted on RxBus when a local recording was deleted.
 */
public class RecordingDeletedEvent {
}
