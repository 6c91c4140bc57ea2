package com.lorrenia.live.balance.event

/** Posted on the bus when the user's silver balance changed to [count]. */
class SilverCountChangedEvent(val count: Long)
