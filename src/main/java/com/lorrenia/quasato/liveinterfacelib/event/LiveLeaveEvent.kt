package com.lorrenia.quasato.liveinterfacelib.event

/**
 * The user left the live room.
 */
class LiveLeaveEvent
