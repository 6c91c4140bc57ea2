package com.lorrenia.quasato.general.event;

/**
 * Posted on RxBus when a gift was sent from the gift panel.
 */
public class GiftSentEvent {
}
