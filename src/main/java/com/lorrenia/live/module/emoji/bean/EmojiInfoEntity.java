package com.lorrenia.live.module.emoji.bean;

import com.google.gson.annotations.SerializedName;

/**
 * An emoji that a room offers: its id, its icon, its kind (type 1 keeps a picture shown after the
 * animation) and its animation file.
 */
public class EmojiInfoEntity implements Cloneable {
    @SerializedName("icon")
    private String icon;

    @SerializedName("emoji_id")
    private int emojiId;

    @SerializedName("type")
    private int type;

    @SerializedName("image_svga")
    private String imageSvga;

    public String getIcon() {
        return icon;
    }

    public int getEmojiId() {
        return emojiId;
    }

    public int getType() {
        return type;
    }

    public String getImageSvga() {
        return imageSvga;
    }

    @Override
    public Object clone() throws CloneNotSupportedException {
        return super.clone();
    }
}
