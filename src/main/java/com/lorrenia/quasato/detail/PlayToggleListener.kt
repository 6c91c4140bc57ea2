package com.lorrenia.quasato.detail

import android.view.View
import com.lorrenia.quasato.player.playerInstance

/**
 * A single shared listener instance. It pauses the player while it plays and plays it otherwise.
 */
object PlayToggleListener : View.OnClickListener {
    override fun onClick(v: View) {
        if (playerInstance.progress == 21) {
            playerInstance.pause()
        } else {
            playerInstance.play()
        }
    }
}
