package com.lorrenia.quasato.player.event

import android.content.res.Configuration
import com.lorrenia.framework.utils.rx.RxBus

/**
 * Sticky: the app's configuration changed (night mode, locale), so the player's notification and
 * play bars are drawn again. Each change is a new event, and so gets a notification id of its own.
 */
class PlayerEvent(val configuration: Configuration) {
    companion object INSTANCE {
        fun onConfigurationChanged(newConfig: Configuration) {
            RxBus.getInstance().postSticky(PlayerEvent(Configuration(newConfig)))
        }
    }
}
