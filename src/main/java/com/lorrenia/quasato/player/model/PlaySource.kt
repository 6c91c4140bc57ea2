package com.lorrenia.quasato.player.model

/**
 * Where a play was started: the list (page) and the position in it.
 */
data class PlaySource(val source: String, val position: Int)
