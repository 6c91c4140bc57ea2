/*
 * Runnable that advances RoomSongManager to the next song when run.
 */
package com.lorrenia.livelib.room.delegate

import com.lorrenia.quasato.online.effects.RoomSongManager

internal object ReleaseRunnable : Runnable {
    override fun run() {
        RoomSongManager.playNext()
    }
}
