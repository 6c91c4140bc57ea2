package com.lorrenia.live.balance.event

/** Posted on the bus when the user's gold balance changed to [count]. */
class GoldCountChangedEvent(val count: Long)
