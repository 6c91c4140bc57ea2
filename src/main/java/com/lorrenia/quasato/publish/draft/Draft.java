/*
 * Holds an in-progress post and converts it to an EntityRecord for storage: ids, title,
 * description, media path, duration, upload token and a map of upload parts. toEntity packs these
 * fields into the record's generic columns and serializes the parts map to JSON in the status
 * column. DraftManager.toDraft reads the same columns back. discard resets the media state and
 * persists the result through DraftManager.
 */
package com.lorrenia.quasato.publish.draft;

import com.lorrenia.framework.utils.JsonUtils;
import com.lorrenia.quasato.EntityRecord;

import java.util.HashMap;
import java.util.Map;

/**
 * Draft of post
 */
public class Draft {

    private long draftId;
    private long postId;
    private String title;
    private String mediaPath;
    private String description;
    private long duration;
    private long updateTime;


    private String token;
    private Map<String, DraftPart> parts = new HashMap<>();


    public Draft() {

    }

    public Draft(long postId, String title, String description) {
        this();
        this.postId = postId;
        this.title = title;
        this.description = description;
    }

    /**
     * This column mapping must stay in step with DraftManager.toDraft: postId goes into userId,
     * duration into createdAt, mediaPath into content, description into extra and token into
     * remark.
     */
    public EntityRecord toEntity() {
        EntityRecord entity = new EntityRecord();
        entity.setId(this.draftId);
        entity.setTitle(this.title);
        entity.setUserId(postId);
        entity.setStatus(JsonUtils.toJson(this.parts));
        entity.setExtra(this.description);
        entity.setCreatedAt(this.duration);
        entity.setContent(this.mediaPath);
        entity.setUpdatedAt(this.updateTime);
        entity.setRemark(this.token);
        return entity;
    }

    /**
     * Expired once more than 30 * 60 * 1000 = 1,800,000 ms (30 minutes) have passed since
     * updateTime. An updateTime of 0, as discard leaves it, counts as expired.
     */
    public boolean isExpired() {
        return System.currentTimeMillis() - this.updateTime > 30 * 60 * 1000;
    }


    public long getDuration() {
        return duration;
    }

    public void setDuration(long duration) {
        this.duration = duration;
    }

    public String getToken() {
        return token;
    }

    public void setToken(String token) {
        this.token = token;
    }

    public void setUpdateTime(long updateTime) {
        this.updateTime = updateTime;
    }

    public void setPostId(long postId) {
        this.postId = postId;
    }

    public void setDraftId(long draftId) {
        this.draftId = draftId;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public String getMediaPath() {
        return mediaPath;
    }

    public void setMediaPath(String mediaPath) {
        this.mediaPath = mediaPath;
    }

    public String getDescription() {
        return description;
    }

    public void setDescription(String description) {
        this.description = description;
    }

    public Map<String, DraftPart> getParts() {
        return parts;
    }

    public void setParts(Map<String, DraftPart> parts) {
        this.parts = parts;
    }

    /**
     * Builds a fresh map from each part key to that part's content, so changing the result does
     * not touch the draft. Every part value must be non-null, because its content is read
     * directly.
     */
    public Map<String, String> getPartPaths() {
        Map<String, String> result = new HashMap<>();
        for (String key : this.parts.keySet()) {
            result.put(key, this.parts.get(key).getContent());
        }
        return result;
    }

    /**
     * Keeps draftId, postId, title, description and token but drops media, duration, timestamp and
     * parts. It then writes the draft back through insertOrReplace so the stored row matches.
     */
    public void discard() {
        this.mediaPath = null;
        this.duration = 0;
        this.updateTime = 0;
        this.parts.clear();
        DraftManager.getInstance().insertDraft(this);
    }

    /**
     * One upload piece of the draft; the setters that return this allow chained calls.
     */
    public static class DraftPart {
        private int index;
        private String content;
        private String remoteUrl;
        private long uploadedBytes;

        /**
         * New parts start with status 1 until setStatus changes it.
         */
        private int status = 1;
        /**
         * Marked transient, so serializers that honour the modifier leave the local path out of
         * the stored JSON; Gson does this by default.
         */
        private transient String localPath;

        public DraftPart(int index, String content) {
            this.index = index;
            this.content = content;
        }

        public String getRemoteUrl() {
            return remoteUrl;
        }

        public DraftPart setRemoteUrl(String remoteUrl) {
            this.remoteUrl = remoteUrl;
            return this;
        }

        public String getContent() {
            return content;
        }


        public long getUploadedBytes() {
            return uploadedBytes;
        }

        public void setUploadedBytes(long uploadedBytes) {
            this.uploadedBytes = uploadedBytes;
        }

        public int getStatus() {
            return status;
        }

        public DraftPart setStatus(int status) {
            this.status = status;
            return this;
        }

        public String getLocalPath() {
            return localPath;
        }

        public DraftPart setLocalPath(String localPath) {
            this.localPath = localPath;
            return this;
        }
    }
}
