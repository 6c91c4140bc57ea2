package com.lorrenia.common.event

/**
 * Posted on the RxBus when a feed page has shown what it loaded.
 */
class FeedLoadedEvent
