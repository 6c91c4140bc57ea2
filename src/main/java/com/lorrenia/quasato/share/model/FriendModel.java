package com.lorrenia.quasato.share.model;

/**
 * A friend to share with: the user's id, name and avatar.
 */
public class FriendModel {
    public String id;
    public String stageName;
    public String profileImage;
}
