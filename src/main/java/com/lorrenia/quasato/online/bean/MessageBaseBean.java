package com.lorrenia.quasato.online.bean;

import com.lorrenia.quasato.online.smgateway.bean.UserInfo;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

/**
 * A line of a room's message list: the member it is about, the name it shows, when it was posted,
 * and what a binder prepared for it before it shows (by key).
 */
public class MessageBaseBean implements Cloneable {
    /** Whether the message list shows on the night background; one setting for every line. */
    public static boolean isNightMode;

    public UserInfo userBean;
    public String fromUserName;
    /** When the line was posted, in milliseconds. */
    public long timeStamp;

    private transient Map<String, Object> preloadContents = new ConcurrentHashMap<>();

    public void setFromUserName(String fromUserName) {
        this.fromUserName = fromUserName;
    }

    public Object getPreloadContent(String key) {
        return preloadContents.get(key);
    }

    public void putPreloadContent(String key, Object content) {
        preloadContents.put(key, content);
    }

    @Override
    public MessageBaseBean clone() throws CloneNotSupportedException {
        return (MessageBaseBean) super.clone();
    }
}
