package com.lorrenia.quasato.sing.bean;

import com.google.gson.annotations.SerializedName;
import com.lorrenia.quasato.general.bean.Recordings;

import java.util.List;

/**
 * A song of the sing pages; the song fields are those of the general SongBean, so it can be
 * handed on wherever a general SongBean is taken.
 */
public class SongBean extends com.lorrenia.quasato.general.bean.SongBean {

    /** A friend's note on the song ("followed by ..."). */
    @SerializedName("recommend_desc")
    public String recommenDesc;

    /** The ranked recordings of the song; the first one can be played from the row. */
    @SerializedName("rank_list")
    public List<Recordings> rankList;

    /** The recommendation info the server sent with the song, logged with its plays. */
    @SerializedName("r_info")
    public String rInfo;

    /** The friend's recording that the friend's note opens. */
    @SerializedName("recommend_recording_id")
    public String recommendRecordingId;

    /** The row's impression was logged. */
    public transient boolean isShow;

    /** The page of the list that held the song, for the logs; set by the lists. */
    public transient int page;

    /** The song's place in that page, for the logs; set by the lists. */
    public transient int pos;
}
