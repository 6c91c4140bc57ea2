package com.lorrenia.live.module.gift.event

/** The gifts on offer changed: the panels that show them build anew. */
class GiftChangeEvent
