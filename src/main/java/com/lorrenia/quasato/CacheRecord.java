/*
 * Holds one cached item's id, name, path and timestamp; DaoSession registers this class with
 * LogsDao, so it is the entity that DAO stores.
 */
package com.lorrenia.quasato;

public class CacheRecord {

    private Long id;
    private String name;
    private String path;
    private Long timestamp;

    /**
     * Leaves every field null; all of them are boxed or String, so an unset id stays null rather
     * than zero.
     */
    public CacheRecord() {
    }

    public CacheRecord(Long id, String name, String path, Long timestamp) {
        this.id = id;
        this.name = name;
        this.path = path;
        this.timestamp = timestamp;
    }

    public Long getId() {
        return id;
    }

    public void setId(Long id) {
        this.id = id;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getPath() {
        return path;
    }

    public void setPath(String path) {
        this.path = path;
    }

    public Long getTimestamp() {
        return timestamp;
    }

    public void setTimestamp(Long timestamp) {
        this.timestamp = timestamp;
    }

}
