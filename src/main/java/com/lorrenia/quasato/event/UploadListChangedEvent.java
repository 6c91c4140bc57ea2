package com.lorrenia.quasato.event;

/**
 * Marker event: the list of uploads (tasks, their states) changed; receivers match on the type alone.
 */
public class UploadListChangedEvent {
}
