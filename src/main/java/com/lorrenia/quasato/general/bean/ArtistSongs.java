package com.lorrenia.quasato.general.bean;

import java.util.List;
import com.google.gson.annotations.SerializedName;

/**
 * A page of an artist's (or a list's) songs and the cursor of the next page.
 */
public class ArtistSongs {

    @SerializedName("song_list")
    public List<SongListBean> songList;

    @SerializedName("callback")
    public String callback;

    /**
     * A song of the list, with its place in it for the logs.
     */
    public static class SongListBean extends SongBean {

        public transient int page;

        public transient int pos;

        public int getPage() {
            return page;
        }

        public void setPage(int value) {
            this.page = value;
        }

        public int getPos() {
            return pos;
        }

        public void setPos(int value) {
            this.pos = value;
        }
    }
}
