/*
 * Holds one stored entry with an id, a user id, text fields for title, content, extra, status and
 * remark, and created and updated times as Long values; DaoSession registers this class with
 * MuiltiPartDBEntityDao.
 */
package com.lorrenia.quasato;

public class EntityRecord {

    private Long id;
    private Long userId;
    private String title;
    private String content;
    private String extra;
    private Long createdAt;
    private String status;
    private Long updatedAt;
    private String remark;

    /**
     * Every field starts null, including id, userId and both time fields, since all of them are
     * boxed or String types.
     */
    public EntityRecord() {
    }

    /**
     * Arguments are assigned in declaration order. The four Long fields share a type, as do the
     * five String fields, so swapping createdAt and updatedAt, or title and content, compiles
     * without error and stores the values in the wrong fields.
     */
    public EntityRecord(Long id, Long userId, String title, String content, String extra, Long createdAt, String status, Long updatedAt, String remark) {
        this.id = id;
        this.userId = userId;
        this.title = title;
        this.content = content;
        this.extra = extra;
        this.createdAt = createdAt;
        this.status = status;
        this.updatedAt = updatedAt;
        this.remark = remark;
    }
    public Long getId() {
        return id;
    }

    public void setId(Long id) {
        this.id = id;
    }

    public Long getUserId() {
        return userId;
    }

    public void setUserId(Long userId) {
        this.userId = userId;
    }

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public String getContent() {
        return content;
    }

    public void setContent(String content) {
        this.content = content;
    }

    public String getExtra() {
        return extra;
    }

    public void setExtra(String extra) {
        this.extra = extra;
    }

    public Long getCreatedAt() {
        return createdAt;
    }

    public void setCreatedAt(Long createdAt) {
        this.createdAt = createdAt;
    }

    public String getStatus() {
        return status;
    }

    public void setStatus(String status) {
        this.status = status;
    }

    public Long getUpdatedAt() {
        return updatedAt;
    }

    public void setUpdatedAt(Long updatedAt) {
        this.updatedAt = updatedAt;
    }

    public String getRemark() {
        return remark;
    }

    public void setRemark(String remark) {
        this.remark = remark;
    }

}
