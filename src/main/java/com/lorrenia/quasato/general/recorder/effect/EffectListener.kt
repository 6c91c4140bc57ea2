package com.lorrenia.quasato.general.recorder.effect

import com.lorrenia.quasato.audio.effect.AudioEffectType

/**
 * Told when the recorder can't use the voice effect that was asked for and uses another instead.
 */
interface EffectListener {

    fun onEffectNotAvailable(notAvailableEffect: AudioEffectType, correctEffect: AudioEffectType)
}
