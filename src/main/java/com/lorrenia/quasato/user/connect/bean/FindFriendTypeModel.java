/*
 * Holds one FriendSourceType, set through the constructor; the field stays public and writable.
 */
package com.lorrenia.quasato.user.connect.bean;

import com.lorrenia.quasato.user.connect.ConnectTypes;

public class FindFriendTypeModel {

    public ConnectTypes.FriendSourceType mType;

    public FindFriendTypeModel(ConnectTypes.FriendSourceType type) {
        this.mType = type;
    }
}
