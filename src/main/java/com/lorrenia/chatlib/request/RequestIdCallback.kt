package com.lorrenia.chatlib.request

/**
 * 接收 ID 的回呼介面
 */
interface RequestIdCallback {
    /** 收到 ID */
    fun onIdReceived(id: Long?)
}
