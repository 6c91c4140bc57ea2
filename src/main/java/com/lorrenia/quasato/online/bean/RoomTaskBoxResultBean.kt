package com.lorrenia.quasato.online.bean

/**
 * The answer to opening a room task's reward box.
 */
class RoomTaskBoxResultBean
