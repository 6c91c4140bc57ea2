/*
 * Holds one published recording as Gson fills it from the server's JSON, and carries it as a
 * Parcelable. The Parcel constructor reads the fields in exactly the order writeToParcel writes
 * them. Categories go as a typed list through Category.CREATOR, and the four Boolean flags go as
 * nullable values. The helper methods work out the media kind from media_type through
 * MediaTypeUtils, and build the local path of the chorus audio.
 */
package com.lorrenia.quasato.general.bean;

import android.content.Context;
import android.os.Parcel;
import android.os.Parcelable;
import com.google.gson.annotations.SerializedName;
import java.io.File;
import java.util.List;
import com.lorrenia.quasato.utils.MediaTypeUtils;

/**
 * A published recording: its ids, media, counters and flags, as the server sends it.
 */
public class RecordingBean implements Parcelable {

    @SerializedName("id")
    public String id;

    @SerializedName("sm_id")
    public String smId;

    @SerializedName("song_id")
    public String song_id;

    @SerializedName("song_name")
    public String songName;

    @SerializedName("media_type")
    public String media_type;

    @SerializedName("media_url")
    public String media_url;

    /** the video for sharing */
    @SerializedName("share_mp4")
    public String shareMP4;

    @SerializedName("web_url")
    public String web_url;

    @SerializedName("cover_image")
    public String cover_image;

    @SerializedName("small_cover_image")
    public String small_cover_image;

    /**
     * A third cover field, separate from cover_image and small_cover_image, since three JSON keys
     * fill three fields. Recordings.getCover_image reads cover_image, not this one.
     */
    @SerializedName("cover")
    public String coverImage;

    @SerializedName("recording_width")
    public int recordingWidth;

    @SerializedName("recording_height")
    public int recordingHeight;

    @SerializedName("cover_width")
    public int recordingCoverWidth;

    @SerializedName("cover_height")
    public int recordingCoverHeight;

    @SerializedName("duration")
    public int duration;

    @SerializedName("grade")
    public String grade;

    @SerializedName("likes")
    public int likes;

    @SerializedName("views")
    public int views;

    @SerializedName("recording_desc")
    public String recording_desc;

    @SerializedName("start_recording_desc")
    public String start_recording_desc;

    @SerializedName("recommend_reason")
    public String recommend_reason;

    @SerializedName("categories")
    public List<Category> categories;

    /**
     * This and the next three flags are Boolean objects, so each stays null when the JSON leaves
     * it out. Recordings.updateLike treats a null has_liked as different from both true and false,
     * so it always applies the change in that case.
     */
    @SerializedName("is_public")
    public Boolean is_public;

    @SerializedName("has_pined")
    public Boolean has_pined;

    @SerializedName("has_favored")
    public Boolean has_favored;

    @SerializedName("has_liked")
    public Boolean has_liked;

    @SerializedName("shares")
    public int shares;

    /** how many joined the collab */
    @SerializedName("joins")
    public String joins;

    @SerializedName("user_id")
    public String user_id;

    /** seconds since 1970 */
    @SerializedName("favorited_at")
    public String favorited_at;

    @SerializedName("bgm_url")
    public String bgmUrl;

    @SerializedName("bgm_use_num")
    public int bgmUseNum;

    /** 0: comments closed */
    @SerializedName("comment_status")
    public int comment_status;

    /** playback starts at soundStartTime */
    @SerializedName("is_skip")
    public boolean isSkip;

    @SerializedName("sound_start_time")
    public long soundStartTime;

    /** the recommendation info that the play logs carry */
    @SerializedName("r_info")
    public String rInfo;

    /** Which part of a duet the recording's singer sang (1 or 2). */
    @SerializedName("player")
    public int player;

    @SerializedName("play_count")
    public int play_count;

    public RecordingBean() {
    }

