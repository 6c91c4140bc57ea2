package com.lorrenia.quasato.audio.effect;

/**
 * The audio engine's effects. Settings store an effect by {@link #name()}, so the names stay.
 */
public enum AudioEffectType {
    NONE,
    CUSTOM,
    AUTOTUNE,
    PARTY,
    KARAOKE,
    HALL,
    DISTANT,
    DREAMLIKE,
    FASCINATING,
    PSY,
    VINYL,
    WARM,
    SAE_POP,
    SAE_STUDIO,
    EQ_NONE,
    EQ_CUSTOM,
    TONESHIFT,
    SPEEDSHIFT
}
