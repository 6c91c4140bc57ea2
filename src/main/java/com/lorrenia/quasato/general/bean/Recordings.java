package com.lorrenia.quasato.general.bean;

import android.os.Parcel;
import android.os.Parcelable;
import com.google.gson.annotations.SerializedName;
import com.lorrenia.quasato.user.model.UserModel;

import java.util.ArrayList;
import java.util.List;

/**
 * A recording with what it is shown with: its song, its singer, the collab starter it joins, its contest, stars and ranking.
 */
public class Recordings implements Parcelable {

    @SerializedName("recording")
    public RecordingBean recording;

    @SerializedName("song")
    public SongBean song;

    @SerializedName("user")
    public UserModel user;

    /** the singer whose collab this recording joins */
    @SerializedName("user_invite")
    public UserModel user_invite;

    @SerializedName("shared_by")
    public UserModel shared_by;

    @SerializedName("contest")
    public ContestBean contest;

    @SerializedName("star")
    public Recordings.StarBean star;

    @SerializedName("rank_tag")
    public RecordingRankTagBean rankTagInfo;

    @SerializedName("duet_source")
    public String duetSource;

    /** the recommendation info the server sent with the recording, logged with its plays */
    @SerializedName("r_info")
    public String rInfo;

    /** ms */
    @SerializedName("lyric_start_offset_time")
    public long lyricStartOffsetTime;

    /** the row's impression was logged */
    public transient boolean isShow;

    /** its place in a song's chart, set by the list that shows it */
    public int singSongRank;

    public Recordings() {
    }

    protected Recordings(Parcel in) {
        recording = in.readParcelable(RecordingBean.class.getClassLoader());
        song = in.readParcelable(SongBean.class.getClassLoader());
        user = in.readParcelable(UserModel.class.getClassLoader());
        user_invite = in.readParcelable(UserModel.class.getClassLoader());
        shared_by = in.readParcelable(UserModel.class.getClassLoader());
        contest = in.readParcelable(ContestBean.class.getClassLoader());
        star = in.readParcelable(Recordings.StarBean.class.getClassLoader());
        rankTagInfo = in.readParcelable(RecordingRankTagBean.class.getClassLoader());
        duetSource = in.readString();
        rInfo = in.readString();
        lyricStartOffsetTime = in.readLong();
        singSongRank = in.readInt();
    }

    /** A comment status of 0 means comments are closed. */
    public static boolean isCommentOpen(int commentStatus) {
        return commentStatus != 0;
    }

    public RecordingBean getRecording() {
        return recording;
    }

    public UserModel getUser() {
        return user;
    }

    public boolean isVideo() {
        return recording != null && recording.isVideo();
    }

    public String getSongName() {
        return song != null ? song.title : null;
    }

    public String getUserId() {
        return user != null ? user.userID : null;
    }

    public String getCover_image() {
        return recording != null ? recording.cover_image : null;
    }

    /**
     * The current user liked (or unliked) the recording: its flag and like count follow.
     */
    /** The recordings in list by userId show that user's follow state as followed. */
    public static void updateListFollow(String userId, List<Recordings> list, boolean followed) {
        if (userId == null || list == null) {
            return;
        }
        for (Recordings recordings : list) {
            if (recordings != null && recordings.user != null && userId.equals(recordings.user.userID)) {
                recordings.user.isFollowed = followed;
            }
        }
    }

    /** The recording of list with recordingId shows liked as its like state. */
    public static void updateListLike(String recordingId, List<Recordings> list, boolean liked) {
        if (recordingId == null || list == null) {
            return;
        }
        for (Recordings recordings : list) {
            if (recordings != null && recordings.recording != null && recordingId.equals(recordings.recording.id)) {
                recordings.updateLike(liked);
            }
        }
    }

    public void updateLike(boolean liked) {
        if (recording == null || (recording.has_liked != null && recording.has_liked == liked)) {
            return;
        }
        recording.has_liked = liked;
        recording.likes = Math.max(0, recording.likes + (liked ? 1 : -1));
    }

    public boolean isAudio() {
        return recording != null && !recording.isVideo();
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeParcelable(recording, flags);
        dest.writeParcelable(song, flags);
        dest.writeParcelable(user, flags);
        dest.writeParcelable(user_invite, flags);
        dest.writeParcelable(shared_by, flags);
        dest.writeParcelable(contest, flags);
        dest.writeParcelable(star, flags);
        dest.writeParcelable(rankTagInfo, flags);
        dest.writeString(duetSource);
        dest.writeString(rInfo);
        dest.writeLong(lyricStartOffsetTime);
        dest.writeInt(singSongRank);
    }

    @Override
    public int describeContents() {
        return 0;
    }

    public static final Creator<Recordings> CREATOR = new Creator<Recordings>() {
        @Override
        public Recordings createFromParcel(Parcel in) {
            return new Recordings(in);
        }

        @Override
        public Recordings[] newArray(int size) {
            return new Recordings[size];
        }
    };

    /**
     * The stars a recording got: their total (starlight) and the users who gave the most.
     */
    public static class StarBean implements Parcelable {

        @SerializedName("starlight")
        public long starlight;

        @SerializedName("users")
        public List<UserModel> users = new ArrayList<>();

        public StarBean() {
        }

        protected StarBean(Parcel in) {
            starlight = in.readLong();
            users = in.createTypedArrayList(UserModel.CREATOR);
        }

        @Override
        public void writeToParcel(Parcel dest, int flags) {
            dest.writeLong(starlight);
            dest.writeTypedList(users);
        }

        @Override
        public int describeContents() {
            return 0;
        }

        public static final Creator<StarBean> CREATOR = new Creator<StarBean>() {
            @Override
            public StarBean createFromParcel(Parcel in) {
                return new StarBean(in);
            }

            @Override
            public StarBean[] newArray(int size) {
                return new StarBean[size];
            }
        };
    }
}
