package com.lorrenia.quasato.online.bean

/**
 * The user grabs a share of a red packet.
 */
class RpGrabRequest
