package com.lorrenia.quasato.trend.bean;

import com.google.gson.annotations.SerializedName;

/** A label of the popular feed (a chip above it) that filters what it shows. */
public class TrendTabLabel {
    @SerializedName("label_id")
    public String labelId;
    @SerializedName("label_type")
    public String labelType;
    @SerializedName("label_name")
    public String labelName;
    /** Whether the chip is the chosen one; kept on the client only. */
    private transient boolean selected;

    public boolean isSelected() {
        return selected;
    }

    public void setSelected(boolean selected) {
        this.selected = selected;
    }
}
