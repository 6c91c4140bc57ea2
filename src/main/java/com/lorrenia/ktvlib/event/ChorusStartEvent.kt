package com.lorrenia.ktvlib.event

/**
 * Posted on the RxBus when the user has joined a chorus and its singing starts.
 */
class ChorusStartEvent
