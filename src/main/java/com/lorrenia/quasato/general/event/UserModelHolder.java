/*
 * Carries a UserModel in a public field that callers can reassign.
 */
package com.lorrenia.quasato.general.event;

import com.lorrenia.quasato.user.model.UserModel;

/**
 * 同 Holder
 */
public class UserModelHolder {
    public UserModel user;

    public UserModelHolder(UserModel user) {
        this.user = user;
    }
}
