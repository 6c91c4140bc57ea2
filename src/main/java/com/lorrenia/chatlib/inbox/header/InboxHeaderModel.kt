package com.lorrenia.chatlib.inbox.header

/**
 * The banner row at the top of a chat list; all such rows are the same row. In a chat it shows the
 * IM connection's state (mode: ConnectStateEvent's state).
 */
class InboxHeaderModel {
    @JvmField
    var mode: Int = 0
}
