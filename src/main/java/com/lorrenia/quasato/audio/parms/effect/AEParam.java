package com.lorrenia.quasato.audio.parms.effect;

/**
 * The parameters of one audio effect; each effect that takes values has its own subclass.
 */
public abstract class AEParam {
}
