package com.lorrenia.common.event

import android.content.res.Configuration
import com.lorrenia.framework.utils.rx.RxBus

/**
 * A change that the player's notification has to be built again for (the device configuration, such as the
 * night mode or the language). Each change is a new event, posted on the bus.
 */
class PlayerEvent(val configuration: Configuration) {

    companion object INSTANCE {
        @JvmStatic
        fun onConfigurationChanged(newConfig: Configuration) {
            RxBus.getInstance().post(PlayerEvent(Configuration(newConfig)))
        }
    }
}
