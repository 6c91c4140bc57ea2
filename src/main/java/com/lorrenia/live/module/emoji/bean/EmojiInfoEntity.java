package com.lorrenia.live.module.emoji.bean;

import com.google.gson.annotations.SerializedName;

/**
 * One emoji of a live room's emoji panel: its icon.
 */
public class EmojiInfoEntity {
    @SerializedName("icon")
    private String icon;

    public String getIcon() {
        return icon;
    }
}