    protected RecordingBean(Parcel in) {
        id = in.readString();
        smId = in.readString();
        song_id = in.readString();
        songName = in.readString();
        media_type = in.readString();
        media_url = in.readString();
        shareMP4 = in.readString();
        web_url = in.readString();
        cover_image = in.readString();
        small_cover_image = in.readString();
        coverImage = in.readString();
        recordingWidth = in.readInt();
        recordingHeight = in.readInt();
        recordingCoverWidth = in.readInt();
        recordingCoverHeight = in.readInt();
        duration = in.readInt();
        grade = in.readString();
        likes = in.readInt();
        views = in.readInt();
        recording_desc = in.readString();
        start_recording_desc = in.readString();
        recommend_reason = in.readString();
        // Rebuilds the list through Category.CREATOR. A null list, written by writeTypedList,
        // reads back as null, so categories can still be null after a round trip.
        categories = in.createTypedArrayList(Category.CREATOR);
        // readValue returns the Boolean or null just as writeValue stored it. This keeps all three
        // states (true, false and unset) across the Parcel.
        is_public = (Boolean) in.readValue(Boolean.class.getClassLoader());
        has_pined = (Boolean) in.readValue(Boolean.class.getClassLoader());
        has_favored = (Boolean) in.readValue(Boolean.class.getClassLoader());
        has_liked = (Boolean) in.readValue(Boolean.class.getClassLoader());
        shares = in.readInt();
        joins = in.readString();
        user_id = in.readString();
        favorited_at = in.readString();
        bgmUrl = in.readString();
        bgmUseNum = in.readInt();
        comment_status = in.readInt();
        // isSkip travels as one byte, 1 for true and 0 for false.
        isSkip = in.readByte() != 0;
        soundStartTime = in.readLong();
        rInfo = in.readString();
        player = in.readInt();
        play_count = in.readInt();
    }

    public String getRecordingDesc() {
        return recording_desc;
    }

    /**
     * The media kind comes from media_type alone, as MediaTypeUtils judges it.
     */
    public boolean isVideo() {
        return MediaTypeUtils.isVideo(media_type);
    }

    /**
     * Where this recording's audio is kept to be sung with when a user joins it as a duet: in the
     * song cache (the folder FilePathUtils.getSongCacheDir names), under the recording's id.
     */
    public String getChorusPath(Context context) {
        // Builds filesDir/song_cache/chorus_ plus the id. For id "123" the path ends in
        // song_cache/chorus_123, so each recording gets its own file in the shared cache folder.
        return new File(new File(context.getFilesDir(), "song_cache"), "chorus_" + id).getAbsolutePath();
    }

    public boolean isAudioRecordMediaType() {
        // There is no separate audio check: every recording that isVideo does not accept counts as
        // audio.
        return !isVideo();
    }

    /** Starts a collab that others join. */
    public boolean isCollabInvite() {
        // MediaTypeUtils decides this from media_type only; which types count as launching a
        // collab is set there.
        return MediaTypeUtils.isLaunchType(media_type);
    }

    /** Joins another singer's collab. */
    public boolean isCollabJoin() {
        // Like isCollabInvite, this is decided from media_type by MediaTypeUtils alone, with that
        // class's join rule.
        return MediaTypeUtils.isJoinType(media_type);
    }

    /**
     * Must match the Parcel constructor line for line. Categories go through writeTypedList, the
     * Boolean flags through writeValue so that null survives, and isSkip as a byte.
     */
    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(id);
        dest.writeString(smId);
        dest.writeString(song_id);
        dest.writeString(songName);
        dest.writeString(media_type);
        dest.writeString(media_url);
        dest.writeString(shareMP4);
        dest.writeString(web_url);
        dest.writeString(cover_image);
        dest.writeString(small_cover_image);
        dest.writeString(coverImage);
        dest.writeInt(recordingWidth);
        dest.writeInt(recordingHeight);
        dest.writeInt(recordingCoverWidth);
        dest.writeInt(recordingCoverHeight);
        dest.writeInt(duration);
        dest.writeString(grade);
        dest.writeInt(likes);
        dest.writeInt(views);
        dest.writeString(recording_desc);
        dest.writeString(start_recording_desc);
        dest.writeString(recommend_reason);
        // Writes each Category through its own writeToParcel, which matches createTypedArrayList
        // in the constructor.
        dest.writeTypedList(categories);
        dest.writeValue(is_public);
        dest.writeValue(has_pined);
        dest.writeValue(has_favored);
        dest.writeValue(has_liked);
        dest.writeInt(shares);
        dest.writeString(joins);
        dest.writeString(user_id);
        dest.writeString(favorited_at);
        dest.writeString(bgmUrl);
        dest.writeInt(bgmUseNum);
        dest.writeInt(comment_status);
        dest.writeByte((byte) (isSkip ? 1 : 0));
        dest.writeLong(soundStartTime);
        dest.writeString(rInfo);
        dest.writeInt(player);
        dest.writeInt(play_count);
    }

    @Override
    public int describeContents() {
        return 0;
    }

    /**
     * Android rebuilds a RecordingBean through this field, for example when Recordings reads its
     * recording with readParcelable.
     */
    public static final Creator<RecordingBean> CREATOR = new Creator<RecordingBean>() {
        @Override
        public RecordingBean createFromParcel(Parcel in) {
            return new RecordingBean(in);
        }

        @Override
        public RecordingBean[] newArray(int size) {
            return new RecordingBean[size];
        }
    };
}
