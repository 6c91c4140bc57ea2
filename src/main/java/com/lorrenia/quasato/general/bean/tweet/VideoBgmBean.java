package com.lorrenia.quasato.general.bean.tweet;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.gson.annotations.SerializedName;

/**
 * The music a video was made with: the recording it comes from (smId) and its song's name and
 * cover, the post of that recording, and the part of its lyric that the video shows (start and
 * end in ms, whether it shows the lyric at all).
 */
public class VideoBgmBean implements Parcelable {

    @SerializedName("sm_id")
    public Long smId;

    @SerializedName("song_name")
    public String songName;

    @SerializedName("record_cover")
    public String recordCover;

    @SerializedName("lyric_show")
    public boolean lyricShow;

    @SerializedName("lyric_start")
    public Long lyricStart;

    @SerializedName("lyric_end")
    public Long lyricEnd;

    @SerializedName("tweet")
    public TweetBean tweetBean;

    @SerializedName("recording_author_name")
    public String recordingAuthorName;

    public VideoBgmBean() {
    }

    protected VideoBgmBean(Parcel in) {
        smId = (Long) in.readValue(Long.class.getClassLoader());
        songName = in.readString();
        recordCover = in.readString();
        lyricShow = in.readByte() != 0;
        lyricStart = (Long) in.readValue(Long.class.getClassLoader());
        lyricEnd = (Long) in.readValue(Long.class.getClassLoader());
        tweetBean = in.readParcelable(TweetBean.class.getClassLoader());
        recordingAuthorName = in.readString();
    }

    public String getSongName() {
        return songName;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeValue(smId);
        dest.writeString(songName);
        dest.writeString(recordCover);
        dest.writeByte((byte) (lyricShow ? 1 : 0));
        dest.writeValue(lyricStart);
        dest.writeValue(lyricEnd);
        dest.writeParcelable(tweetBean, flags);
        dest.writeString(recordingAuthorName);
    }

    @Override
    public int describeContents() {
        return 0;
    }

    public static final Creator<VideoBgmBean> CREATOR = new Creator<VideoBgmBean>() {
        @Override
        public VideoBgmBean createFromParcel(Parcel in) {
            return new VideoBgmBean(in);
        }

        @Override
        public VideoBgmBean[] newArray(int size) {
            return new VideoBgmBean[size];
        }
    };
}
