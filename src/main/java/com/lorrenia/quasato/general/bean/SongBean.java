/*
 * Moves a song between components by writing each field to a Parcel in one fixed order and reading
 * them back in that order in the protected constructor. SearchSong extends it and calls the super
 * constructor and super.writeToParcel first, so these fields lead its parcel and its own fields
 * follow. Booleans travel as single bytes, and the teaching recording is nested as its own
 * Parcelable. The SerializedName keys set the JSON names Gson uses for these fields.
 */
package com.lorrenia.quasato.general.bean;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.gson.annotations.SerializedName;

/**
 * A song of the catalogue as the server sends it: what it is, its files (accompaniment, lyrics),
 * its price and tags, and its hook (the short part sung in a hook recording). Subclasses add the
 * fields of their own lists after these in the parcel.
 */
public class SongBean implements Parcelable {

    /**
     * Each key names the field in JSON for Gson, so a Java field can be renamed without changing
     * the JSON as long as its annotation stays.
     */
    @SerializedName("id")
    public String id;

    @SerializedName("artist")
    public String artist;

    @SerializedName("artist_id")
    public String artistId;

    @SerializedName("title")
    public String title;

    @SerializedName("total_time")
    public int total_time;

    @SerializedName("token_price")
    public int token_price;

    @SerializedName("is_vip")
    public boolean is_vip;

    @SerializedName("cover_image")
    public String cover_image;

    @SerializedName("sing_count")
    public int sing_count;

    @SerializedName("lyric_url")
    public String lyric_url;

    @SerializedName("instrumental")
    public String instrumental;

    @SerializedName("instrumental_low")
    public String instrumental_low;

    @SerializedName("instrumental_filesize")
    public long instrumental_filesize;

    @SerializedName("song_key")
    public String song_key;

    @SerializedName("description")
    public String description;

    @SerializedName("hook_start")
    public int hookStart;

    @SerializedName("hook_end")
    public int hookEnd;

    @SerializedName("copyright")
    public int copyright;

    @SerializedName("song_quality")
    public int song_quality;

    @SerializedName("hd")
    public boolean hd;

    @SerializedName("chorus_enabled")
    public boolean chorus_enabled;

    @SerializedName("sing_start_time")
    public long sing_start_time;

    /**
     * duration is what SMMediaBean.getDurationTime reports; total_time is a separate value under
     * its own key.
     */
    @SerializedName("duration")
    public long duration;

    /**
     * SMMediaBean.isStatusValid treats only 0 as a song that may be sung.
     */
    @SerializedName("status")
    public int status;

    @SerializedName("crc32")
    public String crc32;

    @SerializedName("crc32_low")
    public String crc32_low;

    @SerializedName("recommend_reason")
    public String recommend_reason;

    @SerializedName("show_score")
    public boolean showScore;

    @SerializedName("support_correct_audio")
    public boolean supportCorrectAudio;

    @SerializedName("is_limit_free")
    public boolean isLimitFree;

    @SerializedName("unlock_vip_song_playad")
    public boolean isUnlockVipSongPlayad;

    /** a recording that teaches how to sing the song, and what it says of itself */
    @SerializedName("teach")
    public Recordings teachRecording;

    @SerializedName("teach_desc")
    public String teachDesc;

    /**
     * SMMediaBean starts from a bean made here and fills it through its setters; every field
     * starts as null, 0 or false.
     */
    public SongBean() {
    }

    /**
     * Protected so subclasses can read these fields before their own. The order must match
     * writeToParcel field for field: one read out of place shifts every later value, for example
     * an int read where a string was written.
     */
    protected SongBean(Parcel in) {
        id = in.readString();
        artist = in.readString();
        artistId = in.readString();
        title = in.readString();
        total_time = in.readInt();
        token_price = in.readInt();
        // Each boolean is one byte: 0 is false, and any other value is true.
        is_vip = in.readByte() != 0;
        cover_image = in.readString();
        sing_count = in.readInt();
        lyric_url = in.readString();
        instrumental = in.readString();
        instrumental_low = in.readString();
        instrumental_filesize = in.readLong();
        song_key = in.readString();
        description = in.readString();
        hookStart = in.readInt();
        hookEnd = in.readInt();
        copyright = in.readInt();
        song_quality = in.readInt();
        hd = in.readByte() != 0;
        chorus_enabled = in.readByte() != 0;
        sing_start_time = in.readLong();
        duration = in.readLong();
        status = in.readInt();
        crc32 = in.readString();
        crc32_low = in.readString();
        recommend_reason = in.readString();
        showScore = in.readByte() != 0;
        supportCorrectAudio = in.readByte() != 0;
        isLimitFree = in.readByte() != 0;
        isUnlockVipSongPlayad = in.readByte() != 0;
        // The Recordings class loader lets the nested object be found; a null written by
        // writeParcelable reads back as null.
        teachRecording = in.readParcelable(Recordings.class.getClassLoader());
        teachDesc = in.readString();
    }

    /**
     * Whether the song can be sung with pitch correction.
     */
    public boolean isSupoortCorrectAudio() {
        return supportCorrectAudio;
    }

    /**
     * A new field must go in at the same place here and in the Parcel constructor, ahead of
     * anything a subclass writes.
     */
    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(id);
        dest.writeString(artist);
        dest.writeString(artistId);
        dest.writeString(title);
        dest.writeInt(total_time);
        dest.writeInt(token_price);
        dest.writeByte((byte) (is_vip ? 1 : 0));
        dest.writeString(cover_image);
        dest.writeInt(sing_count);
        dest.writeString(lyric_url);
        dest.writeString(instrumental);
        dest.writeString(instrumental_low);
        dest.writeLong(instrumental_filesize);
        dest.writeString(song_key);
        dest.writeString(description);
        dest.writeInt(hookStart);
        dest.writeInt(hookEnd);
        dest.writeInt(copyright);
        dest.writeInt(song_quality);
        dest.writeByte((byte) (hd ? 1 : 0));
        dest.writeByte((byte) (chorus_enabled ? 1 : 0));
        dest.writeLong(sing_start_time);
        dest.writeLong(duration);
        dest.writeInt(status);
        dest.writeString(crc32);
        dest.writeString(crc32_low);
        dest.writeString(recommend_reason);
        dest.writeByte((byte) (showScore ? 1 : 0));
        dest.writeByte((byte) (supportCorrectAudio ? 1 : 0));
        dest.writeByte((byte) (isLimitFree ? 1 : 0));
        dest.writeByte((byte) (isUnlockVipSongPlayad ? 1 : 0));
        // The same flags are passed on to the nested recording.
        dest.writeParcelable(teachRecording, flags);
        dest.writeString(teachDesc);
    }

    @Override
    public int describeContents() {
        // 0 means the parcel holds no file descriptors.
        return 0;
    }

    /**
     * Builds a plain SongBean; a subclass needs its own CREATOR, as SearchSong declares, to come
     * back as itself with its extra fields.
     */
    public static final Creator<SongBean> CREATOR = new Creator<SongBean>() {
        @Override
        public SongBean createFromParcel(Parcel in) {
            return new SongBean(in);
        }

        @Override
        public SongBean[] newArray(int size) {
            return new SongBean[size];
        }
    };
}
