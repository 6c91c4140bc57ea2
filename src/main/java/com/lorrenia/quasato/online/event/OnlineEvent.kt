package com.lorrenia.quasato.online.event

/**
 * Selects a tab of the rooms' page (smoothly or at once).
 */
class OnlineEvent(val tabIndex: Int, val smoothScroll: Boolean)
