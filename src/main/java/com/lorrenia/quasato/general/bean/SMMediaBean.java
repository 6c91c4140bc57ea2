package com.lorrenia.quasato.general.bean;

import java.io.Serializable;

/**
 * The song a recording is about to be made of, with its media type and its place in the list it was picked from. The setters fill the song and chain.
 */
public class SMMediaBean implements Serializable {

    public SongBean song = new SongBean();

    public String mediaType;

    public int index;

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
