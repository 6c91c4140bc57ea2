package com.lorrenia.quasato.online.event

/**
 * The room's share step is over, so the live may start (or go on) playing.
 */
class RoomPlayStateEvent
