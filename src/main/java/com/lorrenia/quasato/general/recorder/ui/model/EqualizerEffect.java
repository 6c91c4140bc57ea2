package com.lorrenia.quasato.general.recorder.ui.model;

/**
 * An equalizer preset: its type ("EQ_POP"...), display name, icon and the gains (dB) of its ten
 * bands.
 */
public class EqualizerEffect {

    private final String type;
    private final String name;
    private final int icon;
    private float[] gains;

    public EqualizerEffect(String type, String name, int icon, float[] gains) {
        this.type = type;
        this.name = name;
        this.icon = icon;
        this.gains = gains;
    }

    public String getType() {
        return type;
    }

    public String getName() {
        return name;
    }

    public int getIcon() {
        return icon;
    }

    public float[] getGains() {
        return gains;
    }

    public void setGains(float[] gains) {
        this.gains = gains;
    }

    /**
     * The gains joined by commas, such as "4.0,2.0,0.0".
     */
    public String getGainsString() {
        StringBuilder builder = new StringBuilder();
        if (gains != null) {
            for (int i = 0; i < gains.length; i++) {
                if (i > 0) {
                    builder.append(',');
                }
                builder.append(gains[i]);
            }
        }
        return builder.toString();
    }
}
