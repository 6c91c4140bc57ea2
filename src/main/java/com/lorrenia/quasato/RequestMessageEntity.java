/*
 * Holds one row of the request-message table as twelve boxed fields that RequestMessageEntityDao
 * fills from a cursor and binds into statements. Every field may be null. The DAO writes a null
 * field as SQL NULL and reads NULL back as null, so each Boolean here has three states: true,
 * false and unset.
 */
package com.lorrenia.quasato;

/**
 * Entity mapped to table "REQUEST_MESSAGE_ENTITY".
 * Each row is one chat request (a stranger's message or a group invite) that the owner got or sent.
 */
public class RequestMessageEntity {

    /**
     * The row key. It stays null until an insert, after which
     * RequestMessageEntityDao.updateKeyAfterInsert sets it to the new row id.
     */
    private Long id;
    /**
     * Stored in column OWNER_IM_ID, and reached in queries through Properties.OwnerImId rather
     * than through a property named after this field.
     */
    private String selfId;
    private String senderId;
    private String targetId;
    private String type;
    /**
     * The four Boolean flags are kept as INTEGER 1 or 0, and any non-zero value read back becomes
     * true.
     */
    private Boolean isSender;
    private Boolean isOwnMessage;
    private Boolean isLocal;
    private Boolean isRead;
    private String content;
    private Long timestamp;
    private String key;

    public RequestMessageEntity() {
    }

    /**
     * The parameter order matches the table's column order, because
     * RequestMessageEntityDao.readEntity passes cursor columns offset+0 to offset+11 in this
     * order; reordering the parameters here would silently swap fields.
     */
    public RequestMessageEntity(Long id, String selfId, String senderId, String targetId, String type, Boolean isSender, Boolean isOwnMessage, Boolean isLocal, Boolean isRead, String content, Long timestamp, String key) {
        this.id = id;
        this.selfId = selfId;
        this.senderId = senderId;
        this.targetId = targetId;
        this.type = type;
        this.isSender = isSender;
        this.isOwnMessage = isOwnMessage;
        this.isLocal = isLocal;
        this.isRead = isRead;
        this.content = content;
        this.timestamp = timestamp;
        this.key = key;
    }

    public Long getId() {
        return id;
    }

    public void setId(Long id) {
        this.id = id;
    }

    public String getSelfId() {
        return selfId;
    }

    public void setSelfId(String selfId) {
        this.selfId = selfId;
    }

    public String getSenderId() {
        return senderId;
    }

    public void setSenderId(String senderId) {
        this.senderId = senderId;
    }

    public String getTargetId() {
        return targetId;
    }

    public void setTargetId(String targetId) {
        this.targetId = targetId;
    }

    public String getType() {
        return type;
    }

    public void setType(String type) {
        this.type = type;
    }

    public Boolean getIsSender() {
        return isSender;
    }

    public void setIsSender(Boolean isSender) {
        this.isSender = isSender;
    }

    public Boolean getIsOwnMessage() {
        return isOwnMessage;
    }

    public void setIsOwnMessage(Boolean isOwnMessage) {
        this.isOwnMessage = isOwnMessage;
    }

    public Boolean getIsLocal() {
        return isLocal;
    }

    public void setIsLocal(Boolean isLocal) {
        this.isLocal = isLocal;
    }

    public Boolean getIsRead() {
        return isRead;
    }

    public void setIsRead(Boolean isRead) {
        this.isRead = isRead;
    }

    public String getContent() {
        return content;
    }

    public void setContent(String content) {
        this.content = content;
    }

    public Long getTimestamp() {
        return timestamp;
    }

    public void setTimestamp(Long timestamp) {
        this.timestamp = timestamp;
    }

    public String getKey() {
        return key;
    }

    public void setKey(String key) {
        this.key = key;
    }


}
