package com.lorrenia.quasato.event.bus

/**
 * Posted on the RxBus when a song is about to be sung (just before its record page opens).
 */
class SingStartEvent
