package com.lorrenia.quasato.playdetail.event

/**
 * Sticky: what the play detail page is asked to do; type 1 scrolls to the comments.
 */
class PlayDetailEvent(val type: Int)
