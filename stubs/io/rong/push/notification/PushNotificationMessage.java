package io.rong.push.notification;

import io.rong.push.RongPushClient;

/** Stand-in for RongCloud Push's PushNotificationMessage: a pushed message's conversation, sender, text and data. */
public class PushNotificationMessage implements java.io.Serializable {

    /**
     * Unlike RongCloud's class, this stub has no setters; only deserialization fills these.
     */
    private RongPushClient.ConversationType conversationType;
    private String targetId;
    private String senderId;
    private String pushContent;
    private String pushData;

    public RongPushClient.ConversationType getConversationType() {
        return conversationType;
    }

    public String getTargetId() {
        return targetId;
    }

    public String getSenderId() {
        return senderId;
    }

    public String getPushContent() {
        return pushContent;
    }

    public String getPushData() {
        return pushData;
    }
}
