package com.lorrenia.recorderinterfacelib.model

import com.lorrenia.quasato.audio.effect.AudioEffectType
import com.lorrenia.quasato.audio.parms.effect.AEParam

/**
 * The audio effect chosen for a track of a recording (the vocal, the accompaniment): its type and
 * the parameters it runs with.
 */
class AudioEffectModel(val effectType: AudioEffectType, val effectParam: AEParam?)
