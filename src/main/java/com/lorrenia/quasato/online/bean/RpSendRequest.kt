package com.lorrenia.quasato.online.bean

/**
 * A red packet that the user sends into a room.
 */
class RpSendRequest
