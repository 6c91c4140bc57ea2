/*
 * Holds an effect type and its parameters from construction and hands both to the subclass's
 * execute when the task runs; the outcome reaches onResetIOComplete if a callback was given.
 */
package com.lorrenia.quasato.audio.parms.task;

import com.lorrenia.quasato.audio.effect.AudioEffectType;
import com.lorrenia.quasato.audio.parms.effect.AEParam;
import com.lorrenia.quasato.audio.exception.SMAudioException;
import com.lorrenia.quasato.audio.parms.IoResetCallback;

/**
 * A task that sets an audio effect with its parameters.
 */
public abstract class EffectTask extends AudioTask {

    private final AudioEffectType effectType;
    private final AEParam param;

    public EffectTask(AudioEffectType effectType, AEParam param, IoResetCallback callback) {
        super(callback == null ? null : callback::onResetIOComplete);
        this.effectType = effectType;
        // The AEParam is kept by reference, so changes made to it before the task runs are what
        // execute sees.
        this.param = param;
    }

    protected abstract void execute(AudioEffectType effectType, AEParam param) throws SMAudioException;

    @Override
    protected final void perform() throws SMAudioException {
        execute(effectType, param);
    }
}
