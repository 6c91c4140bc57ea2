package com.lorrenia.common.bean;

import com.google.gson.annotations.SerializedName;

/**
 * A push notification as the push JSON carries it (and as the chat part builds it from a message).
 */
public class NotificationBean implements java.io.Serializable {

    @SerializedName("id")
    public String id;

    @SerializedName("unique_id")
    public String uniqueId;

    @SerializedName("type")
    public String type;

    @SerializedName("title")
    public String title;

    @SerializedName("text")
    public String text;

    @SerializedName("action_url")
    public String actionUrl;

    /** How the notification is laid out: 0 plain, 1 media bitmap, 2 big picture, 3 rounded media ... */
    @SerializedName("media_type")
    public int mediaType;

    @SerializedName("media_image_url")
    public String mediaImageUrl;

    /** "video" shows a play mark on the media image. */
    @SerializedName("media_style")
    public String mediaStyle;

    @SerializedName("target_image")
    public String targetImage;

    @SerializedName("target_user_id")
    public Long targetUserId;

    /** 1 and 2 pick a bundled sound, anything else the system's. */
    @SerializedName("sound")
    public int sound;

    /** For an alarm push: when to show it, in UTC seconds. */
    @SerializedName("time")
    public long time;

    @SerializedName("source")
    public String source;

    @SerializedName("r_info")
    public String rInfo;

    /** The push channel that delivered the message ("mi" for Xiaomi's). */
    @SerializedName("platform")
    public String platform;

    public boolean isMiNotificationMessage() {
        return "mi".equalsIgnoreCase(platform);
    }

    /**
     * The id the notification is posted under on this device: one per push, so that a push sent twice
     * replaces its own notification and no other.
     */
    public int getLocalPushId() {
        String key = uniqueId != null ? uniqueId : id;
        return key != null ? key.hashCode() : 0;
    }
}
