/*
 * Carries a recording's publish details from screen to screen as a Parcelable; its fields have no
 * Gson names. The constructor sets the seven fields a publish starts from. The rest (song name,
 * artist, collab starter fields, duration, score and the starter user) are set on the public
 * fields afterwards. Both Parcel methods handle all fifteen fields in one order, with the
 * starter's UserModel last.
 */
package com.lorrenia.quasato.general.bean;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * What the publish screens show of a recording being published: its ids, song, cover, text and score.
 */
public class PublishRecordBean implements Parcelable {

    /** the local (database) id */
    public long recordingDbId;

    /** the server id, once saved */
    public String recordingId;

    public String coverImage;

    public String description;

    /** "public" or "private" */
    public String privacy;

    public String songId;

    public String mediaType;

    public String songName;

    public String artist;

    /** the collab this recording joins */
    public String startRecordingId;

    public String startRecordingUserAvatar;

    /** The cover of the starter's recording that this one joins. */
    public String startRecordingCover;

    /** for display */
    public String duration;

    public int score;

    /** the user who started the collab this recording joins, when known */
    public com.lorrenia.quasato.user.model.UserModel userStartRecording;

    /**
     * Leaves songName, artist, the start-recording fields and duration null, score 0 and
     * userStartRecording null until the caller sets them.
     */
    public PublishRecordBean(long recordingDbId, String recordingId, String coverImage, String description,
                             String privacy, String songId, String mediaType) {
        this.recordingDbId = recordingDbId;
        this.recordingId = recordingId;
        this.coverImage = coverImage;
        this.description = description;
        this.privacy = privacy;
        this.songId = songId;
        this.mediaType = mediaType;
    }

    /**
     * Reads in writeToParcel's exact order: the long local id first, the int score second to last
     * and the Parcelable user last. A field added to one method must go at the same place in the
     * other.
     */
    protected PublishRecordBean(Parcel in) {
        recordingDbId = in.readLong();
        recordingId = in.readString();
        coverImage = in.readString();
        description = in.readString();
        privacy = in.readString();
        songId = in.readString();
        mediaType = in.readString();
        songName = in.readString();
        artist = in.readString();
        startRecordingId = in.readString();
        startRecordingUserAvatar = in.readString();
        startRecordingCover = in.readString();
        duration = in.readString();
        score = in.readInt();
        // The UserModel class loader lets the Parcel find the user's creator. A null user, written
        // by writeParcelable as null, reads back as null.
        userStartRecording = in.readParcelable(com.lorrenia.quasato.user.model.UserModel.class.getClassLoader());
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeLong(recordingDbId);
        dest.writeString(recordingId);
        dest.writeString(coverImage);
        dest.writeString(description);
        dest.writeString(privacy);
        dest.writeString(songId);
        dest.writeString(mediaType);
        dest.writeString(songName);
        dest.writeString(artist);
        dest.writeString(startRecordingId);
        dest.writeString(startRecordingUserAvatar);
        dest.writeString(startRecordingCover);
        dest.writeString(duration);
        dest.writeInt(score);
        dest.writeParcelable(userStartRecording, flags);
    }

    @Override
    public int describeContents() {
        return 0;
    }

    public static final Creator<PublishRecordBean> CREATOR = new Creator<PublishRecordBean>() {
        @Override
        public PublishRecordBean createFromParcel(Parcel in) {
            return new PublishRecordBean(in);
        }

        @Override
        public PublishRecordBean[] newArray(int size) {
            return new PublishRecordBean[size];
        }
    };
}
