package com.lorrenia.quasato.general.bean;

import android.os.Parcel;

import com.google.gson.Gson;
import com.google.gson.annotations.SerializedName;

import java.util.List;

/**
 * A page of songs and the cursor of the next page (empty when there is none).
 */
public class SongList {

    @SerializedName("song_list")
    public List<Song> song_list;

    @SerializedName("callback")
    public String callback;

    private static final Gson GSON = new Gson();

    /**
     * A song of a list, with what this device knows of its files.
     */
    public static class Song extends SongBean {

        /** Whether all its files are in the song cache. */
        public transient boolean mHaveCache;

        /** The accompaniment's size for display, such as "5.5M". */
        public transient String mInstrumentalSize;

        /** While a party room plays it: 0 playing, 1 paused, 2 resumed, 3 stopped. */
        public transient int songState;

        public Song() {
        }

        protected Song(Parcel in) {
            super(in);
        }
    }

    /**
     * A list song with the catalogue fields of any other kind of song.
     */
    public static Song readFromSongBean(SongBean src) {
        return src == null ? null : GSON.fromJson(GSON.toJson(src), Song.class);
    }

    public static Song readFromSearchSong(SearchSong src) {
        return readFromSongBean(src);
    }

    public static Song readFromArtistSong(ArtistSongs.SongListBean src) {
        return readFromSongBean(src);
    }
}
