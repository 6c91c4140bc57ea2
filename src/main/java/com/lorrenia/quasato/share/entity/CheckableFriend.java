/*
 * Wraps a FriendModel's id, stage name and profile image with a checked flag that starts false.
 */
package com.lorrenia.quasato.share.entity;

import com.lorrenia.quasato.share.model.FriendModel;

/**
 * 带选中状态的朋友对象
 */
public class CheckableFriend extends FriendModel {
    /**
     * A null argument throws NullPointerException.
     */
    public CheckableFriend(FriendModel friendModel) {
        super();
        this.id = friendModel.id;
        this.stageName = friendModel.stageName;
        this.profileImage = friendModel.profileImage;
    }

    public CheckableFriend() {
    }

    public boolean checked;
}
