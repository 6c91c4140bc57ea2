package com.lorrenia.chatlib.bean;

/**
 * A row of the chat requests page: a request (a stranger's chat or a group's invitation) kept by its entity id,
 * of a type and from a target, whose name, picture and read state the page updates.
 */
public abstract class ChatRequestItemModel {
    public abstract long getEntityId();

    public abstract String getRequestType();

    public abstract String getRequestTargetId();

    public abstract void updateName(String name);

    public abstract void updateAvatar(String avatarUrl);

    public abstract void setIsRequestRead(boolean isRead);
}
