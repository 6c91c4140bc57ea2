package com.lorrenia.quasato.general.bean;

import java.util.List;
import com.google.gson.annotations.SerializedName;

/**
 * The songs to add to or remove from a room's song list.
 */
public class RoomEditSongBean {

    @SerializedName("room_id")
    public long roomId;

    @SerializedName("song_ids")
    public List<String> songIds;

    public RoomEditSongBean(long roomId, List<String> songIds) {
        this.roomId = roomId;
        this.songIds = songIds;
    }
}
