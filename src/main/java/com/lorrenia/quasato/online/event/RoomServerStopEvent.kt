package com.lorrenia.quasato.online.event

/**
 * Posted when a room leaves the gateway connection open for reuse (keep-connection mode), so that
 * the app-wide gateway handler can take it back.
 */
class RoomServerStopEvent
