/*
 * Wraps user info with a public index, which stays 0 when the one-argument constructor is used.
 */
package com.lorrenia.livelib.event;

import com.lorrenia.quasato.online.smgateway.bean.UserInfo;

public class LiveUserEntry {
    public UserInfo userInfo;
    public int index;

    public LiveUserEntry(UserInfo userInfo) {
        this.userInfo = userInfo;
    }

    public LiveUserEntry(UserInfo userInfo, int index) {
        this.userInfo = userInfo;
        this.index = index;
    }
}
