/*
 * Base for face effects: it keeps one listener plus the last effect type, id and value, and turns
 * them into listener callbacks. Subclasses set these fields inside applyEffect and report them
 * through notifyEffect or dispatchCurrent.
 */
package com.lorrenia.stvideosdk.core.effect;

public abstract class FaceEffect {
    protected EffectListener listener;
    protected int effectType;
    protected int effectId;
    protected String value;

    public FaceEffect() {
    }

    public void setListener(EffectListener listener) {
        this.listener = listener;
    }

    // 在 applyEffect 的实现中根据情况调用 notifyEffect 即可
    public abstract boolean applyEffect(String effectName);

    public abstract boolean applyEffect(String effectName, float param);

    /**
     * Like notifyEffect, this does nothing while no listener is set, so events raised before
     * setListener are lost.
     */
    public void notifyEnabled(boolean enabled) {
        if (listener != null) {
            listener.onEnabledChanged(effectType, enabled);
        }
    }

    protected void dispatchCurrent() {
        notifyEffect(effectType, effectId, value);
    }

    // 在需要通知回调的时候调用此方法
    protected void notifyEffect(int effectType, int effectId, String value) {
        if (listener != null) {
            listener.onEvent(effectType, effectId, value);
        }
    }
}
