package com.lorrenia.quasato;

/**
 * Entity mapped to table "SONG_DATA_ENTITY".
 * Each row is the cached song data (JSON) of one song (mvId) and when it was saved.
 */
public class SongDataEntity {

    private Long id;
    private String mvId;
    private Long time;
    private String data;

    public SongDataEntity() {
    }

    public SongDataEntity(Long id, String mvId, Long time, String data) {
        this.id = id;
        this.mvId = mvId;
        this.time = time;
        this.data = data;
    }

    public Long getId() {
        return id;
    }

    public void setId(Long id) {
        this.id = id;
    }

    public String getMvId() {
        return mvId;
    }

    public void setMvId(String mvId) {
        this.mvId = mvId;
    }

    public Long getTime() {
        return time;
    }

    public void setTime(Long time) {
        this.time = time;
    }

    public String getData() {
        return data;
    }

    public void setData(String data) {
        this.data = data;
    }


}
