package com.lorrenia.quasato.general.event;

/**
 * Posted on RxBus when a recording's local save has finished; the save overlay hears it.
 */
public class SaveCompletedEvent {
}
