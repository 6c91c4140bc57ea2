package com.lorrenia.chatlib.event

/**
 * The IM connection's state, posted sticky on the bus: 152 connecting, 1 connected, 7 failed, 3 token
 * refused, 151 signed out or suspended.
 */
class ConnectStateEvent(val state: Int)
