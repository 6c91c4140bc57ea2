package com.lorrenia.common.event

/** Tells the song library's pages that a page of songs to sing was shown (or left: show false). */
class SingTabEvent(val show: Boolean)
