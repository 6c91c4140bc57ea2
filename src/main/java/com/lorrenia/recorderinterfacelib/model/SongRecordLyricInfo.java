package com.lorrenia.recorderinterfacelib.model;

import android.os.Parcel;
import android.os.Parcelable;

import com.lorrenia.quasato.general.recorder.performance.LyricInfo;

/**
 * The lyric of a recording: its file, the time (ms) of its first line, and the lyric read from the
 * file while recording. The read lyric is not handed on (not in an Intent nor in a draft): a later
 * page reads it again from lyricPath.
 */
public class SongRecordLyricInfo implements Parcelable {
    private transient LyricInfo info;
    private long startTime;
    private String lyricPath;

    public SongRecordLyricInfo() {
    }

    public LyricInfo getInfo() {
        return info;
    }

    public void setInfo(LyricInfo info) {
        this.info = info;
    }

    public long getStartTime() {
        return startTime;
    }

    public void setStartTime(long startTime) {
        this.startTime = startTime;
    }

    public String getLyricPath() {
        return lyricPath;
    }

    public void setLyricPath(String lyricPath) {
        this.lyricPath = lyricPath;
    }

    protected SongRecordLyricInfo(Parcel in) {
        startTime = in.readLong();
        lyricPath = in.readString();
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeLong(startTime);
        dest.writeString(lyricPath);
    }

    @Override
    public int describeContents() {
        return 0;
    }

    public static final Creator<SongRecordLyricInfo> CREATOR = new Creator<SongRecordLyricInfo>() {
        @Override
        public SongRecordLyricInfo createFromParcel(Parcel in) {
            return new SongRecordLyricInfo(in);
        }

        @Override
        public SongRecordLyricInfo[] newArray(int size) {
            return new SongRecordLyricInfo[size];
        }
    };
}
