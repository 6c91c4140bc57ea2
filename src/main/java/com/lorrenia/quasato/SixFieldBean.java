/*
 * Holds a key and five text fields; DaoSession registers this class with ConversationEntityDao.
 * Equality and hashing use only the five text fields, so two beans with different keys but the
 * same text count as equal.
 */
package com.lorrenia.quasato;

import android.text.TextUtils;

import com.lorrenia.framework.utils.HashUtils;

public class SixFieldBean {
    private String key;
    /**
     * The five text fields start as empty strings, while key starts null.
     */
    private String title = "";
    private String artist = "";
    private String album = "";
    private String url = "";
    private String cover = "";

    public SixFieldBean() {
    }

    public SixFieldBean(String key, String title, String artist, String album, String url, String cover) {
        this.key = key;
        this.title = title;
        this.artist = artist;
        this.album = album;
        this.url = url;
        this.cover = cover;
    }

    public String getKey() {
        return key;
    }

    public void setKey(String key) {
        this.key = key;
    }

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public String getArtist() {
        return artist;
    }

    public void setArtist(String artist) {
        this.artist = artist;
    }

    public String getAlbum() {
        return album;
    }

    public void setAlbum(String album) {
        this.album = album;
    }

    public String getUrl() {
        return url;
    }

    public void setUrl(String url) {
        this.url = url;
    }

    public String getCover() {
        return cover;
    }

    public void setCover(String cover) {
        this.cover = cover;
    }

    @Override
    public boolean equals(Object obj) {

        if (obj instanceof SixFieldBean) {
            SixFieldBean bc = (SixFieldBean) obj;
            // && binds tighter than ||, so this reads as this == bc || (all five fields match);
            // title is compared with String.equals and the other four with TextUtils.equals, which
            // counts two nulls as equal.
            return this == bc || title.equals(bc.getTitle()) && TextUtils.equals(artist, bc.getArtist())
                    && TextUtils.equals(album, bc.getAlbum()) && TextUtils.equals(url, bc.getUrl())
                    && TextUtils.equals(cover, bc.getCover());
        }
        return false;
    }

    @Override
    public int hashCode() {
        // Hashes the same five fields that equals compares and leaves key out of both, so equal
        // beans get equal hashes.
        return HashUtils.hash(title , artist, album, url, cover);
    }
}
