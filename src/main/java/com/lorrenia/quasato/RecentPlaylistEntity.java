/*
 * Holds one RECENT_PLAYLIST row: its fields in the table's column order, a no-argument
 * constructor, a full constructor whose parameters follow that order, and a getter and setter for
 * each field. RecentPlaylistDao.readEntity calls the full constructor positionally and the setters
 * when refilling an existing object. The getters at the end read the same fields under the names
 * the played-items list uses and store nothing of their own.
 */
package com.lorrenia.quasato;

/**
 * Entity mapped to table "RECENT_PLAYLIST".
 * Each row is one recently played item and the JSON of its media.
 */
public class RecentPlaylistEntity {

    /**
     * A Long so that null can mark an entity not yet inserted; the DAO sets it from the row id
     * after the insert.
     */
    private Long id;
    private String playlistId;
    private String playlistName;
    private String picture;
    private String picBg;
    /**
     * num and gmtModify are primitives, so a new entity starts with 0 in both.
     */
    private int num;
    private long gmtModify;
    private String mediaBeanString;

    public RecentPlaylistEntity() {
    }

    /**
     * Parameters follow column order; several are Strings, so swapping two compiles but writes
     * data into the wrong columns.
     */
    public RecentPlaylistEntity(Long id, String playlistId, String playlistName, String picture, String picBg, int num, long gmtModify, String mediaBeanString) {
        this.id = id;
        this.playlistId = playlistId;
        this.playlistName = playlistName;
        this.picture = picture;
        this.picBg = picBg;
        this.num = num;
        this.gmtModify = gmtModify;
        this.mediaBeanString = mediaBeanString;
    }

    public Long getId() {
        return id;
    }

    public void setId(Long id) {
        this.id = id;
    }

    public String getPlaylistId() {
        return playlistId;
    }

    public void setPlaylistId(String playlistId) {
        this.playlistId = playlistId;
    }

    public String getPlaylistName() {
        return playlistName;
    }

    public void setPlaylistName(String playlistName) {
        this.playlistName = playlistName;
    }

    public String getPicture() {
        return picture;
    }

    public void setPicture(String picture) {
        this.picture = picture;
    }

    public String getPicBg() {
        return picBg;
    }

    public void setPicBg(String picBg) {
        this.picBg = picBg;
    }

    public int getNum() {
        return num;
    }

    public void setNum(int num) {
        this.num = num;
    }

    public long getGmtModify() {
        return gmtModify;
    }

    public void setGmtModify(long gmtModify) {
        this.gmtModify = gmtModify;
    }

    public String getMediaBeanString() {
        return mediaBeanString;
    }

    public void setMediaBeanString(String mediaBeanString) {
        this.mediaBeanString = mediaBeanString;
    }


    // The played-items list shows these columns under its own names.

    /** The cover image of the item. */
    public String getCoverUrl() {
        return picBg;
    }

    public String getTitle() {
        return playlistName;
    }

    /** The song name, shown under the title. */
    public String getPrimaryText() {
        return picture;
    }

    public int getPlayCount() {
        return num;
    }

    /** The JSON of the item's media (its recordings). */
    public String getRecordingsJson() {
        return mediaBeanString;
    }

    /**
     * Returns the same string as getRecordingsJson; both read mediaBeanString.
     */
    public String getJson() {
        return mediaBeanString;
    }

}
