package com.lorrenia.quasato.general.bean;

import com.lorrenia.quasato.user.model.UserModel;
import com.lorrenia.quasato.utils.MediaTypeUtils;

import java.io.Serializable;

/**
 * The song a recording is about to be made of, with its media type and its place in the list it was picked from. The setters fill the song and chain.
 * For joining a collab it also holds the collab's uploader (user), the user who invited this one (userInvite), which part the
 * starter sang (startRecordingPlayer, 1 or 2) and the starter's name and avatar.
 */
public class SMMediaBean implements Serializable {

    public SongBean song = new SongBean();

    public String mediaType;

    public int index;

    public UserModel user;

    public UserModel userInvite;

    public int startRecordingPlayer;

    public String startRecordingUserName;

    public String startRecordingUserAvatar;

    public SongBean getSong() {
        return song;
    }

    public String getSongId() {
        return song.id;
    }

    public String getSongName() {
        return song.title;
    }

    public String getSongerName() {
        return song.artist;
    }

    public String getMedia_type() {
        return mediaType;
    }

    /** Joins a collab that someone else started. */
    public boolean isChorusJoin() {
        return MediaTypeUtils.isJoinType(mediaType);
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

    public SMMediaBean setStatus(int status) {
        song.status = status;
        return this;
    }

    public SMMediaBean setIndex(int index) {
        this.index = index;
        return this;
    }
}
