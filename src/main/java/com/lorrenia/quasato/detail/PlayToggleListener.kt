package com.lorrenia.quasato.detail

import android.view.View
import com.lorrenia.quasato.player.playerInstance

/**
 * A single shared listener instance. It stops the player when it is seekable and pauses it
 * otherwise.
 */
object PlayToggleListener : View.OnClickListener {
    override fun onClick(v: View) {
        if (playerInstance.isSeekable()) {
            playerInstance.stop()
        } else {
            playerInstance.pause()
        }
    }
}
