package com.lorrenia.quasato.general.event;

/**
 * Posted on RxBus when a recording finished uploading.
 */
public class RecordingUploadedEvent {
}
