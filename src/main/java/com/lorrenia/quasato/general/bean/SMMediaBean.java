package com.lorrenia.quasato.general.bean;

import android.os.Parcel;
import android.os.Parcelable;

import com.lorrenia.quasato.user.model.UserModel;
import com.lorrenia.quasato.utils.MediaTypeUtils;

/**
 * The song a recording is about to be made of, with its media type and its place in the list it was picked from. The setters fill the song and chain.
 * For joining a collab it also holds the collab's uploader (user), the user who invited this one (userInvite), which part the
 * starter sang (startRecordingPlayer, 1 or 2), the starter's name and avatar, and the starter's recording that is joined.
 */
public class SMMediaBean implements Parcelable {

    public SongBean song = new SongBean();

    public String mediaType;

    public int index;

    public UserModel user;

    public UserModel userInvite;

    public int startRecordingPlayer;

    public String startRecordingUserName;

    public String startRecordingUserAvatar;

    /** the collab recording that this one joins */
    public RecordingBean recording;

    /** the logs' recommendation info and duet source of the page that the recording was started from */
    public String rInfo;

    public String duetSource;

    public SMMediaBean() {
    }

    protected SMMediaBean(Parcel in) {
        song = in.readParcelable(SongBean.class.getClassLoader());
        mediaType = in.readString();
        index = in.readInt();
        user = in.readParcelable(UserModel.class.getClassLoader());
        userInvite = in.readParcelable(UserModel.class.getClassLoader());
        startRecordingPlayer = in.readInt();
        startRecordingUserName = in.readString();
        startRecordingUserAvatar = in.readString();
        recording = in.readParcelable(RecordingBean.class.getClassLoader());
        rInfo = in.readString();
        duetSource = in.readString();
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeParcelable(song, flags);
        dest.writeString(mediaType);
        dest.writeInt(index);
        dest.writeParcelable(user, flags);
        dest.writeParcelable(userInvite, flags);
        dest.writeInt(startRecordingPlayer);
        dest.writeString(startRecordingUserName);
        dest.writeString(startRecordingUserAvatar);
        dest.writeParcelable(recording, flags);
        dest.writeString(rInfo);
        dest.writeString(duetSource);
    }

    @Override
    public int describeContents() {
        return 0;
    }

    public static final Creator<SMMediaBean> CREATOR = new Creator<SMMediaBean>() {
        @Override
        public SMMediaBean createFromParcel(Parcel in) {
            return new SMMediaBean(in);
        }

        @Override
        public SMMediaBean[] newArray(int size) {
            return new SMMediaBean[size];
        }
    };

    public SongBean getSong() {
        return song;
    }

    public String getSongId() {
        return song.id;
    }

    public String getSongName() {
        return song.title;
    }

    public long getDurationTime() {
        return song.duration;
    }

    public String getSongerName() {
        return song.artist;
    }

    public String getMedia_type() {
        return mediaType;
    }

    public String getCoverImgUrl() {
        return song.cover_image;
    }

    /** Joins a collab that someone else started. */
    public boolean isChorusJoin() {
        return MediaTypeUtils.isJoinType(mediaType);
    }

    /** Starts a collab. */
    public boolean isChorusInvite() {
        return MediaTypeUtils.isLaunchType(mediaType);
    }

    /** A collab: started or joined. */
    public boolean isChorus() {
        return MediaTypeUtils.isCollabMediaType(mediaType);
    }

    public boolean isSoloMediaType() {
        return MediaTypeUtils.isSoloType(mediaType);
    }

    /** The id of the collab recording joined; null when none is. */
    public String getStartRecordingsId() {
        return recording == null ? null : recording.id;
    }

    public UserModel getUser() {
        return user;
    }

    public UserModel getUserInvite() {
        return userInvite;
    }

    public int getStartRecordingPlayer() {
        return startRecordingPlayer;
    }

    public String getStartRecordingUserName() {
        return startRecordingUserName;
    }

    public String getStartRecordingUserAvatar() {
        return startRecordingUserAvatar;
    }

    /** The cover of the collab recording that this one joins. */
    public String getStartRecordingCover() {
        return recording != null ? recording.cover_image : null;
    }

    public SMMediaBean setMediaType(String mediaType) {
        this.mediaType = mediaType;
        return this;
    }

    public SMMediaBean setSong(SongBean song) {
        this.song = song;
        return this;
    }

    public SMMediaBean setRecording(RecordingBean recording) {
        this.recording = recording;
        return this;
    }

    public SMMediaBean setUser(UserModel user) {
        this.user = user;
        return this;
    }

    public SMMediaBean setUserInvite(UserModel userInvite) {
        this.userInvite = userInvite;
        return this;
    }

    public SMMediaBean setSongId(String id) {
        song.id = id;
        return this;
    }

    public SMMediaBean setSongerName(String artist) {
        song.artist = artist;
        return this;
    }

    public SMMediaBean setCoverImgUrl(String cover) {
        song.cover_image = cover;
        return this;
    }

    public SMMediaBean setSongName(String name) {
        song.title = name;
        return this;
    }

    public SMMediaBean setDescription(String description) {
        song.description = description;
        return this;
    }

    public SMMediaBean setVip(boolean vip) {
        song.is_vip = vip;
        return this;
    }

    public SMMediaBean setTokenPrice(int price) {
        song.token_price = price;
        return this;
    }

    public SMMediaBean setHookStart(int hookStart) {
        song.hookStart = hookStart;
        return this;
    }

    public SMMediaBean setHookEnd(int hookEnd) {
        song.hookEnd = hookEnd;
        return this;
    }

    /** Whether the song may be sung (the server marks a withdrawn song with another status). */
    public boolean isStatusValid() {
        return song != null && song.status == 0;
    }

    public SMMediaBean setStatus(int status) {
        song.status = status;
        return this;
    }

    public SMMediaBean setIndex(int index) {
        this.index = index;
        return this;
    }
}
