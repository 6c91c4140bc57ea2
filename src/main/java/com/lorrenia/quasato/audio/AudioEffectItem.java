package com.lorrenia.quasato.audio;

import com.lorrenia.quasato.audio.effect.AudioEffectType;

/**
 * A voice effect as the effect tray shows it: the engine's effect, its name, its icon, and for an
 * effect with settings the icon of its edit button (0 for none).
 */
public class AudioEffectItem {

    private final AudioEffectType effectType;
    private final String name;
    private final int icon;
    private final int editIcon;

    public AudioEffectItem(AudioEffectType effectType, String name, int icon) {
        this(effectType, name, icon, 0);
    }

    public AudioEffectItem(AudioEffectType effectType, String name, int icon, int editIcon) {
        this.effectType = effectType;
        this.name = name;
        this.icon = icon;
        this.editIcon = editIcon;
    }

    public AudioEffectType getEffectType() {
        return effectType;
    }

    public String getName() {
        return name;
    }

    public int getIcon() {
        return icon;
    }

    public int getEditIcon() {
        return editIcon;
    }

    @Override
    public String toString() {
        return "AudioEffectItem{" + effectType + ", " + name + "}";
    }
}
