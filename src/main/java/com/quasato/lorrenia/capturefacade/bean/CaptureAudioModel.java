/*
 * Holds one audio track of a capture as a mutable bean that can travel both as a Parcelable and by
 * Java serialization. The Parcel constructor reads the fields in exactly the order writeToParcel
 * writes them. copy is built on that same round trip, and reset puts every field back to the value
 * a new instance has. Apart from copy and reset, the methods only get and set fields.
 */
package com.quasato.lorrenia.capturefacade.bean;

import android.os.Parcel;
import android.os.Parcelable;

import java.io.Serializable;

/**
 * An audio track of a capture: the background music (or the video whose sound is used as it), the
 * recorded vocal, or a template's material. Times are in milliseconds; startTime/endTime are the
 * part of the track that is used.
 */
public class CaptureAudioModel implements Parcelable, Serializable {
    private long id;
    private String path;
    private String name;
    private String author;
    private String coverUrl;
    private long startTime;
    private long endTime;
    private long duration;
    private int volume;
    /**
     * The gain starts at 1 rather than 0, and reset restores it to 1.
     */
    private float volumeGain = 1f;
    private boolean selected;
    private boolean videoFile;
    private long subId;
    private String lyricPath;
    private long trimStartTime;
    private long lyricEndTime;
    private int idBusinessType;
    private long startInRecordTime;
    private boolean needDecrypt;

    public CaptureAudioModel() {
    }

    public CaptureAudioModel(String path) {
        this.path = path;
    }

    /**
     * The reads must keep the same order and types as writeToParcel. A field added or moved in one
     * method and not the other makes every later field read the wrong bytes.
     */
    protected CaptureAudioModel(Parcel in) {
        id = in.readLong();
        path = in.readString();
        name = in.readString();
        author = in.readString();
        coverUrl = in.readString();
        startTime = in.readLong();
        endTime = in.readLong();
        duration = in.readLong();
        volume = in.readInt();
        volumeGain = in.readFloat();
        // Booleans travel as one byte each, where any value other than 0 is read as true.
        selected = in.readByte() != 0;
        videoFile = in.readByte() != 0;
        subId = in.readLong();
        lyricPath = in.readString();
        trimStartTime = in.readLong();
        lyricEndTime = in.readLong();
        idBusinessType = in.readInt();
        startInRecordTime = in.readLong();
        needDecrypt = in.readByte() != 0;
    }

    /**
     * The written order is the format that the Parcel constructor reads, field by field.
     */
    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeLong(id);
        dest.writeString(path);
        dest.writeString(name);
        dest.writeString(author);
        dest.writeString(coverUrl);
        dest.writeLong(startTime);
        dest.writeLong(endTime);
        dest.writeLong(duration);
        dest.writeInt(volume);
        dest.writeFloat(volumeGain);
        dest.writeByte((byte) (selected ? 1 : 0));
        dest.writeByte((byte) (videoFile ? 1 : 0));
        dest.writeLong(subId);
        dest.writeString(lyricPath);
        dest.writeLong(trimStartTime);
        dest.writeLong(lyricEndTime);
        dest.writeInt(idBusinessType);
        dest.writeLong(startInRecordTime);
        dest.writeByte((byte) (needDecrypt ? 1 : 0));
    }

    @Override
    public int describeContents() {
        // No file descriptors are written, so there are no special contents to report.
        return 0;
    }

    /**
     * Android builds instances from a parcel through this static CREATOR field; it must stay
     * public and keep this name.
     */
    public static final Creator<CaptureAudioModel> CREATOR = new Creator<CaptureAudioModel>() {
        @Override
        public CaptureAudioModel createFromParcel(Parcel in) {
            return new CaptureAudioModel(in);
        }

        @Override
        public CaptureAudioModel[] newArray(int size) {
            return new CaptureAudioModel[size];
        }
    };

    /** A copy of this track, so that later changes to this one leave the copy as it was. */
    public CaptureAudioModel copy() {
        // The copy is made by writing this object into a fresh parcel and reading it back, so each
        // field, including ones added later, is copied as long as both parcel methods handle it.
        Parcel parcel = Parcel.obtain();
        try {
            writeToParcel(parcel, 0);
            // The write leaves the position at the end of the data, so it must go back to 0 before
            // reading, or the constructor would read past the written bytes.
            parcel.setDataPosition(0);
            return new CaptureAudioModel(parcel);
        } finally {
            // The parcel goes back to the pool even when reading it fails.
            parcel.recycle();
        }
    }

    /** Forgets the track: no file, nothing chosen, every time and setting back to its start value. */
    public void reset() {
        // These values are the same as the field defaults of a new instance, so a reset track
        // matches new CaptureAudioModel().
        id = 0;
        path = null;
        name = null;
        author = null;
        coverUrl = null;
        startTime = 0;
        endTime = 0;
        duration = 0;
        volume = 0;
        volumeGain = 1f;
        selected = false;
        videoFile = false;
        subId = 0;
        lyricPath = null;
        trimStartTime = 0;
        lyricEndTime = 0;
        idBusinessType = 0;
        startInRecordTime = 0;
        needDecrypt = false;
    }

    public long getId() { return id; }
    public void setId(long id) { this.id = id; }
    public String getPath() { return path; }
    public void setPath(String path) { this.path = path; }
    public String getName() { return name; }
    public void setName(String name) { this.name = name; }
    public String getAuthor() { return author; }
    public void setAuthor(String author) { this.author = author; }
    public String getCoverUrl() { return coverUrl; }
    public void setCoverUrl(String coverUrl) { this.coverUrl = coverUrl; }
    public long getStartTime() { return startTime; }
    public void setStartTime(long startTime) { this.startTime = startTime; }
    public long getEndTime() { return endTime; }
    public void setEndTime(long endTime) { this.endTime = endTime; }
    public long getDuration() { return duration; }
    public void setDuration(long duration) { this.duration = duration; }
    public int getVolume() { return volume; }
    public void setVolume(int volume) { this.volume = volume; }
    public float getVolumeGain() { return volumeGain; }
    public void setVolumeGain(float volumeGain) { this.volumeGain = volumeGain; }
    public boolean isSelected() { return selected; }
    public void setSelected(boolean selected) { this.selected = selected; }
    public boolean isVideoFile() { return videoFile; }
    public void setVideoFile(boolean videoFile) { this.videoFile = videoFile; }
    public long getSubId() { return subId; }
    public void setSubId(long subId) { this.subId = subId; }
    public String getLyricPath() { return lyricPath; }
    public void setLyricPath(String lyricPath) { this.lyricPath = lyricPath; }
    public long getTrimStartTime() { return trimStartTime; }
    public void setTrimStartTime(long trimStartTime) { this.trimStartTime = trimStartTime; }
    public long getLyricEndTime() { return lyricEndTime; }
    public void setLyricEndTime(long lyricEndTime) { this.lyricEndTime = lyricEndTime; }
    public int getIdBusinessType() { return idBusinessType; }
    public void setIdBusinessType(int idBusinessType) { this.idBusinessType = idBusinessType; }
    public long getStartInRecordTime() { return startInRecordTime; }
    public void setStartInRecordTime(long startInRecordTime) { this.startInRecordTime = startInRecordTime; }
    public boolean getNeedDecrypt() { return needDecrypt; }
    public void setNeedDecrypt(boolean needDecrypt) { this.needDecrypt = needDecrypt; }
}
