/*
 * Carries a room id and a list of song ids, and crosses a Parcel as one JSON string. writeToParcel
 * hands the whole object to JsonUtils.toJson, and CREATOR passes the string it reads back to
 * JsonUtils.fromJson to get a new instance.
 */
package com.lorrenia.quasato.general.bean;

import android.os.Parcel;
import android.os.Parcelable;

import com.lorrenia.framework.utils.JsonUtils;

import java.util.List;
import com.google.gson.annotations.SerializedName;

/**
 * The songs to add to or remove from a room's song list.
 * It travels in a Parcel as its JSON.
 */
public class RoomEditSongBean implements Parcelable {

    /**
     * Gson reads and writes this field under the key room_id, not its Java name.
     */
    @SerializedName("room_id")
    public long roomId;

    @SerializedName("song_ids")
    public List<String> songIds;

    public RoomEditSongBean(long roomId, List<String> songIds) {
        this.roomId = roomId;
        this.songIds = songIds;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(JsonUtils.toJson(this));
    }

    @Override
    public int describeContents() {
        return 0;
    }

    public static final Creator<RoomEditSongBean> CREATOR = new Creator<RoomEditSongBean>() {
        @Override
        public RoomEditSongBean createFromParcel(Parcel in) {
            // Reads the single string that writeToParcel wrote, so the two sides keep no per-field
            // order between them.
            return JsonUtils.fromJson(in.readString(), RoomEditSongBean.class);
        }

        @Override
        public RoomEditSongBean[] newArray(int size) {
            return new RoomEditSongBean[size];
        }
    };
}
