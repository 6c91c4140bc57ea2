package com.lorrenia.quasato.online.event

/**
 * The open room's info changed.
 */
class RoomUpdatedEvent
