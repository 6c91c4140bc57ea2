package com.lorrenia.quasato.audio.parms;

import com.lorrenia.quasato.audio.effect.AudioEffectType;

/**
 * The audio engine's effect id of an effect type: the types' order (NONE 0, CUSTOM 1...); no type
 * is NONE's.
 */
public final class AudioFxMapper {
    private AudioFxMapper() {
    }

    public static int getFxId(AudioEffectType type) {
        return type == null ? AudioEffectType.NONE.ordinal() : type.ordinal();
    }
}
