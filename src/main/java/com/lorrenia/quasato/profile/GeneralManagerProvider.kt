/*
 * Function object that returns RecordingManager.getInstance() on every invoke; one shared instance
 * is exposed as a static field.
 */
package com.lorrenia.quasato.profile

import com.lorrenia.quasato.general.manager.RecordingManager

internal class GeneralManagerProvider : () -> RecordingManager {
    override fun invoke(): RecordingManager = RecordingManager.getInstance()

    companion object {
        @JvmField val instance = GeneralManagerProvider()
    }
}
