/*
 * Row object for USER_ALBUM_PHOTO_LOCAL that UserAlbumPhotoLocalDao reads and writes; every field
 * is a nullable wrapper or a String, and a null is stored as SQL NULL.
 */
package com.lorrenia.quasato;

/**
 * POJO for table "USER_ALBUM_PHOTO_LOCAL"
 */

public class UserAlbumPhotoLocal {
    /**
     * Null until the row is inserted, when the DAO copies the generated row id back here.
     */
    private Long id;
    private String userId;
    private Long photoId;
    private String localPath;
    /**
     * Stored as 1 or 0; null stays null and reads back as null.
     */
    private Boolean uploaded;
    private String entityJson;
    public UserAlbumPhotoLocal() {
    }
    /**
     * Argument order matches the table's column order, which readEntity relies on.
     */
    public UserAlbumPhotoLocal(Long id, String userId, Long photoId, String localPath, Boolean uploaded, String entityJson) {
        this.id = id;
        this.userId = userId;
        this.photoId = photoId;
        this.localPath = localPath;
        this.uploaded = uploaded;
        this.entityJson = entityJson;
    }
    public Long getId() {
        return id;
    }
    public void setId(Long id) {
        this.id = id;
    }
    public String getUserId() {
        return userId;
    }
    public void setUserId(String userId) {
        this.userId = userId;
    }
    public Long getPhotoId() {
        return photoId;
    }
    public void setPhotoId(Long photoId) {
        this.photoId = photoId;
    }
    public String getLocalPath() {
        return localPath;
    }
    public void setLocalPath(String localPath) {
        this.localPath = localPath;
    }
    public Boolean getUploaded() {
        return uploaded;
    }
    public void setUploaded(Boolean uploaded) {
        this.uploaded = uploaded;
    }
    public String getEntityJson() {
        return entityJson;
    }
    public void setEntityJson(String entityJson) {
        this.entityJson = entityJson;
    }
}
