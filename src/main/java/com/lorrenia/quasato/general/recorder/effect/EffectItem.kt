/*
 * Holds an effect's display name together with its identifying key.
 */
package com.lorrenia.quasato.general.recorder.effect

class EffectItem(val effectName: String, val effectKey: String)
