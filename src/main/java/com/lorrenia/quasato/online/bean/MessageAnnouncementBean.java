package com.lorrenia.quasato.online.bean;

/**
 * A notice line in a room's message list (the room's announcement, or the room's own notices).
 */
public class MessageAnnouncementBean extends MessageBaseBean {
    public String announcement;
    public int type;

    public MessageAnnouncementBean(String announcement, int type) {
        this.announcement = announcement;
        this.type = type;
    }
}
