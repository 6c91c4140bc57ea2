package com.lorrenia.quasato.general.event;

/**
 * Posted on RxBus when the main screen was destroyed (posted sticky).
 */
public class MainDestroyedEvent {
}
