package com.lorrenia.quasato.bean;

import com.google.gson.annotations.SerializedName;

/**
 * A container of recordings as the server sends it: here a playlist with its recordings.
 */
public class RecordContainerBean {

    @SerializedName("playlist")
    public PlayListRecord playlist;

    public boolean isPlayList() {
        return playlist != null;
    }
}
