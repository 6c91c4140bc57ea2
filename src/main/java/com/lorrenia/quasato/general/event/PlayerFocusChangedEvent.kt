package com.lorrenia.quasato.general.event

/**
 * A player took the playback focus (type: which player, KEY_PLAY_TYPE_LIVE for a live room or
 * its floating window); the other players stop.
 */
class PlayerFocusChangedEvent(@JvmField val type: Int) {
    companion object {
        const val KEY_PLAY_TYPE_LIVE = 1
    }
}
