package com.lorrenia.livelib.bean

import com.lorrenia.quasato.online.smgateway.bean.UserInfo

/** A viewer who asked the host for a video call: the user, and whether the call is still connecting. */
class LiveCallerBean(val userInfo: UserInfo) {

    var isConnecting: Boolean = true
        private set

    fun changeConnected() {
        isConnecting = false
    }
}
