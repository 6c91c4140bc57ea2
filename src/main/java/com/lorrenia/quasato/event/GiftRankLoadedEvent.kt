package com.lorrenia.quasato.event

/**
 * Posted on the RxBus when the first page of a user's received-gift ranking has loaded.
 */
class GiftRankLoadedEvent
